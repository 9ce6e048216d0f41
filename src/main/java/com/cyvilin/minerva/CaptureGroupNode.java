package com.cyvilin.minerva;

class CaptureGroupNode extends PatternNode
{
    private int slot;
    PatternNode inner;

    void prepare(GroupSpan[] groups)
    {
        // A new span, so that a span a repeat has kept stays as it was.
        groups[this.slot] = new GroupSpan();
    }

    public String toString()
    {
        return "(" + this.inner.toString() + ")";
    }

    CaptureGroupNode(int slot, PatternNode inner)
    {
        // slot is given 1-based and stored 0-based as the groups index.
        this.slot = slot - 1;
        this.inner = inner;
    }

    boolean matchesEmpty()
    {
        return this.inner.matchesEmpty();
    }

    int match(String text, int offset, int limit, boolean caseless, GroupSpan[] groups)
    {
        // Fails early when fewer than minLen chars remain.
        if (offset + this.minLen > limit)
        {
            return -1;
        }
        else
        {
            GroupSpan kept = null;
            if (groups != null)
            {
                kept = groups[this.slot];
                groups[this.slot] = new GroupSpan();
                groups[this.slot].setStart(offset);
            }

            int end = this.inner.match(text, offset, limit, caseless, groups);
            if (groups != null)
            {
                // A failed match puts back the span the group had before, so no stale start
                // remains and an earlier repetition keeps its text. With a following node,
                // GroupMarkNode records the end instead.
                if (end < 0)
                {
                    groups[this.slot] = kept;
                }
                else if (this.next == null)
                {
                    groups[this.slot].setEnd(end);
                }
            }

            return end;
        }
    }

    int checkLength(String text, int offset, int limit, boolean caseless)
    {
        return this.inner.checkLength(text, offset, limit, caseless);
    }

    int minLength()
    {
        return this.inner.minLength();
    }

    void computeMinLength()
    {
        this.inner.computeMinLength();
        super.computeMinLength();
    }

    void setNext(PatternNode next)
    {
        // next must be set first, since match tests it. The inner continuation records the group
        // end before matching goes on with next.
        super.setNext(next);
        this.inner.setNext(new GroupMarkNode(this.slot, next));
    }
}
