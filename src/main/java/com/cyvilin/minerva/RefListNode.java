/*
 * Node of a doubly linked list that holds a reference-counted target, with indices rising along
 * the list. linkAfter appends after the tail and linkBefore prepends before the head; both
 * renumber from 0 when an index nears ±0x3fffffff. The node retains its target once and keeps its
 * own count, starting at 1. The target is released only after that count reaches zero and the node
 * has been detached.
 */
package com.cyvilin.minerva;

class RefListNode {
    RefListNode(RefCounted r, boolean fact) {
        target = r;
        target.retain();
        isFact = fact;
        isDetached = false;
        next = null;
        prev = null;
        refCount = 1;
        idx = 0;
    }
    int getIndex() { return idx; }
    boolean isFact() { return isFact; }
    boolean isDetached() { return isDetached; }
    RefListNode getPrev() { return prev; }
    /**
     * Sets only node.next, so node must be the tail; after a node with index 5, this node gets 6.
     */
    RefListNode linkAfter(RefListNode head, RefListNode node) {
        prev = node;
        next = null;
        node.next = this;
        idx = node.idx + 1;
        if(idx >= 0x3fffffff)
            renumber(head);
        return this;
    }
    void unlink() {
        if(prev != null) prev.next = next;
        if(next != null) next.prev = prev;
        clearLinks();
    }
    void release() {
        if(--refCount == 0 && isDetached && target != null) {
            target.release();
            target = null;
        }
    }
    private void renumber(RefListNode node) {
        for(int i = 0; node != null; i++) {
            node.idx = i;
            node = node.next;
        }
    }

    RefListNode linkBefore(RefListNode node) {
        prev = null;
        next = node;
        node.prev = this;
        idx = node.idx - 1;
        if(idx <= -0x3fffffff)
            renumber(this);
        return this;
    }
    int lookup(int argIndex) {
        // The target must be an IntArrayKey; a fact uses slot 0 and a rule slot 1.
        return ((IntArrayKey)target).lookupSlot(isFact? 0: 1, argIndex);
    }
    RefCounted getTarget() { return target; }
    void retain() { ++refCount; }
    RefListNode getNext() { return next; }
    /**
     * Detaching also drops the count the list held, through release.
     */
    void clearLinks() {
        prev = next = null;
        isDetached = true;
        idx = 0;
        release();
    }
    private RefCounted target;
    private boolean isFact;
    private boolean isDetached;
    private RefListNode prev;
    private RefListNode next;
    private int refCount;
    private int idx;
}
