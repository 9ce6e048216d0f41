/*
 * Selects the clauses of one predicate that can match a query and stages them in machine cells for
 * the goal it returns. Clauses live in a doubly linked list (first, last, count) and in one
 * NodeIndex per argument position; add, remove and clear update these and drop cachedGroup, which
 * createGroup rebuilds lazily. emitCall and emitClauses unify directly with a lone candidate;
 * several candidates, and every non-null set in emitClausesToRemove, go to a dynamic goal as a
 * RefArray with its length.
 */
package com.cyvilin.minerva;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

class MethodResolver {
    private static PrintWriter errorWriter =
	new PrintWriter(new OutputStreamWriter(System.err));
    /**
     * Shared zero-length result for empty sets, so intersect and findCandidates need not allocate
     * one.
     */
    private static RefListNode[] EMPTY = new RefListNode[0];

    private NodeIndex[] argIndexes;

    /**
     * All clauses in list order as a RefArray, or null after any add, remove or clear until
     * createGroup rebuilds it.
     */
    private RefArray cachedGroup;
    private RefListNode first = null;
    private RefListNode last = null;
    private int count;

    Literal emitClausesToRemove(AbstractMachine machine) throws MinervaSystemError {
	if (first == null)
	    return machine.failGoal;
	else {
	    RefListNode[] rs = findCandidates(machine, machine.derefCell(0));
	    if (rs == null)
		return machine.failGoal;
	    else {
		RefArray ra;
		// A candidate set as long as count holds every clause, so the cached group can stand in
		// for it; a narrowed set gets its own RefArray.
		if (cachedGroup == null || rs.length != count)
		    ra = new RefArray(this, rs);
		else ra = cachedGroup;
		// Cell 2 is copied to cell 4 before it is overwritten with the candidate count, so its
		// value survives for the retract goal.
		machine.copyCell(2, 4);
		machine.setCell(2, machine.fromLong(rs.length));
		machine.setCell(3, machine.encodeGeneric(ra));
		return machine.dynretractGoal;
	    }
	}
    }
    
    Literal emitCall(AbstractMachine machine) throws MinervaSystemError {
	if (first == last) {
	    if (first == null) {
		return machine.failGoal;
	    }
	    else {
		return emitSingle(machine, first);
	    }
	}
	else {
	    RefListNode[] rs = findCandidates(machine, machine.derefCell(0));
	    if (rs == null || rs.length == 0) {
		return machine.failGoal;
	    }
	    else if (rs.length == 1) {
		return emitSingle(machine, rs[0]);
	    }
	    else {
		RefArray ra;
		if (cachedGroup == null || rs.length != count)
		    ra = new RefArray(this, rs);
		else ra = cachedGroup;
		machine.copyCell(1, 3);
		machine.setCell(1, machine.fromLong(rs.length));
		machine.setCell(2, machine.encodeGeneric(ra));
		return machine.dyncallGoal;
	    }
	}
    }

    /**
     * Merges two arrays sorted by getIndex into one ascending array: for a = [1,4] and b = [2,3]
     * it takes 1 from a, then 2 and 3 from b, and the tail loop copies 4.
     */
    private RefListNode[] mergeSorted(RefListNode[] a, RefListNode[] b) {
	RefListNode[] rs = new RefListNode[a.length+b.length];
	int pos = 0;
	int off = 0;
	int ia = 0;
	outer_loop:
	while (off < b.length) {
	    while (ia < a.length && a[ia].getIndex() < b[off].getIndex()) {
		rs[pos++] = a[ia];
		ia++;
	    }
	    if (ia < a.length) {
		while (off < b.length && b[off].getIndex() < a[ia].getIndex()) {
		    rs[pos++] = b[off];
		    off++;
		}
	    }
	    else {
		while (off < b.length) {
		    rs[pos++] = b[off++];
		}
		break outer_loop;
	    }
	}
	if (ia < a.length) {
	    while (ia < a.length) {
		rs[pos++] = a[ia++];
	    }
	}
	return rs;
    }
    
    /**
     * For a fact the stored term goes to cell 1 with trueCode as body in cell 3; for a rule its
     * arguments 0 and 1 go to cells 1 and 3. Cell 2 is copied to 4 before cell 1 is copied to 2,
     * or the old cell 2 would be lost.
     */
    Literal emitSingleAccess(AbstractMachine machine, RefListNode ref)
	throws MinervaSystemError
    {
	if (ref.isFact()) {
	    machine.copyCell(2, 4);
	    machine.copyCell(1, 2);
	    machine.setCell(1, machine.encodeObject(ref.getTarget()));
	    machine.setCell(3, machine.trueCode);
	}
	else {
	    machine.copyCell(2, 4);
	    machine.copyCell(1, 2);
	    int cell = machine.encodeObject(ref.getTarget());
	    machine.setCell(1, machine.getArgRef(0, cell));
	    machine.setCell(3, machine.getArgRef(1, cell));
	}
	return machine.unify5Goal;
    }

    Literal emitAll(AbstractMachine machine) throws MinervaSystemError {
	if (first == null) {
	    return machine.failGoal;
	}
	else {
	    if (cachedGroup == null) {
		cachedGroup = createGroup();
	    }
	    // Cell 0 receives the clause count, and cell 3 is saved to cell 4 before the group
	    // replaces it.
	    machine.setCell(0, machine.fromLong(count));
	    machine.copyCell(3, 4);
	    machine.setCell(3, machine.encodeGeneric(cachedGroup));
	    return machine.unify5Goal;
	}
    }

    MethodResolver(int size) {
	cachedGroup = null;
	count = 0;
	argIndexes = new NodeIndex[size];
	for (int i = 0; i < size; i++) {
	    argIndexes[i] = new NodeIndex(i);
	}
    }
    
    /**
     * For a fact the stored term goes to cell 1 against the query moved to cell 2; for a rule cell
     * 1 gets the stored argument 0 and cell 2 a call term of argument 1 and the old cell 1, which
     * is read first because setCell then overwrites it.
     */
    private Literal emitSingle(AbstractMachine machine, RefListNode ref)
	throws MinervaSystemError
    {
	if (ref.isFact()) {
	    machine.copyCell(1, 2);
	    machine.setCell(1, machine.encodeObject(ref.getTarget()));
	    return machine.unify3Goal;
	}
	else {
	    int arg = machine.derefCell(1);
	    int stencil = machine.encodeObject(ref.getTarget());
	    machine.setCell(1, machine.getArgRef(0, stencil));
	    machine.setCell(2, machine.allocNamed("call",
					machine.getArgRef(1, stencil),
					arg));
	    return machine.unify3Goal;
	}
    }
    
    private RefListNode[] copyPrefix(RefListNode[] rs, int count) {
	RefListNode[] r = new RefListNode[count];
	System.arraycopy(rs, 0, r, 0, count);
	return r;
    }

    /**
     * A null curSet means nothing has narrowed yet. When b1 and b2 together are as many as count
     * (count 5, b1 of 2, b2 of 3) this argument excludes nothing and curSet is kept as it is.
     */
    private RefListNode[] combine(RefListNode[] curSet,
				  RefListNode[] b1,
				  RefListNode[] b2)
    {
	if (b1.length+b2.length == count)
	    return curSet;
	else if (curSet == null)
	    return mergeSorted(b1, b2);
	else if (b2.length == 0)
	    return intersect(curSet, b1);
	else if (b1.length == 0)
	    return intersect(curSet, b2);
	else return intersect(curSet, mergeSorted(b1, b2));
    }

    void clear() {
	if (last != null) {
	    for (RefListNode cur = first;
		 cur != null;
		 cur = cur.getNext())
	    {
		cur.clearLinks();
	    }
	}
	cachedGroup = null;
	count = 0;
	first = null;
	last = null;
	for (int i = 0; i < argIndexes.length; i++) {
	    argIndexes[i].clear();
	}
    }
	
    /**
     * The isDetached check stops count and the indexes from being changed twice for one node; the
     * neighbours for first and last are read before unlink.
     */
    void remove(RefListNode ref) {
	cachedGroup = null;
	if (!ref.isDetached()) {
	    if (ref == first)
		first = ref.getNext();
	    if (ref == last)
		last = ref.getPrev();
	    ref.unlink();
	    for (int i = 0; i < argIndexes.length; i++) {
		argIndexes[i].remove(ref);
	    }
	    count--;
	}
    }

    /**
     * Walks exactly count nodes from first, so count must equal the list length.
     */
    private RefArray createGroup() {
	RefListNode[] rs = new RefListNode[count];
	RefListNode node = first;
	for (int i = 0; i < count; i++) {
	    rs[i] = node;
	    node = node.getNext();
	}
	return new RefArray(this, rs);
    }

    Literal emitClauses(AbstractMachine machine) throws MinervaSystemError {
	if (first == last) {
	    if (first == null) {
		return machine.failGoal;
	    }
	    else {
		return emitSingleAccess(machine, first);
	    }
	}
	else {
	    RefListNode[] rs = findCandidates(machine, machine.derefCell(0));
	    if (rs == null || rs.length == 0) {
		return machine.failGoal;
	    }
	    else if (rs.length == 1) {
		return emitSingleAccess(machine, rs[0]);
	    }
	    else {
		RefArray ra;
		if (cachedGroup == null || rs.length != count)
		    ra = new RefArray(this, rs);
		else ra = cachedGroup;
		machine.copyCell(2, 4);
		machine.setCell(2, machine.fromLong(rs.length));
		machine.setCell(3, machine.encodeGeneric(ra));
		return machine.dynclauseGoal;
	    }
	}
    }

    /**
     * Narrows by each bound argument whose index hasFewerThan(count). Returns null once some position
     * leaves no candidate, and returns early as soon as one clause remains. Returns all clauses in
     * list order when nothing narrows.
     */
    private RefListNode[] findCandidates(AbstractMachine machine, int query) {
	RefListNode[] curSet = null;
	ClauseList clauses;
	RefListNode[] b1;
	RefListNode[] b2;
	for (int i = 0; i < argIndexes.length; i++) {
	    if (argIndexes[i].hasFewerThan(count)) {
		int arg = machine.getArgRef(i, query);
		if (!machine.isVar(arg)) {
		    clauses = argIndexes[i].find(machine.getPlainRef(arg),
					    first, count);
		    b1 = EMPTY;
		    // b1 holds the clauses found for this argument's key and b2 the items getItems returns
		    // for the position; their union is this argument's candidate set.
		    b2 = argIndexes[i].getItems(first, count);
		    if (clauses != null) {
			b1 = clauses.getClauses();
		    }
		    if (b1.length != 0 || b2.length != 0) {
			curSet = combine(curSet, b1, b2);
			if (curSet != null) {
			    if (curSet.length > 1) {
				continue;
			    }
			    else if (curSet.length == 0) {
				return null;
			    }
			    else return curSet;
			}
			else continue;
		    }
		    else return null;
		}
	    }
	}
	if (curSet != null) {
	    return curSet;
	}
	else {
	    if (cachedGroup == null) {
		cachedGroup = createGroup();
	    }
	    return cachedGroup.items();
	}
    }

    private int min(int x, int y) {
	if (x < y) return x;
	else return y;
    }

    /**
     * Each node is also inserted into every argument index with the same atHead choice; the first
     * node becomes both first and last.
     */
    void add(boolean atHead, RefCounted ref, boolean fact) {
	cachedGroup = null;
	RefListNode node = new RefListNode(ref, fact);
	if (count == 0) {
	    last = node;
	    first = node;
	    count = 1;
	}
	else {
	    count++;
	    if (atHead) {
		first = node.linkBefore(first);
	    }
	    else {
		last = node.linkAfter(first, last);
	    }
	}
	for (int i = 0; i < argIndexes.length; i++) {
	    argIndexes[i].insert(atHead, node);
	}
    }

    /**
     * Both inputs are sorted by getIndex; rs is sized to the shorter one and trimmed by
     * copyPrefix. For [1,3,5] and [3,4,5] the walk skips 1, keeps 3, skips 4, keeps 5 and returns
     * [3,5].
     */
    private RefListNode[] intersect(RefListNode[] b1, RefListNode[] b2) {
	if (b1.length > 0 && b2.length > 0) {
	    int index1 = b1[0].getIndex();
	    int index2 = b2[0].getIndex();
	    int i1 = 0;
	    int i2 = 0;
	    // This local count shadows the field and counts matches only.
	    int count = 0;
	    RefListNode[] rs = new RefListNode[min(b1.length, b2.length)];
	    main_loop:
	    while (true) {
		if (index1 == index2) {
		    rs[count++] = b1[i1++];
		    if (i1 >= b1.length) break main_loop;
		    i2++;
		    if (i2 >= b2.length) break main_loop;
		    index1 = b1[i1].getIndex();
		    index2 = b2[i2].getIndex();
		}
		else {
		    while (index1 < index2) {
			i1++;
			if (i1 >= b1.length) break main_loop;
			index1 = b1[i1].getIndex();
		    }
		    while (index2 < index1) {
			i2++;
			if (i2 >= b2.length) break main_loop;
			index2 = b2[i2].getIndex();
		    }
		}
	    }
	    return copyPrefix(rs, count);
	}
	else return EMPTY;
    }
}
