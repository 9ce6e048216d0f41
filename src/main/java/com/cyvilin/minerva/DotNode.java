/*
 * Pattern node for any one character: it consumes a character if one remains before limit and
 * fails otherwise.
 */
package com.cyvilin.minerva;

class DotNode extends PatternNode {

    public String toString() { return "."; }

    int minLength() { return 1; }

    int match(String text, int offset, int limit, boolean caseless, GroupSpan[] groups) {
        if (offset < limit) return super.match(text, offset + 1, limit, caseless, groups);
        return -1;
    }

}
