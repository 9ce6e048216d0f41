/*
 * Integer literal with a compact int encoding. Values in the signed 29-bit range are packed
 * straight into the int. Larger ones are interned in the integer table and referred to by table
 * order. compareOrder ranks against integers and doubles numerically and puts itself before any
 * other literal.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

class IntegerTerm extends NumericLiteralParser {

    private long value;

    private static IntegerTerm cache = null;

    long getValue() { return value; }

    IntegerTerm(long value) { this.value = value; }

    static synchronized int encode(Literals table, long value) {
        final long minV = -0x10000000;
        final long maxV = 0xfffffff;
        // Small values stay immediate. 5 becomes (~5 << 3) + 2 = -46 and -1 becomes (-1 << 3) + 6
        // = -2, both negative with low bits 10, which TermReader treats as having no literal.
        if (minV <= value  && value <= maxV) {
            int v = (int)value;
            if (v >= 0) return ((~v << 3) + 2);
            else return ((v << 3) + 6);
        }
        // One spare instance serves as the lookup key. The method is synchronized because of it,
        // and if intern returns the instance itself, the table now holds it and a fresh one is
        // made next time.
        if (cache == null) cache = new IntegerTerm(value);
        cache.value = value;
        cache.position = (int)value;
        Literal r = table.integerTable.intern(table, cache);
        if (r == cache) cache = null;
        // The result decodes back to the order through ~(term >> 2).
        return ((~r.order << 2) + 1);
    }

    LiteralTable getInternTable(Literals table) { return table.integerTable; }

    int getTypeCode() { return 4; }

    int compareOrder(Literal x) {
        if (this == x) return 0;
        if (x instanceof IntegerTerm) {
            if (value < ((IntegerTerm)x).value) return -1;
            else if (value == ((IntegerTerm)x).value) return 0;
            else return 1;
        } else if (x instanceof DoubleLiteral) {
            double v = ((DoubleLiteral)x).asDouble();
            if (value == v) return 0;
            if (value < v) return -1;
            else return 1;
        }
        return -1;
    }

    void writeTo(Writer out, boolean quoted) throws IOException { 
        out.write(String.valueOf(value));
    }

    public boolean equals(Object o) {
        if (o instanceof IntegerTerm) {
            IntegerTerm v = (IntegerTerm)o;
            if (v.value == this.value) return true;
        }
        return false;
    }

    double asDouble() { return (double)value; }

}
