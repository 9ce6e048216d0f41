package com.cyvilin.minerva;

class LookaheadPattern extends PatternNode {
    void prepare(GroupSpan[] groups) {
        inner.prepare(groups);
    }
    /**
     * Prints as "(?=...)" for positive and "(?!...)" for negative lookahead.
     */
    public String toString() {
        return "(?" +(positive? "=": "!") +
            inner.toString() + ")";
    }
    LookaheadPattern(PatternNode inner, boolean positive) {
        this.inner = inner;
        this.positive = positive;
    }
    /**
     * Zero-width: on success the rest of the pattern goes on from start, so the position reached
     * by the inner match is dropped.
     */
    int match(String input, int start, int end, boolean caseless, GroupSpan[] groups) {
        int result = inner.match(input, start, end, caseless, groups);
        if(positive && result >= 0 || !positive && result < 0)
            return super.match(input, start, end, caseless, groups);
        else
            return -1;
    }
    void computeMinLength() {
        // The inner pattern's length is computed before this node's own.
        inner.computeMinLength();
        super.computeMinLength();
    }
    private PatternNode inner;
    private boolean positive;
}
