package com.cyvilin.minerva;

import java.util.Enumeration;

/** An enumeration of the elements of a Minerva list. It keeps the remaining
* tail of the list between calls and walks through it with nextElement().
*/

class ListEnumeration implements Enumeration {

	private MinervaTerm _tail;

    /** Returns the next element in the enumeration, or null if the remaining
* tail is not a list.
*/

	public Object nextElement () {
		if ((_tail == null) || (_tail.typeOf() != MinervaTerm.LIST))
			return null;
		MinervaList list = (MinervaList)_tail;
		// Advances before returning, so the next call sees the rest of the list.
		_tail = list.getTail ();
		return list.getHead ();
	}

    /** Creates a new list enumeration, for the given list.
*/

	public ListEnumeration (MinervaTerm list) {
		// Keeps the given term itself and follows its tail links as they are.
		_tail = list;
	}

    /** Tests to see if there are more elements without actually advancing
* the enumeration.
* @return false once the remaining tail is null or the empty list
*/

	public boolean hasMoreElements () {
		if (_tail == null)
			return false;
		// Any other non-null tail counts as having more elements.
		if ((_tail.typeOf() == MinervaTerm.ATOM)
			&& (_tail.toString().equals("[]")))
			return false;
		return true;
	}

}
