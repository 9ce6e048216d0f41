/*
 * Interns Literal terms in a chained hash table keyed by each term's position field, with chains
 * linked through the terms' own next fields. intern returns an equal stored entry if one exists;
 * otherwise it pushes the term onto its bucket and hands it to literals.add, first calling rehash
 * and retrying once count has reached threshold. find, contains and remove use the same bucket
 * index, and elements walks the bucket array.
 */
package com.cyvilin.minerva;

import java.util.Enumeration;

class LiteralTable {
    private Literal[] buckets;
    private int count;
    private int threshold;
    private float loadFactor;


    synchronized Literal find(Literal term) {
	var tab = buckets;
	int hash = term.position;
	// Masking the sign bit keeps the index non-negative for a negative position: -5 becomes
	// 2147483643, which with 301 buckets lands in bucket 46.
	int index = (hash & 0x7fffffff) % tab.length;
	for (Literal e = tab[index] ; e != null ; e = e.next) {
	    if ((e.position == hash) && e.equals(term)) {
		return e;
	    }
	}
	return null;
    }

    synchronized Literal intern(Literals literals, Literal term) {
	var tab = buckets;
	int hash = term.position;
	int index = (hash & 0x7fffffff) % tab.length;
	for (Literal e = tab[index]; e != null; e = e.next) {
	    if ((e.position == hash) && e.equals(term)) {
		return e;
	    }
	}
	// With the default 301 buckets and 0.75, threshold is 225; a new term arriving at count 225
	// grows the table to 603 buckets with threshold 452, and the retry searches the new buckets.
	if (count >= threshold) {
	    rehash();
	    return intern(literals, term);
	}
	else {
	    // The chain link is the term's own next field, so a term can sit in only one chain at a
	    // time.
	    term.next = tab[index];
	    tab[index] = term;
	    count++;
	    // A new term returns what literals.add gives. An existing equal entry is returned as is,
	    // without calling literals.
	    return literals.add(term);
	}
    }

    public synchronized String toString() {
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration e = elements();

        buf.append("{");

        for (int i = 0; i <= max; i++) {
            String s = (e.nextElement()).toString();
            buf.append(s);
	    if (i < max) {
		buf.append(", ");
	    }
	}
        buf.append("}");
        return buf.toString();
    }
    
    LiteralTable(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;
        buckets = new Literal[initialCapacity];
	threshold = (int)(initialCapacity * loadFactor);
    }

    LiteralTable(int initialCapacity) {
	this(initialCapacity, 0.75f);
    }

    LiteralTable() {
	this(301, 0.75f);
    }

    int size() {
	return count;
    }
    
    synchronized boolean contains(Literal value) {	
	if (find(value) == null) {
	    return false;
	}
	else {
	    return true;
	}
    }

    synchronized Enumeration elements() {
	return new LiteralEnumeration(buckets);
    }

    synchronized void clear() {
	Literal[] t = buckets;
	for (int index = t.length; --index >= 0; ) {
	    t[index] = null;
	}
	count = 0;
    }

    protected void rehash() {
	int oldCapacity = buckets.length;
	Literal[] oldMap = buckets;
	// Doubling plus one keeps the capacity odd; each entry is pushed onto the head of its new
	// chain, so entries meeting in one new bucket end up in reverse of the order they were moved.
	int newCapacity = oldCapacity * 2 + 1;
	Literal[] newMap = new Literal[newCapacity];
	threshold = (int)(newCapacity * loadFactor);
	buckets = newMap;
	for (int i = oldCapacity ; i-- > 0 ;) {
	    for (Literal old = oldMap[i] ; old != null ; ) {
		Literal e = old;
		old = old.next;

		int index = (e.position & 0x7fffffff) % newCapacity;
		e.next = newMap[index];
		newMap[index] = e;
	    }
	}
    }

    boolean isEmpty() {
	if (count != 0) {
	    return false;
	}
	else {
	    return true;
	}
    }

    synchronized Object remove(Literal term) {
	var tab = buckets;
	int hash = term.position;
	int index = (hash & 0x7fffffff) % tab.length;
	Literal last = null;
	Literal e = tab[index];
	while (e != null) {
	    if ((e.position == hash) && e.equals(term)) {
		if (last != null) {
		    last.next = e.next;
		}
		else {
		    tab[index] = e.next;
		}
		count--;
		return e;
	    }
	    last = e;
	    e = e.next;
	}
	return null;
    }
}
