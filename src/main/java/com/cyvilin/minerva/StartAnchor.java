/*
 * Matches only at index 0 and consumes nothing: match continues with the next node at the same
 * start, and checkLength reports 0 or -1.
 */
package com.cyvilin.minerva;

class StartAnchor extends PatternNode {

    public String toString() {
	return "^";
    }

    boolean matchesEmpty() {
	return true;
    }

    int match(String source, int start, int end, boolean caseless,
	      GroupSpan[] spans) {
	if (start == 0) return super.match(source, start, end, caseless, spans);
	else return -1;
    }

    int checkLength(String source, int start, int end, boolean caseless) {
	if (start == 0) return 0;
	else return -1;
    }
}
