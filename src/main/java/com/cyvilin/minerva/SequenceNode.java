/*
 * Matches two pattern nodes in order by chaining them: the constructor links first to second, so
 * match only calls first, and setNext extends the chain from second. minLength adds both parts, so
 * a StringNode "ab" followed by "c" needs 3 chars, and match and checkLength fail at once when
 * fewer remain before end.
 */
package com.cyvilin.minerva;

class SequenceNode extends PatternNode {
    private PatternNode first;
    private PatternNode second;

    void prepare(GroupSpan[] spans) {
	first.prepare(spans);
	second.prepare(spans);
    }

    public String toString() {
	return new StringBuffer().append(first.toString()).
	    append(second.toString()).toString();
    }

    SequenceNode(PatternNode initialChild, PatternNode nextChild) {
	first = initialChild;
	second = nextChild;
	first.setNext(nextChild);
    }

    int match(String source, int start, int end, boolean caseless,
	      GroupSpan[] spans) {
	if (start + minLen > end)
	    return -1;
	else {
	    int result = first.match(source, start, end, caseless, spans);
	    if (result < 0) {
		// After a failed attempt with spans tracked, first.prepare runs on them again, the same
		// step done before matching.
		if (spans != null)
		    first.prepare(spans);
	    }
	    return result;
	}
    }

    int checkLength(String source, int start, int end, boolean caseless) {
	if (start + minLen > end)
	    return -1;
	else return first.checkLength(source, start, end, caseless);
    }

    int minLength() {
	return first.minLength() + second.minLength();
    }

    /**
     * Children are computed first, so their lengths exist before super.computeMinLength runs.
     */
    void computeMinLength() {
	first.computeMinLength();
	second.computeMinLength();
	super.computeMinLength();
    }

    void setNext(PatternNode restOfRegex) {
	second.setNext(restOfRegex);
    }
}
