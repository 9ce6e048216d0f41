/*
 * Records the current offset as a capture group's end when groups are tracked, then continues with
 * the rest of the pattern.
 */
package com.cyvilin.minerva;

class GroupMarkNode extends PatternNode {

    GroupMarkNode(int group, PatternNode next) {
        groupIndex = group;
        setNext(next);
    }
    
    int match(String text, int offset, int limit, boolean caseless, GroupSpan[] groups) {
        if (groups != null) groups[groupIndex].setEnd(offset);
        return super.match(text, offset, limit, caseless, groups);
    }

    int groupIndex;
}
