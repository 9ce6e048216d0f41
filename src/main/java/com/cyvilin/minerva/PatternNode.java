/*
 * Base of a linked chain of pattern nodes. Each node matches its own part and hands the rest to
 * next.match. A null next ends the chain and returns the offset reached, and -1 means failure.
 * computeMinLength fills minLen, the shortest span from this node to the chain's end, only while
 * it is still -1.
 */
package com.cyvilin.minerva;

abstract class PatternNode {

    void prepare(GroupSpan[] groupTable) {}

    void setNext(PatternNode n) { next = n; }

    boolean matchesEmpty() { return false; }

    int minLength() { return 0; }

    void computeMinLength() {
        if (minLen < 0) {
            minLen = minLength();
            if (next != null) {
                next.computeMinLength();
                minLen += next.minLen;
            }
        }
    }

    int match(String text, int offset, int limit, boolean caseless, GroupSpan[] groups) {
        return (next == null) ? offset : next.match(text, offset, limit, caseless, groups);
    }

    int checkLength(String text, int offset, int limit, boolean caseless) {
        return ((offset + minLen) > limit) ? -1 : offset;
    }

    protected int minLen = -1;
    protected PatternNode next = null;

}
