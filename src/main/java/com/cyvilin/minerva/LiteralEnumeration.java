/*
 * Enumerates every literal in an array of chained literals, taking slots from the last index
 * downward and following each slot's chain through next.
 */
package com.cyvilin.minerva;

import java.util.Enumeration;

class LiteralEnumeration implements Enumeration {

	int index;
	Literal[] items;
	Literal next;

	public Object nextElement() {
		if (next == null)
			while ((index-- > 0) ? ((next = items[index]) == null) : false);
		if (next != null) {
			Literal result = next;
			next = result.next;
			return result;
			}
		return null;
	}

	LiteralEnumeration(Literal[] unsortedItems) {
		items = unsortedItems;
		index = items.length;
	}

	public boolean hasMoreElements() {
		if (next != null)
			return true;
		while ((index-- > 0) ? ((next = items[index]) == null) : false);
		return (next != null);
	}

}
