/*
 * Wraps any Java object as a term of type OBJECT, passing equality, hashing and text on to that
 * object, and encodes it as one heap cell via ForeignObjectRef.wrapHandle.
 */
package com.cyvilin.minerva;

import java.io.Serializable;

public class MinervaObject extends MinervaTerm implements Serializable
{
	static final long serialVersionUID = 7010129380510270081L;

	private Object _object;
	
	public String toString()
	{
		return _object.toString();	
	}
	
	public MinervaObject(Object obj) 
	{
		_object = obj;
	}
	public int typeOf()
	{
		return MinervaTerm.OBJECT;
	}
	public Object objectValue()
	{
		return _object;
	}
	
	public boolean equals(Object obj)
	{
		if ( obj instanceof MinervaObject )
		{
			if ( _object.equals(((MinervaObject)obj)._object) )
			{
				return true;
			}
		}
		return false;
	}

	public int hashCode()
	{
		return _object.hashCode();
	}

	int encode(Literals literals, int[] heap, int index, int free)
	{
		// Writes only when index lies inside the heap; free comes back unchanged because the
		// object takes no extra cells.
		if ( index < heap.length )
		{
			heap[index] = ForeignObjectRef.wrapHandle(literals, _object);
		}

		return free;
	}


}
