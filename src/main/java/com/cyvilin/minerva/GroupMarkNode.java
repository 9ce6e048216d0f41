package com.cyvilin.minerva;

/**
 * Records where a group ends, then continues matching.
 */
class GroupMarkNode extends PatternNode {

    GroupMarkNode(int group, PatternNode next) {
        groupIndex = group;
        setNext(next);
    }
    
    int match(String arg, int offset, int limit, boolean forSearch, GroupSpan[] groups) {
        // A null group table means positions are not recorded.
        if (groups != null) groups[groupIndex].setEnd(offset);
        return super.match(arg, offset, limit, forSearch, groups);
    }

    int groupIndex;
}
