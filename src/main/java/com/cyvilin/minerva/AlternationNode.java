/*
 * Matches either of two sub-patterns, trying the left branch first and the right only when the
 * left returns -1. Both branches are linked to the same follower, so whichever succeeds carries
 * the match on through the rest of the pattern.
 */
package com.cyvilin.minerva;

class AlternationNode extends PatternNode {
    public String toString() {
        return "(?:" + left.toString() + "|" + right.toString() + ")";
    }

    void setNext(PatternNode n) {
        left.setNext(n);
        right.setNext(n);
    }

    void computeMinLength() {
        left.computeMinLength();
        right.computeMinLength();
        // setNext stores the follower only in the branches, so next stays null here and minLen
        // becomes the smaller of the two branch minimums.
        super.computeMinLength();
    }

    void prepare(GroupSpan[] groupTable) {
        left.prepare(groupTable);
        right.prepare(groupTable);
    }

    int minLength() {
        int leftMin = left.minLength();
        int rightMin = right.minLength();
        return leftMin < rightMin ? leftMin : rightMin;
    }

    boolean matchesEmpty() {
        if (left.matchesEmpty() && right.matchesEmpty()) return true;
        return false;
    }

    int match(String text, int offset, int limit, boolean caseless, GroupSpan[] groups) {
        // Until computeMinLength has run, minLen is -1 and this early rejection almost never
        // fires.
        if (offset + minLen > limit) return -1;
        int r = left.match(text, offset, limit, caseless, groups);
        if (r < 0) r = right.match(text, offset, limit, caseless, groups);
        return r;
    }

    AlternationNode(PatternNode left, PatternNode right) {
        this.left = left;
        this.right = right;
    }

    private PatternNode left;
    private PatternNode right;
}
