package com.cyvilin.minerva;

class DotNode extends PatternNode {

    public String toString() { return "."; }

    int minLength() { return 1; }

    /**
     * Consumes any single character. It fails only when no character is left before limit.
     */
    int match(String arg, int offset, int limit, boolean forSearch, GroupSpan[] groups) {
        if (offset < limit) return super.match(arg, offset + 1, limit, forSearch, groups);
        return -1;
    }

}
