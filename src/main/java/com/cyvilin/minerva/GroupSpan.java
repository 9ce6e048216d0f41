/*
 * Holds the start and end index of a captured group, with -1 meaning unset. isSet needs start >= 0
 * and end strictly after start, so extract returns a substring only for a complete, non-empty
 * span.
 */
package com.cyvilin.minerva;

class GroupSpan {
    private int start;
    private int end = -1;

    void reset() {
	end = -1;
	start = -1;
    }

    GroupSpan() {
	start = -1;
    }

    void setStart(int index) {
	start = index;
    }

    void setEnd(int index) {
	end = index;
    }

    boolean isSet() {
	if (start < 0 || end <= start)
	    return false;
	return true;
    }

    String extract(String source) {
	if (isSet())
	    return source.substring(start, end);
	return "";
    }
}
