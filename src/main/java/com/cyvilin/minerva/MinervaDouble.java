/*
 * A double holds a Java double value and encodes it as a single cell through DoubleLiteral.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public class MinervaDouble extends MinervaNumber implements Serializable{
	
	static final long serialVersionUID = -8686175358303207642L;
	
	private double _value;

    public double doubleValue() {
        return _value;
    }

    public String toString() {
        return String.valueOf(_value); 
    }

    public MinervaDouble(double value) {
        _value = value;
    }

    /**
     * Casting truncates toward zero, so 2.7 and 2.2 both hash to 2; equal values still hash alike,
     * and since equals uses ==, 0.0 and -0.0 are equal while NaN equals nothing.
     */
    public int hashCode() {
        return (int) _value; // only the integer part is hashed
    }

    public int typeOf() {
        return DOUBLE;
    }

    public long longValue() {
        return (long)_value;
    }

    public boolean equals(Object number) {
        if ( number instanceof MinervaDouble ) {
            MinervaDouble n = (MinervaDouble) number;
            return _value == n._value;
        } else
            return false;
    }

    int encode(Literals table, int[] coded, int x, int i) {
        if ( x < coded.length )
          coded[x] = DoubleLiteral.codeFor(table, _value);
        return i;
    }
}
