package com.cyvilin.minerva;

class EndAnchor extends PatternNode {

    public String toString() {
	return "$";
    }

    boolean matchesEmpty() {
	return true;
    }

    int match(String source, int start, int end, boolean caseless,
	      GroupSpan[] spans) {
	// Compares with source.length(), not end, so it matches only at the true end of the string.
	if (start == source.length())
	    return super.match(source, start, end, caseless, spans);
	else return -1;
    }

    int checkLength(String source, int start, int end, boolean caseless) {
	// The end of the string is the only position where it can match.
	if (start <= source.length()) return source.length();
	else return -1;
    }
}
