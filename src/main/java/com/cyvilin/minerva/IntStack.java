/*
 * Grows an int array on demand and supports push, indexed reads, linear search and clearing.
 */
package com.cyvilin.minerva;

/**
 * A resizable array of ints.  {@link #get} returns -6 for an 
 * index outside the filled range.
 */

final class IntStack {
    private int size = 0;
    private int[] stack = null;

    /**
     * Only the count is reset; the array is kept for reuse.
     */
    void reset() {
        size = 0;
    }

    int get(int index) {
        if(index >= 0 && index < size) {
            return stack[index];
        }
        return -6;
    }

    /**
     * Scans from the start and returns the lowest matching index, or -1.
     */
    int indexOf(int val) {
        for(int i = 0; i < size; ++i) {
            if(stack[i] == val) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The array is first allocated with 100 slots and doubled when full, so the 101st push grows
     * it to 200; the pushed value is returned.
     */
    int push(int val) {
        if(stack == null) {
            stack = new int[100];
        } else if(size >= stack.length) {
            int[] grown = new int[stack.length*2];
            for(int i = 0; i < stack.length; ++i) {
                grown[i] = stack[i];
            }
            stack = grown;
        }
        stack[size++] = val;
        return val;
    }
}
