/*
 * Wraps one long as a number term of type LONG, comparing and hashing by that value and writing
 * itself into a single heap cell through IntegerTerm.encode.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public class MinervaLong extends MinervaNumber implements Serializable
{
	static final long serialVersionUID = -3356572443942601648L;

	private long _value;
	
	public double doubleValue()
	{
		return (double)_value;
	}
	
	public String toString()
	{
		return String.valueOf(_value);
	}
	
	public MinervaLong(long value) 
	{
		_value = value;
	}
	public int hashCode()
	{
		// Keeps only the low 32 bits, so longs that differ only above bit 31 share a hash, while
		// equal values always hash alike.
		return (int)_value;
	}
	
	public int typeOf()
	{
		return LONG;
	}
	public long longValue()
	{
		return _value;
	}
	public boolean equals(Object obj)
	{
		if ( obj instanceof MinervaLong )
		{
			if ( _value == ((MinervaLong)obj)._value )
			{
				return true;
			}
		}
		return false;
	}

	int encode(Literals literals, int[] heap, int index, int free)
	{
		if ( index < heap.length )
		{
			heap[index] = IntegerTerm.encode(literals, _value);
		}

		return free;
	}


}
