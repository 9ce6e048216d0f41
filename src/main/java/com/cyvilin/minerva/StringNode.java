package com.cyvilin.minerva;

/**
 * Matches a literal run of characters. append2 joins adjacent literals, so "a" and "b" become
 * "ab".
 */
class StringNode extends PatternNode {
    private String middle;

    public String toString() {
	return middle;
    }

    StringNode(char ch) {
	middle = String.valueOf(ch);
    }

    int match(String source, int start, int end, boolean caseless,
	      GroupSpan[] spans) {
	// Rejects at once when fewer than minLen characters remain.
	if (start + minLen > end)
	    return -1;
	if (source.regionMatches(caseless, start, middle, 0, middle.length())) {
	    start += middle.length();
	    return super.match(source, start, end, caseless, spans);
	}
	else {
	    return -1;
	}
    }

    int checkLength(String source, int start, int end, boolean caseless) {
	// Returns the first position from start where middle occurs, or -1. The first char is compared
	// before the full regionMatches.
	char cur = middle.charAt(0);
	if (caseless) {
	    char low = Character.toLowerCase(cur);
	    for (; start < end; start++) {
		// No later position can fit minLen either, so the scan stops.
		if (start + minLen > end)
		    break;
		if (low == Character.toLowerCase(source.charAt(start))) {
		    if (source.regionMatches(caseless, start, middle, 0,
					     middle.length())) {
			return start;
		    }
		}
	    }
	}
	else {
	    for (; start < end; start++) {
		if (start + minLen > end)
		    break;
		if (cur == source.charAt(start)) {
		    if (source.regionMatches(start, middle, 0, middle.length())) {
			return start;
		    }
		}
	    }
	}
	return -1;
    }

    void append2(StringNode next) {
	middle = new StringBuffer().append(middle).append(next.middle).
	    toString();
    }

    int minLength() {
	return middle.length();
    }
}
