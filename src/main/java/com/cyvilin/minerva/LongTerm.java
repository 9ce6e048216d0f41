/*
 * Holds a fixed long and saves it as a one-byte tag followed by the value.
 */
package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A saveable long value.
 *
 */

class LongTerm implements Saveable {

	private long value;

	LongTerm(long value) {
		this.value = value;
	}

	/**
	 * Ignores labels and always writes nine bytes.
	 */
	public void saveData(DataOutputStream out, Hashtable labels) throws IOException {
		out.writeByte(3);
		out.writeLong(value);
	}
}
