/*
 * Logic variable bound by setValue and dereferenced one level by resolve; the transient _index
 * marks it as visited, so extend and encode act only once until reset clears the mark and the
 * binding.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public class MinervaVariable extends MinervaTerm implements Serializable
{
	static final long serialVersionUID = -8254282637723539122L;
	
	private transient int _index = 0;
	private transient MinervaTerm _value = null;




	MinervaTerm extend(MinervaTerm cdr)
	{
		if ( _index == 0 )
		{
			_index = 1;
			
			cdr = new MinervaList(this, cdr);
			
		}
		return cdr;
	}
	
	
	public void reset()
	{
		_index = 0;
		_value = null;
		
	}
	public void setValue(MinervaTerm term)
	{
		_value = term;
	}
	public MinervaTerm getValue()
	{
		return _value;
	}

	public String toString()
	{
		return "V".concat(String.valueOf(super.hashCode()));
	}
	
	public int typeOf()
	{
		return MinervaTerm.VARIABLE;
	}

	
	int encode(Literals literals, int[] heap, int index, int free)
	{
		// first occurrence: bind the variable to a heap cell
		if ( _index == 0 )
		{
			// Below slot 256 a fresh self-referencing cell is taken from free and the slot points
			// to it; otherwise the variable reuses its own slot. For example, index 3 and free 10
			// give heap[10]=10 and heap[3]=10, and the method returns 11.
			if ( index < 256 )
			{
				_index = free;
				free++;
				if ( _index < heap.length )
				{
					heap[_index] = _index;
				}
			}
			else
			{
				_index = index;	
			}
		}
		if ( index < heap.length )
		{
			heap[index] = _index;
		}
		return free;	
	}

	public MinervaTerm resolve()
	{
		if ( _value != null )
		{
			return _value;
		}
		else
		{
			return this;
		}
	
	}


}
