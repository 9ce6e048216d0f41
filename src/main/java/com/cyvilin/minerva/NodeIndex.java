/*
 * Keeps a lookup for one argument over a linked list of RefListNodes. find or getItems builds it
 * lazily from the whole list, and insert and remove keep it in step afterwards. lookup gives each
 * node's key: non-negative means a variable argument, negative a constant. The count of
 * variable-key nodes is kept even before the index exists, so buildIndex can size the items array
 * from it.
 */
package com.cyvilin.minerva;

/**
 * Index on one argument: items with a variable key are kept in an array, items with a
 * constant key in a hash table of ClauseLists.
 */
class NodeIndex
{
    private IntHashTable table = null; // hash table for constant arg
    private RefListNode[] items = null; // items which have variable arg
    /**
     * Number of variable-key nodes, which must equal the number in the list buildIndex walks.
     */
    private int count = 0;
    private int keyIndex;
    /**
     * Shared empty array, so an index with no variable entries reads as built rather than null.
     */
    private static RefListNode[] EMPTY = new RefListNode[0];

    NodeIndex(int keyIndex)
    {
        this.keyIndex = keyIndex;
    }

    /**
     * Insert item at beginning or end of bucket
     */
    void insert(boolean addAtFront, RefListNode item)
    {
        // Before the index is built only count changes, and the node is picked up later when
        // buildIndex walks the list.
        int key = item.lookup(this.keyIndex);
        RefListNode[] temp;
        if (key >= 0)
        {
            // variable entry, insert in this table
            this.count++;
            if (this.items != null)
            {
                // if we have it cache it also
                temp = new RefListNode[this.count];
                // Each insert makes a new array one longer, with the node first or last as
                // addAtFront asks.
                if (addAtFront)
                {
                    System.arraycopy(this.items, 0, temp, 1, this.items.length);
                    temp[0] = item;
                }
                else
                {
                    System.arraycopy(this.items, 0, temp, 0, this.items.length);
                    temp[this.items.length] = item;
                }

                this.items = temp;
            }
        }
        else
        {
            // constant entry, delegate
            if (this.table != null)
            {
                this.table.put(key).addClause(addAtFront, item);
            }
        }

    }

    /**
     * Sizes the hash table at twice the constant-key count: capacity 10 with 3 variable nodes
     * gives 14. The first pass fills items and creates a bucket for each constant key; the second
     * appends constant-key nodes in list order.
     */
    private void buildIndex(RefListNode firstNode, int capacity)
    {
        this.table = new IntHashTable((capacity - this.count) * 2);
        if (this.count != 0)
        {
            this.items = new RefListNode[this.count];
        }
        else
        {
            this.items = EMPTY;
        }

        int position = 0;

        for (RefListNode current = firstNode; current != null; current = current.getNext())
        {
            int key = current.lookup(this.keyIndex);
            if (key >= 0)
            {
                this.items[position++] = current;
            }
            else
            {
                this.table.put(key).markUsed();
            }
        }

        for (RefListNode current = firstNode; current != null; current = current.getNext())
        {
            int key = current.lookup(this.keyIndex);
            if (key < 0)
            {
                this.table.put(key).appendClause(current);
            }
        }

    }

    /**
     * Builds the index on first use, then returns the bucket for key; firstNode and capacity are
     * read only then.
     */
    ClauseList find(int key, RefListNode firstNode, int capacity)
    {
        if (this.table == null)
        {
            this.buildIndex(firstNode, capacity);
        }

        return this.table.find(key);
    }

    boolean hasFewerThan(int limit)
    {
        return this.count >= limit ? false : true;
    }

    /**
     * Drops the index and count, so the next find or getItems rebuilds from the list it is given.
     */
    void clear()
    {
        this.table = null;
        this.items = null;
        this.count = 0;
    }

    RefListNode[] getItems(RefListNode firstNode, int capacity)
    {
        if (this.items == null)
        {
            this.buildIndex(firstNode, capacity);
        }

        return this.items;
    }

    /**
     * Rebuilds items without the node, and an empty result becomes EMPTY. A constant bucket left
     * with no clauses is removed from the table.
     */
    void remove(RefListNode item)
    {
        int key = item.lookup(this.keyIndex);
        if (key >= 0)
        {
            this.count--;
            if (this.items != null)
            {
                if (this.count == 0)
                {
                    this.items = EMPTY;
                }
                else
                {
                    RefListNode[] temp = new RefListNode[this.count];
                    int index = 0;

                    for (int j = 0; j < this.items.length; ++j)
                    {
                        if (this.items[j] != item)
                        {
                            temp[index++] = this.items[j];
                        }
                    }

                    this.items = temp;
                }
            }
        }
        else if (this.table != null)
        {
            ClauseList list = this.table.find(key);
            if (list != null)
            {
                list.removeClause(item);
                if (list.getClauses() == null)
                {
                    this.table.remove(key);
                }
            }
        }

    }
}
