package com.cyvilin.minerva;

/**
 * The empty atom ''. Each table holds one, interned in atomTable beside the named atoms; term
 * files write it without text.
 */
class Atom extends AtomLiteral {

	Atom() {
		super("");
	}

	static Symbol empty(Literals table) {
		return (Symbol)table.atomTable.intern(table, new Atom());
	}
}
