package com.cyvilin.minerva;

/**
 * Matches a literal run of characters. append joins adjacent literals, so "a" and "b" become
 * "ab".
 */
class StringNode extends PatternNode {
    private String literal;

    public String toString() {
	return literal;
    }

    StringNode(char ch) {
	literal = String.valueOf(ch);
    }

    int match(String source, int start, int end, boolean caseless,
	      GroupSpan[] spans) {
	// Rejects at once when fewer than minLen characters remain.
	if (start + minLen > end)
	    return -1;
	if (source.regionMatches(caseless, start, literal, 0, literal.length())) {
	    start += literal.length();
	    return super.match(source, start, end, caseless, spans);
	}
	else {
	    return -1;
	}
    }

    int checkLength(String source, int start, int end, boolean caseless) {
	// Returns the first position from start where literal occurs, or -1. The first char is compared
	// before the full regionMatches.
	char first = literal.charAt(0);
	if (caseless) {
	    char low = Character.toLowerCase(first);
	    for (; start < end; start++) {
		// No later position can fit minLen either, so the scan stops.
		if (start + minLen > end)
		    break;
		if (low == Character.toLowerCase(source.charAt(start))) {
		    if (source.regionMatches(caseless, start, literal, 0,
					     literal.length())) {
			return start;
		    }
		}
	    }
	}
	else {
	    for (; start < end; start++) {
		if (start + minLen > end)
		    break;
		if (first == source.charAt(start)) {
		    if (source.regionMatches(start, literal, 0, literal.length())) {
			return start;
		    }
		}
	    }
	}
	return -1;
    }

    void append(StringNode next) {
	literal = new StringBuffer().append(literal).append(next.literal).
	    toString();
    }

    int minLength() {
	return literal.length();
    }
}
