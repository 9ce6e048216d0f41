/*
 * Root of all terms, defining the type codes that typeOf returns and the default behaviour for
 * terms that are neither lists nor bindable. setValue, getEnumeration, append3 and the array and
 * length getters throw IllegalArgumentException carrying the term's text, so only subclasses that
 * override them support them. extend, reset and resolve default to no-ops, so callers can walk any
 * term the same way. Subclasses implement encode to write the term at heap[index] and return the
 * next free cell index.
 */
package com.cyvilin.minerva;

import java.io.Serializable;
import java.util.Enumeration;

public abstract class MinervaTerm implements Serializable
{
	static final long serialVersionUID = -845115185408658584L;
	
	public static final int VARIABLE = 0; 
	public static final int ATOM = 1; 
	public static final int LONG = 2; 
	public static final int DOUBLE = 3; 
	public static final int OBJECT = 4; 
	public static final int COMPOUND = 5; 
	public static final int LIST = 6; 

	MinervaTerm extend(MinervaTerm cdr)
	{
		return cdr;
	}
	
	public void reset()
	{
	
	}
	
	public void setValue(MinervaTerm value) throws IllegalArgumentException
	{
		throw new IllegalArgumentException(toString());
	}
	
	public Enumeration getEnumeration() throws IllegalArgumentException
	{
		throw new IllegalArgumentException(toString());
	}
	
	public abstract int typeOf();

	

	void append3(MinervaTerm term) throws IllegalArgumentException
	{
		throw new IllegalArgumentException(toString());
	}
	public boolean isList()
	{
		return false;
	}
	


	abstract int encode(Literals literals, int[] heap, int index, int free);

	
	public String[] getStringArray() throws IllegalArgumentException
	{
		throw new IllegalArgumentException(toString());
	}
	public MinervaTerm[] getTermArray() throws IllegalArgumentException
	{
		throw new IllegalArgumentException(toString());
	}
	
	public int getListLength() throws IllegalArgumentException
	{
		throw new IllegalArgumentException(toString());
	}

	public MinervaTerm resolve()
	{
		return this;
	}
	
	
}
