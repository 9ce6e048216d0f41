/*
 * Holds clause nodes in an array kept at exactly the needed length, together with a depth and an
 * optional parent list. Nodes are added either one at a time with addClause, which reallocates on
 * every call, or in two passes. In the two-pass form, markUsed counts the clauses first and
 * appendClause then fills a single array of that size.
 */
package com.cyvilin.minerva;

/**
 * A list of clauses with an optional parent list.
 */

class ClauseList {
    int depth;
    int used;

    RefListNode[] clauses;

    ClauseList parent;

    ClauseList(int depth, ClauseList parent) {
        this.depth = depth;
        clauses = null;
        this.parent = parent;
        used = 0;
    }

    void markUsed() {
        ++used;
    }

    /**
     * Copies into a new array one slot longer, placing the clause first or last; the very first
     * clause gets a one-slot array.
     */
    void addClause(boolean toFront, RefListNode clause) {
        if(clauses == null) {
            clauses = new RefListNode[1];
            clauses[0] = clause;
            return;
        }

        RefListNode[] refs = new RefListNode[clauses.length + 1];
        if(toFront) {
            System.arraycopy(clauses, 0, refs, 1, clauses.length);
            refs[0] = clause;
        } else {
            System.arraycopy(clauses, 0, refs, 0, clauses.length);
            refs[clauses.length] = clause;
        }
        clauses = refs;
    }

    RefListNode[] getClauses() {
        return clauses;
    }

    // The first append sizes the array by the count gathered with markUsed.
    void appendClause(RefListNode node) {
        // Here used switches from a count to the next free index. Appends must not outnumber the
        // markUsed calls made before the first append, since the array never grows.
        if(clauses == null) {
            clauses = new RefListNode[used];
            clauses[0] = node;
            used = 1;
        } else {
            clauses[used++] = node;
        }
    }

    /**
     * Compares by identity and builds an array one shorter, so the clause must occur exactly once.
     * A list of at most one entry becomes null.
     */
    void removeClause(RefListNode clause) {
        if(clauses == null || clauses.length <= 1) {
            clauses = null;
        } else {
            RefListNode[] refs = new RefListNode[clauses.length - 1];
            int j = 0;
            for(int i = 0; i < clauses.length; ++i) {
                if(clauses[i] != clause) {
                    refs[j++] = clauses[i];
                }
            }
            clauses = refs;
        }
    }
}
