/*
 * Pairs a fixed name with a Hashtable that callers fill directly through getTable.
 */
package com.cyvilin.minerva;

import java.util.Hashtable;

class NamedTable {

	NamedTable(String name) {
		this.name = name;
		this.table = new Hashtable(30);
	}

	/**
	 * Returns the stored table itself, so callers' changes are kept here.
	 */
	Hashtable getTable() {
		return table;
	}

	String getName() {
		return name;
	}

	private String name;

	private Hashtable table;
}
