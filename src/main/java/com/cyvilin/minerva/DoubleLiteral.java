/*
 * Double-precision numbers are interned per Literals table, turned into tagged integer codes,
 * ordered against other literals and written as text.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

class DoubleLiteral extends NumericLiteralParser {

	private double value;

	double getValue() {
		return value;
	}

	DoubleLiteral(double d) {
		this.value = d;
	}

	private static DoubleLiteral cache = null;

	/**
	 * Interns d in doubleTable through a reused probe, kept for the next call unless the table
	 * adopted it; synchronized because the probe is shared.
	 */
	static synchronized int codeFor(Literals table, double d) {
		if (cache == null)
			cache = new DoubleLiteral(d);
		cache.value = d;
		// Position holds the truncated value, so 2.2 and 2.7 both get 2 and are then told apart by
		// equals.
		cache.position = (int)d;
		Literal result = table.doubleTable.intern(table, cache);
		if (result == cache)
			cache = null;
		// Unary ~ binds before <<, so order 0 gives (-1 << 2) + 1 = -3 and order 3 gives -15. The
		// low two bits of every code are 01.
		return ((~result.order << 2) + 1);
	}

	int compareOrder(Literal o) {
		if (this == o)
			return 0;
		if (o instanceof DoubleLiteral)
			return (this.value < ((DoubleLiteral)o).value) ? -1 : (this.value == ((DoubleLiteral)o).value) ? 0 : 1 ;
		// Integers are compared by value after conversion to double, so 2.0 against the integer 2
		// gives 0.
		if (o instanceof IntegerTerm) {
			double oValue = ((IntegerTerm)o).asDouble();
			if (this.value == oValue)
				return 0;
			if (this.value < oValue)
				return -1;
			return 1;
			}
		return -1; // Doubles come before other things.
	}

	public boolean equals(Object o) {
		if ((o instanceof DoubleLiteral))
			if (((DoubleLiteral)o).value == this.value)
				return true;
		return false;
	}

	int getTypeCode() {
		return 2;
	}

	void writeTo(Writer writer, boolean flag) throws IOException {
		// With the flag set, text that lacks '.', 'E' and 'e' gets ".0" appended. The loop stops
		// at the first such character.
		if (flag) {
			String str = Double.toString(value);
			for(int i = 0; flag && (i < str.length()); i++)
				switch(str.charAt(i)) {
					case '.':
					case 'E':
					case 'e':
						flag = false;
					default:
				}
			writer.write(str);
			if (flag)
				writer.write(".0");
			}
		else
			writer.write(String.valueOf(value));
	}

	double asDouble() {
		return value;
	}

	LiteralTable getInternTable(Literals table) {
		return table.doubleTable;
	}

}
