package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

// Basic operations for all literals.
public abstract class Literal extends RefCounted {
	/**
	* Used for the order function.
	*/
	int order;

	int position;

	Literal next;

	/**
	 * -1 unless a subclass gives a rank.
	 */
	int getSortRank() {
		return -1;
	}

	/**
	* Return the code address of this literal; 0 by default.
	*/
	int getAddress() {
		return 0;
	}

	/**
	* Compare order to a literal.
	*/
	int compareOrder(Literal other) {
		// Only the order field is compared: 3 against 7 gives -1.
		if (order == other.order) {
			return 0;
		} else if (order < other.order) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	* Returns the dereferenced literal; by default this literal itself.
	*/
	Literal deref() {
		return this;
	}

	/**
	* Returns the type code of the literal.
	*/
	abstract int getTypeCode();

	/**
	* Returns the size estimate.
	*/
	abstract int getSizeEstimate();

	int getArity() {
		return 0;
	}

	/**
	* Write this literal to a writer.
	*/
	abstract void writeTo(Writer writer, boolean quoted) throws IOException;

	abstract LiteralTable getInternTable(Literals lt);
}
