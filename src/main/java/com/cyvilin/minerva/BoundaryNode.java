package com.cyvilin.minerva;

class BoundaryNode extends PatternNode {

    // true for the start of a word (%<), false for its end (%>)
    private boolean atStart;

    BoundaryNode(boolean atStart) {
	this.atStart = atStart;
    }

    public String toString() {
	return atStart ? "%<" : "%>";
    }

    private static boolean isWordChar(String source, int index) {
	if (index < 0 || index >= source.length()) return false;
	char c = source.charAt(index);
	return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * A word starts where a word character follows a non-word character, and ends where a
     * non-word character follows a word character. It consumes nothing. Unlike ^ and $ it can
     * hold at many positions, so matchesEmpty stays false and every position is tried.
     */
    int match(String source, int start, int end, boolean caseless,
	      GroupSpan[] spans) {
	if (isWordChar(source, start - 1) != atStart && isWordChar(source, start) == atStart)
	    return super.match(source, start, end, caseless, spans);
	else return -1;
    }
}
