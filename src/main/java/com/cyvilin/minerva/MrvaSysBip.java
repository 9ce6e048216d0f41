/*
 * Group of builtins described by an array of descriptors. register keeps the engine and base
 * index, then calls emitCall for each descriptor in order with its array position; getDescriptor
 * looks a descriptor up by that same position.
 */
package com.cyvilin.minerva;

public abstract class MrvaSysBip 
{

	private MrvaBipDescr[] descriptors;
	protected int baseIndex;
	protected AbstractMachine registry;

	MrvaSysBip(MrvaBipDescr[] descriptors) 
	{
		this.descriptors = descriptors;
	}
	
	public abstract Literal evaluate(int index) throws Exception;
	
	
	void register(AbstractMachine engine, int base) throws MinervaSystemError
	{
		this.registry = engine;
		
		baseIndex = base;
		MrvaBipDescr[] bips = descriptors;
		for ( int n=0; n<bips.length; n++ )
		{
			engine.emitCall(bips[n].getName(), bips[n].getArity(), base, n);
		}
	}
	
	MrvaBipDescr getDescriptor(int index)
	{
		return descriptors[index];
	}

}
