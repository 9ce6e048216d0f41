package com.cyvilin.minerva;

import java.util.Enumeration;

// Growable vector of reference-counted terms, also used to enumerate
// the keys or elements of a blackboard.
class TermVector extends RefCounted {
    // Points to elements.
    private RefCounted[] elements;
    /**
     * count is the logical size. elements may be longer than count, or null while nothing has been
     * allocated.
     */
    private int count;

    // Sets an element.
    void setElement(int index, RefCounted newv) {
	// Clear old value, if existing.
	if (elements[index] != null) {
	    elements[index].release();
	}

	elements[index] = newv;
	newv.retain();
    }

    // Gets an element.
    RefCounted getElement(int index) {
	return elements[index];
    }

    // Creates default instance.
    TermVector() {
	this.elements = null;
	this.count = 0;
    }

    // Creates an instance given a reftable.
    TermVector(RefTable tb, boolean keys) {
	// Exactly size() items are read, so the table must not change during construction.
	Enumeration e = keys ? tb.keys() : tb.elements();

	count = tb.size();

	// Create vector.
	elements = new RefCounted[count];

	// Populate elements.
	for (int i=0; i<count; i++) {
	    elements[i] = (RefCounted)e.nextElement();

	    if (elements[i] != null) {
		elements[i].retain();
	    }
	}
    }

    // Adds a new term.
    void append(RefCounted term) {
	// Grow first so that count-1 is the new slot.
	resize(1+count);

	// Set last element.
	elements[count-1] = term;

	// Retain.
	if (term != null) {
	    term.retain();
	}
    }

    // Returns instance size.
    int size() {
	return count;
    }

    // Makes elements array to be a pure null.
    void reset() {
	this.resize(0);
	this.elements = null;
    }

    // Resizes vector.
    void resize(int newsize) {
	if (newsize < count) {
	    for (int i=newsize; i<count; i++) {
		RefCounted old = elements[i];

		if (old != null) {
		    old.release();
		    // Free reference.
		    elements[i] = null;
		}
	    }
	} else if (elements == null) {
	    // Create new vector to hold at least 10 elements.
	    if (newsize > 0) {
		// The first allocation reserves at least 10 slots, so a size of 5 gets 10.
		elements = new RefCounted[(newsize < 10) ? 10 : newsize];
	    }
	} else if (newsize > elements.length) {
	    // Growth adds headroom: growing to 200 allocates 300, and growing to 600 allocates 1100.
	    RefCounted[] grown = new RefCounted[(newsize < 500) ? (newsize + 100) : (newsize + 500)];

	    // Copy old contents.
	    System.arraycopy(elements, 0, grown, 0, count);
	    // Replace elements.
	    elements = grown;
	}

	count = newsize;
    }

}
