package com.cyvilin.minerva;

import java.util.Hashtable;

/**
 * Clause lists keyed by a constant argument code.
 */
class IntHashTable
{
    private Hashtable table;

    IntHashTable(int capacity)
    {
        this.table = new Hashtable(capacity);
    }

    /**
     * Returns the list for the key, creating an empty one when there is none.
     */
    ClauseList put(int key)
    {
        Integer k = Integer.valueOf(key);
        ClauseList list = (ClauseList)this.table.get(k);
        if (list == null)
        {
            list = new ClauseList(0, null);
            this.table.put(k, list);
        }
        return list;
    }

    ClauseList find(int key)
    {
        return (ClauseList)this.table.get(Integer.valueOf(key));
    }

    void remove(int key)
    {
        this.table.remove(Integer.valueOf(key));
    }
}
