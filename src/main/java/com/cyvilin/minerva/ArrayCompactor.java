/*
 * Runs a mark-and-compact pass over an int cell array, and separately releases literals that no
 * cell names. compact marks every cell reachable from the root cells, the chain slots and the
 * order entries. It then slides the live cells above index 255 down to start at 256, rewriting
 * references through back-links threaded into the cells themselves, and packs the order array.
 * collect marks the literals named by tagged refs and has the owner sweep the rest. The three
 * arrays are changed in place, and maxIndex and orderLength give the new sizes afterwards.
 */
package com.cyvilin.minerva;

/**
 * Marks the reachable cells of the term arrays, compacts them and releases unreferenced literals.
 * Back-links are threaded with tags: 0x20000000 for links, 0x40000000 for order, 0x60000000 for chains.
 */
final class ArrayCompactor
{
    /**
     * Cells 0 to 255 are root cells and heap cells run from 256 to maxIndex; a non-negative value
     * is a cell index, and a negative one is a ref whose low two bits give its kind.
     */
    private int[] links;
    /**
     * Entries are linked from chainHead: chains[i] is the next entry, chains[i+1] a cell index,
     * chains[i+2] an order limit, and slots from chains[i]+4 up to i-1 hold cell refs.
     */
    private int[] chains;
    /**
     * Holds cell indices; an entry of 0 marks a dead one until compactOrder packs the array.
     */
    private int[] order;
    private int maxIndex;
    private int chainHead;
    private int orderLength;
    private Literals owner;
    private int removedCount;
    /**
     * Cell value that, when it sits just before a self-referencing cell, makes marking enter at
     * that earlier cell.
     */
    private int sentinel;
    /**
     * Holds structure cells found by markUntilLiteral that are still to be visited; flushStack
     * drains it when full.
     */
    private int[] stack;

    /**
     * Number of literals freed by the last collect, 0 before any.
     */
    int getRemovedCount()
    {
        return this.removedCount;
    }

    /**
     * Counts the set bits: words of 0 and -1 are taken whole, and any other word is shifted left
     * until empty, counting each time its sign bit is set, so 0x80000001 counts 2 after 32 shifts.
     */
    private int countBits(int[] bitVector)
    {
        int bitsSet = 0;

        for (int i = 0; i < bitVector.length; ++i)
        {
            int mask = bitVector[i];
            if (mask == 0)
            {
                continue;
            }

            if (mask == -1)
            {
                bitsSet += 32;
                continue;
            }

            while (mask != 0)
            {
                if (mask < 0)
                {
                    ++bitsSet;
                }

                mask <<= 1;
            }
        }

        return bitsSet;
    }

    ArrayCompactor(Literals owner, int[] links, int[] chains, int[] order, int maxIndex, int chainHead, int orderLength, int sentinel)
    {
        this.owner = owner;
        this.links = links;
        this.chains = chains;
        this.order = order;
        this.maxIndex = maxIndex;
        this.chainHead = chainHead;
        this.orderLength = orderLength;
        this.sentinel = sentinel;
        this.stack = new int[1000];
    }

    int getOrderLength()
    {
        return this.orderLength;
    }

    private void markFrom(int index, int[] bitVector)
    {
        this.markFrom(index, bitVector, this.stack);
    }

    /**
     * Order matters: markRoots leaves back-links threaded into live cells, relink consumes them,
     * and compactOrder relies on order entries being relocated or zeroed by then.
     */
    void compact(int rootCount)
    {
        // One bit per index from 0 to maxIndex plus a spare word: maxIndex 300 gives 2 + 9 = 11
        // words, 352 bits.
        int[] bitVector = new int[2 + (this.maxIndex >> 5)];

        this.markRoots(rootCount, bitVector);
        this.relink(bitVector);
        this.compactOrder();
    }

    /**
     * Plain cell indices are followed in a loop. A cell holding a tag-0 literal ref starts a
     * structure whose arity gives its span. Each argument cell is chased by markUntilLiteral,
     * which may hand back one more structure cell; those are stacked and popped once the current
     * chain reaches a marked cell or a non-structure ref.
     */
    private void markFrom(int index, int[] bitVector, int[] stack)
    {
        int sp = 0;
        int[] linksVector = this.links;

        for (;;)
        {
            int nextIndex;
            int literalCell;
            while ((bitVector[index >> 5] & 1 << (index & 0x1F)) == 0)
            {
                bitVector[index >> 5] |= 1 << (index & 0x1F);
                nextIndex = linksVector[index];
                int count;
                // A self-referencing cell right after an unmarked sentinel cell loses its mark,
                // and marking restarts at index - 1.
                if (linksVector[(index - 1)] == this.sentinel && nextIndex == index && !this.isMarked(index - 1, bitVector))
                {
                    bitVector[index >> 5] &= (-1 ^ 1 << (index & 0x1F));
                    --index;
                }
                else if (nextIndex < 0 && (nextIndex & 0x3) == 0)
                {
                    // getArity is the span of cells. Cells index+1 .. index+count-1 are traced,
                    // and a literal ref found there is stacked for later.
                    count = this.owner.literals[~(nextIndex >> 2)].getArity();
                    // Example: arity 3 at cell 500 traces 501 and 502, then continues at 503.
                    for (int k = 1; k < count; ++k)
                    {
                        literalCell = this.markUntilLiteral(index + k, bitVector);
                        if (literalCell != 0)
                        {
                            // A full stack is drained by flushStack, which marks from each held
                            // cell, so the slots can be reused from 0.
                            if (sp >= stack.length)
                            {
                                this.flushStack(bitVector, stack);
                                sp = 0;
                            }

                            stack[sp++] = literalCell;
                        }

                    }

                    index += count;
                }
                else if (nextIndex < 0)
                {
                    break;
                }
                else
                {
                    index = nextIndex;
                }
            }

            // An empty stack means everything reachable from the start index is marked.
            if (sp <= 0)
            {
                break;
            }

            nextIndex = stack[--sp];
            // Popped cells were already marked by markUntilLiteral. Clearing the bit lets the loop
            // enter them.
            bitVector[nextIndex >> 5] &= (-1 ^ 1 << (nextIndex & 0x1F));
            index = nextIndex;
        }

    }

    /**
     * The descending pass gives each live cell its final address and writes it into every slot
     * threaded onto that cell. The ascending pass resolves the threads for forward pointers and
     * copies each live cell to its new address.
     */
    private void relink(int[] bitVector)
    {
        int[] linksVector = this.links;
        int[] ordVec = this.order;
        int[] chainVec = this.chains;
        int liveCount = this.countBits(bitVector);
        // Highest new address: with 40 marked cells it is 295, and it drops by one for each live
        // cell met going down, so the lowest gets 256.
        int nextIndex = 256 + liveCount - 1;

        int chainLink;
        int targetIndex;
        int link;
        for (int j = this.maxIndex; j >= 256; --j)
        {
            if ((bitVector[j >> 5] & 1 << (j & 0x1F)) == 0)
            {
                continue;
            }

            chainLink = linksVector[j];

            // A non-negative value with a tag bit is a back-link, not a cell index, so real
            // indices must stay below 0x20000000. Each step moves the slot's saved value back into
            // the cell, which is the next link or finally the cell's own content, and stores the
            // new address in the slot.
            while (chainLink >= 0 && (chainLink & 0x60000000) != 0)
            {
                targetIndex = chainLink & 0x1FFFFFFF;
                switch (chainLink & 0x60000000)
                {
                case 1610612736:
                    chainLink = chainVec[targetIndex];
                    linksVector[j] = chainLink;
                    chainVec[targetIndex] = nextIndex;
                    break;

                case 536870912:
                    chainLink = linksVector[targetIndex];
                    linksVector[j] = chainLink;
                    linksVector[targetIndex] = nextIndex;
                    break;

                case 1073741824:
                    chainLink = ordVec[targetIndex];
                    linksVector[j] = chainLink;
                    ordVec[targetIndex] = nextIndex;
                }
            }

            // A pointer to a lower cell, not yet reached in this descending pass, is threaded onto
            // that cell, so it gets the new address when that cell is reached.
            if (chainLink >= 0 && chainLink < j)
            {
                linksVector[j] = linksVector[chainLink];
                linksVector[chainLink] = j | 0x20000000;
            }

            --nextIndex;
        }

        nextIndex = 256;

        // Ascending pass: nextIndex counts up from 256 and never exceeds i, so moving a cell never
        // overwrites a live cell not yet visited.
        for (int i = 256; i <= this.maxIndex; ++i)
        {
            if ((bitVector[i >> 5] & 1 << (i & 0x1F)) != 0)
            {
                link = linksVector[i];

                while (link >= 0 && (link & 0x60000000) != 0)
                {
                    targetIndex = link & 0x1FFFFFFF;
                    switch (link & 0x60000000)
                    {
                    case 1610612736:
                        link = chainVec[targetIndex];
                        linksVector[i] = link;
                        chainVec[targetIndex] = nextIndex;
                        break;

                    case 536870912:
                        link = linksVector[targetIndex];
                        linksVector[i] = link;
                        linksVector[targetIndex] = nextIndex;
                        break;

                    case 1073741824:
                        link = ordVec[targetIndex];
                        linksVector[i] = link;
                        ordVec[targetIndex] = nextIndex;
                    }
                }

                // A pointer to a higher cell is threaded onto it with this cell's new address,
                // since the content will sit there after the move; a self-pointer gets the new
                // address at once.
                if (i < link && link <= this.maxIndex)
                {
                    linksVector[i] = linksVector[link];
                    linksVector[link] = nextIndex | 0x20000000;
                }
                else if (i == link)
                {
                    linksVector[i] = nextIndex;
                }

                linksVector[nextIndex++] = linksVector[i];
            }
        }

        // Example: 40 marked cells leave maxIndex at 295.
        this.maxIndex = 256 + liveCount - 1;
    }

    /**
     * Marks from every root, chain slot and live order entry, and threads each one onto the cell
     * it names so relink can rewrite it. Cells that precede a marked order entry and hold the
     * sentinel are marked too. Each chain entry's cell index is threaded onto the nearest live
     * cell at or below it.
     */
    private void markRoots(int rootCount, int[] bitVector)
    {
        int[] linksVector = this.links;
        if (rootCount <= 0)
        {
            // 0 or less stands for all 256 root cells, and roots from rootCount to 255 are
            // cleared.
            rootCount = 256;
        }

        int chainLink;
        for (int i = 0; i < rootCount; ++i)
        {
            chainLink = linksVector[i];
            // Only roots naming a heap cell are traced; tagged refs and indices below 256 stay as
            // they are.
            if (256 <= chainLink && chainLink <= this.maxIndex)
            {
                this.markFrom(chainLink, bitVector);
                // The root takes the target's content, and the target holds the root's index with
                // the 0x20000000 tag, forming the list relink walks back.
                linksVector[i] = linksVector[chainLink];
                linksVector[chainLink] = i | 0x20000000;
            }
        }

        for (int i = rootCount; i < 256; ++i)
        {
            linksVector[i] = 0;
        }

        int[] chainVec = this.chains;

        for (int i = this.chainHead; i > 0; i = chainVec[i])
        {
            // Slots run from the next entry's index plus 4 up to i - 1; the do-while always visits
            // at least the first slot.
            chainLink = chainVec[i] + 4;

            do
            {
                int target = chainVec[chainLink];
                if (target >= 0)
                {
                    this.markFrom(target, bitVector);
                    chainVec[chainLink] = linksVector[target];
                    linksVector[target] = chainLink | 0x60000000;
                }
            } while (++chainLink < i);
        }

        int[] ordVec = this.order;
        boolean foundConnectedLiteral;
        // Repeats until a pass marks nothing new, because marking from a sentinel cell can mark
        // further order entries whose preceding cell then needs the same step.
        do
        {
            foundConnectedLiteral = false;

            for (int i = 0; i < this.orderLength; ++i)
            {
                int litIndex = ordVec[i];
                if ((bitVector[litIndex >> 5] & 1 << (litIndex & 0x1F)) != 0 && linksVector[litIndex - 1] == this.sentinel && (bitVector[litIndex - 1 >> 5] & 1 << (litIndex - 1 & 0x1F)) == 0)
                {
                    foundConnectedLiteral = true;
                    this.markFrom(litIndex - 1, bitVector);
                }
            }
        } while (foundConnectedLiteral);

        // Dead entries become 0 for compactOrder to drop; live ones are threaded with the
        // 0x40000000 tag so relink writes their new cell index.
        for (int i = 0; i < this.orderLength; ++i)
        {
            chainLink = ordVec[i];
            if ((bitVector[chainLink >> 5] & 1 << (chainLink & 0x1F)) == 0)
            {
                ordVec[i] = 0;
            }
            else
            {
                ordVec[i] = linksVector[chainLink];
                linksVector[chainLink] = i | 0x40000000;
            }
        }

        // chainLink only moves down across entries. Each entry's cell index is lowered to the
        // nearest marked cell, stopping at 256, and threaded so relink turns it into a new
        // address.
        chainLink = this.maxIndex;
        for (int i = this.chainHead; i > 0; i = chainVec[i])
        {
            int chainValue = chainVec[i + 1];
            if (chainValue < chainLink)
            {
                chainLink = chainValue;
            }

            while ((bitVector[chainLink >> 5] & 1 << (chainLink & 0x1F)) == 0 && chainLink > 256)
            {
                --chainLink;
            }

            chainVec[i + 1] = linksVector[chainLink];
            linksVector[chainLink] = i + 1 | 0x60000000;
        }

    }

    /**
     * Marks each literal named by a tagged ref in the roots below rootCount, the heap cells 256 to
     * maxIndex and every chain slot. Refs tagged 2 hold an integer inline, as writeRef prints
     * them, and name no literal.
     */
    private void markLiterals(int rootCount)
    {
        int[] linksVector = this.links;
        if (rootCount <= 0)
        {
            rootCount = 256;
        }

        int i;
        int chainLink;
        for (i = 0; i < rootCount; ++i)
        {
            chainLink = linksVector[i];
            if (chainLink < 0 && (chainLink & 3) != 2)
            {
                this.owner.literals[~(chainLink >> 2)].mark();
            }
        }

        for (i = 256; i <= this.maxIndex; ++i)
        {
            chainLink = linksVector[i];
            if (chainLink < 0 && (chainLink & 3) != 2)
            {
                this.owner.literals[~(chainLink >> 2)].mark();
            }
        }

        int[] chainVec = this.chains;

        for (i = this.chainHead; i > 0; i = chainVec[i])
        {
            int slot = chainVec[i] + 4;

            do
            {
                chainLink = chainVec[slot++];
                if (chainLink < 0 && (chainLink & 3) != 2)
                {
                    this.owner.literals[~(chainLink >> 2)].mark();
                }
            } while (slot < i);
        }

    }

    int getMaxIndex()
    {
        return this.maxIndex;
    }

    /**
     * Marks from each of the 1000 held cells, clearing its bit first as the main pop does. It uses
     * a fresh stack, so the full one is only read, and a flush inside this one can nest further.
     */
    private void flushStack(int[] bitVector, int[] stack)
    {
        int[] temp_stack = new int[1000];

        for (int i = 0; i < stack.length; ++i)
        {
            int index = stack[i];
            bitVector[index >> 5] &= (-1 ^ 1 << (index & 0x1F));
            this.markFrom(index, bitVector, temp_stack);
        }

    }

    private boolean isMarked(int index, int[] bitVector)
    {
        return (bitVector[index >> 5] & 1 << (index & 0x1F)) != 0;
    }

    /**
     * markLiterals must precede sweep, or live literals would be freed.
     */
    void collect(int rootCount)
    {
        this.markLiterals(rootCount);
        this.removedCount = this.owner.sweep();
    }

    /**
     * For each chain entry from chainHead on, entries between its order limit and the previous
     * stopping point are scanned from the top. Nonzero entries no higher than the entry's cell
     * index are copied downward from the top end, and the limit becomes where the kept block
     * begins. Example: orderLength 10 and one entry with limit 4: entries 9 to 4 are scanned,
     * three kept ones land at 9, 8 and 7, and the limit becomes 7. The block then moves to 0 to 2,
     * with orderLength 3 and limit 0.
     */
    private void compactOrder()
    {
        int[] chainVec = this.chains;
        int[] ordVec = this.order;
        int orderIndex = this.orderLength;
        int orderOffset = this.orderLength;

        for (int entry = this.chainHead; entry > 0; entry = chainVec[entry])
        {
            int firstLitIndex = chainVec[entry + 1];
            int orderLimit = chainVec[entry + 2];

            while (orderIndex > orderLimit)
            {
                --orderIndex;
                int litLink = ordVec[orderIndex];
                if (litLink <= firstLitIndex && litLink != 0)
                {
                    ordVec[--orderOffset] = litLink;
                }
            }

            chainVec[entry + 2] = orderOffset;
        }

        if (orderOffset != 0)
        {
            this.orderLength -= orderOffset;
            System.arraycopy(ordVec, orderOffset, ordVec, 0, this.orderLength);
            int j = this.chainHead;

            while (j > 0)
            {
                chainVec[j + 2] -= orderOffset;
                j = chainVec[j];
            }

        }
    }

    /**
     * Follows the chain from from, marking each cell, and returns the first cell holding a tag-0
     * literal ref, left marked, for markFrom to revisit as a structure. Returns 0 when the chain
     * meets a marked cell or another negative ref. The sentinel step is the same as in markFrom.
     */
    private int markUntilLiteral(int from, int[] bitVector)
    {
        int[] linksVector = this.links;

        for (;;)
        {
            while ((bitVector[from >> 5] & 1 << (from & 0x1F)) == 0)
            {
                bitVector[from >> 5] |= 1 << (from & 0x1F);
                int link = linksVector[from];
                if (linksVector[from - 1] == this.sentinel && link == from && !this.isMarked(from - 1, bitVector))
                {
                    bitVector[from >> 5] &= (-1 ^ 1 << (from & 0x1F));
                    --from;
                }
                else
                {
                    if (link < 0 && (link & 3) == 0)
                    {
                        return from;
                    }

                    if (link < 0)
                    {
                        break;
                    }

                    from = link;
                }
            }

            return 0;
        }
    }
}
