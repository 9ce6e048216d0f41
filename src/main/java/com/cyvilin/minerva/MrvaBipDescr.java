/*
 * Holds a builtin's name and arity, which MrvaSysBip.register passes to the engine for each
 * builtin.
 */
package com.cyvilin.minerva;

public class MrvaBipDescr
{
	private String name;
	private int arity;
	
	public MrvaBipDescr(String name, int arity)
	{
		super();
		this.name = name;
		this.arity = arity;
	}

	public String getName()
	{
		return name;
	}

	public int getArity()
	{
		return arity;
	}

}
