/*
 * Keeps Prolog-style terms as int codes in one growable int array, `stack`. Negative codes are
 * constants or functors, tagged by their low two bits: 0 for a functor, 1 for a boxed numeric
 * literal, 2 for an inline small integer, and 3 for an atom. Non-negative codes are cell indices,
 * and a cell that holds its own index is an unbound variable. A compound puts its functor code in
 * its first cell and its arguments in the cells after it. Allocation bumps `stackTop` through
 * `ensureCapacity`, which may replace the array. `extractTerm` copies a term out as a relocatable
 * `IntArrayKey`, `encodeObject` loads one back, and the remaining methods convert terms to and
 * from Java values and text.
 */
package com.cyvilin.minerva;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;

abstract class TermMachine extends Literals
{
	/**
	 * Index of the highest allocated cell; every allocator places its first new cell at stackTop +
	 * 1.
	 */
	protected int stackTop;
	/**
	 * Used only to size the first array; any resize and collect() set it to zero.
	 */
	protected int stackSize = 98976;

	/**
	 * Can be replaced by ensureCapacity or ensureReserve, so code that allocates must use the
	 * returned array or read this field again.
	 */
	protected int[] stack;

	/** Functor call/2. */
	protected Literal callFunctor;
	/** Functor true/1. */
	protected Literal trueGoal;
	/** Functor fail/1. */
	protected Literal failGoal;
	/** Functor =/3. */
	protected Literal unify3Goal;
	/** Functor =/5. */
	protected Literal unify5Goal;
	/** Functor =/7. */
	protected Literal unify7Goal;
	/** Functor system__dyncall/4. */
	protected Literal dyncallGoal;
	/** Functor system__dynretract/5. */
	protected Literal dynretractGoal;
	/** Functor system__dynclause/5. */
	protected Literal dynclauseGoal;

	/**
	 * Compared by identity in toObjectOfClass to yield Boolean values and Java null.
	 */
	private Literal trueAtom;
	private Literal falseAtom;
	private Literal nullAtom;

	/**
	 * Ready-made codes for the empty list, the atoms true and null, and the '.'/2 list functor, so
	 * the hot paths need no lookup.
	 */
	protected int nilCode;
	protected int trueCode;
	protected int nullCode;
	protected int listCode;

	/**
	 * The same object as String.class; toObjectOfClass compares target types to it by identity.
	 */
	private Class stringClass = "".getClass();

	TermMachine()
	{
		// The 1024 extra cells sit beyond stackSize, giving an initial length of 99,000 cells.
		stack = new int[stackSize + 1024];

		Symbol nil = AtomLiteral.fromText(this, "[]");
		Procedure dotFunc = Procedure.intern(this, ".", 2);

		callFunctor = Procedure.intern(this, "call", 2);
		trueGoal = Procedure.intern(this, "true", 1);
		failGoal = Procedure.intern(this, "fail", 1);
		unify3Goal = Procedure.intern(this, "=", 3);
		unify5Goal = Procedure.intern(this, "=", 5);
		unify7Goal = Procedure.intern(this, "=", 7);
		dyncallGoal = Procedure.intern(this, "system__dyncall", 4);
		dynclauseGoal = Procedure.intern(this, "system__dynclause", 5);
		dynretractGoal = Procedure.intern(this, "system__dynretract", 5);

		trueAtom = AtomLiteral.fromText(this, "true");
		falseAtom = AtomLiteral.fromText(this, "false");
		nullAtom = AtomLiteral.fromText(this, "null");

		// Every literal that this machine keeps in a field, or whose code it caches below, gets a
		// retain() call here.
		nullAtom.retain();
		nil.retain();
		dotFunc.retain();
		callFunctor.retain();
		trueGoal.retain();
		failGoal.retain();
		unify3Goal.retain();
		unify5Goal.retain();
		unify7Goal.retain();
		dyncallGoal.retain();
		dynclauseGoal.retain();
		dynretractGoal.retain();
		trueAtom.retain();
		falseAtom.retain();

		// Functor and atom codes differ in where the complement is applied. With order 5, the
		// functor code is (~5) << 2 = -24, whose low bits are 00. The atom code is ~(5 << 2) =
		// -21, whose low bits are 11. Both decode back through ~(code >> 2) to 5.
		listCode = ~dotFunc.order << 2;
		nilCode = ~(nil.order << 2);
		nullCode = ~(nullAtom.order << 2);
		trueCode = ~(trueAtom.order << 2);
	}

	/**
	 * Encodes a literal, a stored term or any other Java object
	 * as an integer term code.
	 */
	final int encodeObject(Object t) throws MinervaSystemError
	{
		// A Symbol becomes a tag-3 atom code and a numeric literal becomes a tag-1 code. Other
		// Literal subtypes fall through to the later branches.
		if (t instanceof Literal) {
			if (t instanceof Symbol)
				return ~(((Symbol) t).order << 2);
			else if (t instanceof NumericLiteralParser)
				return (~((NumericLiteralParser) t).order << 2) + 1;
		}

		// Loads a stored term onto the top of the stack. Stored non-negative codes are offsets
		// from the first cell, as extractTerm writes them, so adding the base r turns them back
		// into absolute indices.
		if (t instanceof IntArrayKey) {
			int[] a = ((IntArrayKey) t).codes;
			int[] s = ensureCapacity(stackTop + a.length);
			int r = stackTop + 1;
			System.arraycopy(a, 0, s, r, a.length);

			for (int i = 0; i < a.length; i++) {
				// Negative codes are constants or functors and are copied unchanged.
				if (s[r + i] >= 0) {
					s[r + i] += r;
				}
			}

			stackTop += a.length;
			return r;
		} else {
			return Symbol.codeForObject(this, t);
		}
	}

	int encodeGeneric(Object value)
	{
		// Java null maps to the atom null; toObjectOfClass maps that atom back to null.
		if (value == null)
			return nullCode;
		return Symbol.codeForObject(this, value);
	}

	int encodeBoolean(boolean value)
	{
		return Symbol.hash(this, value ? "true" : "false");
	}

	/** Unchecked. */
	final int allocNamed(String name, int arg0)
		throws MinervaSystemError
	{
		// allocStructure only writes the functor cell, so each allocNamed variant must fill every
		// argument cell itself.
		int r = allocStructure(name, 1);
		stack[r + 1] = arg0;
		return r;
	}

	/** Unchecked, 3 integers. */
	final int allocNamed(String name, int arg0, int arg1)
		throws MinervaSystemError
	{
		int r = allocStructure(name, 2);
		stack[r + 1] = arg0;
		stack[r + 2] = arg1;
		return r;
	}

	/** Unchecked. */
	final int allocNamed(String name, int arg0, int arg1, int arg2)
		throws MinervaSystemError
	{
		int r = allocStructure(name, 3);
		stack[r + 1] = arg0;
		stack[r + 2] = arg1;
		stack[r + 3] = arg2;
		return r;
	}

	/** Unchecked. */
	final int allocNamed(String name, int arg0, int arg1, int arg2, int arg3)
		throws MinervaSystemError
	{
		int r = allocStructure(name, 4);
		stack[r + 1] = arg0;
		stack[r + 2] = arg1;
		stack[r + 3] = arg2;
		stack[r + 4] = arg3;
		return r;
	}

	/** Unchecked. */
	final int allocNamed(String name, int[] args)
		throws MinervaSystemError
	{
		// With no arguments, the name becomes a plain atom instead of a zero-arity structure.
		if (args == null || args.length == 0)
			return encodeAtom(name);

		int r = allocStructure(name, args.length);

		for (int i = 0; i < args.length; i++)
			stack[r + i + 1] = args[i];

		return r;
	}

	/** Unchecked. */
	final int allocStructure(Literal functor)
		throws MinervaSystemError
	{
		int cell = stackTop + 1;
		// Reserves the functor cell plus one cell per argument. The argument cells keep whatever
		// they held before and must be written by the caller.
		stackTop += functor.getArity() + 1;
		int[] stack = ensureCapacity(stackTop);

		stack[cell] = ~functor.order << 2;
		return cell;
	}

	/** Unchecked. */
	final int allocStructure(String name, int arity)
		throws MinervaSystemError
	{
		int cell = stackTop + 1;
		stackTop += arity + 1;
		int[] stack = ensureCapacity(stackTop);

		// Procedure.keyOf supplies the functor code for name/arity, so no Literal is needed up
		// front.
		stack[cell] = Procedure.keyOf(this, name, arity);
		return cell;
	}

	abstract void reportFatal(String message);

	final int[] ensureCapacity(int cells)
		throws MinervaSystemError
	{
		// Keeps 256 spare cells past the request, so small writes just above stackTop stay inside
		// the array.
		cells += 256;

		if (cells <= stack.length)
			return stack;

		// Grows by at least 25,000 cells. With a length of 100,000 and a request of 99,800, the
		// request becomes 100,056, which is past the end, so the new length is 125,000.
		if (cells < stack.length + 25000)
			cells = stack.length + 25000;

		int[] newstack = copyArray(stack, cells);

		if (newstack != null)  {
			logMessage("resize global stack: " + newstack.length);
			stackSize = 0;
			return (stack = newstack);
		} else {
			// Reports first, then throws stack_overflow so the caller unwinds.
			reportFatal("resize stack: out-of-memory");
			throw new MinervaSystemError("stack_overflow");
		}
	}

	/** Grows the stack so that a reserve of free cells stays beyond the requested size. */
	final int[] ensureReserve(int cells)
		throws MinervaSystemError
	{
		cells += 256;

		// The reserve is half the current length, held between 25,000 and 500,000. With a length
		// of 100,000 and a request of 60,000, the reserve is 50,000 and the new length is 60,256 +
		// 50,000 = 110,256.
		int reserve = stack.length / 2;

		if (reserve < 25000)
			reserve = 25000;
		else if (reserve > 500000)
			reserve = 500000;

		if (cells + reserve <= stack.length)
			return stack;

		int[] newstack = copyArray(stack, cells + reserve);

		if (newstack != null)  {
			logMessage("reorganize global stack: " + newstack.length);
			stackSize = 0;
			return (stack = newstack);
		} else {
			reportFatal("reorganize stack: out-of-memory");
			throw new MinervaSystemError("stack_overflow");
		}
	}

	abstract void logMessage(String message);

	/** Unchecked. */
	static final int[] copyArray(int[] s, int size)
	{
		int[] t = new int[size];
		if (t != null) {
			// Copies only as many cells as both arrays hold, so a smaller size truncates the
			// stack.
			if (size > s.length)
				size = s.length;
			System.arraycopy(s, 0, t, 0, size);
		}
		return t;
	}

	/**
	 * Unchecked.
	 * Copies the term at cell to dest, storing references relative to limit.
	 */
	protected final void compactCell(int cell, int limit, int dest)
		throws MinervaSystemError
	{
		// Called with limit equal to the first cell of the copy area. Every non-negative code
		// written into that area is an offset from limit. Each original compound or variable that
		// gets copied is overwritten with a forward pointer to its copy, which keeps shared
		// subterms shared and marks what restoreCell has to undo.
		int[] s = stack;

		int r = 0;

		// Follows bindings until it reaches a tagged code, an unbound variable (a cell holding
		// itself), or a forward pointer at or beyond limit. At the stop, r is the last cell
		// visited.
		for (;;) {
			if (cell < 0)
				break;

			r = cell;
			cell = s[cell];

			if (cell < 0 || cell == r)
				break;

			if (cell >= limit)
				break;
		}

		if (cell < 0)
		{
			// A functor means a compound that has not been copied yet.
			if ((cell & 3) == 0) {
				int arity = literals[~(cell >> 2)].getArity();
				int[] lstack = ensureCapacity(stackTop + arity);

				// If dest is an argument slot and not the top cell, the compound gets fresh cells
				// at the top, and the slot receives their offset.
				if (dest != stackTop) {
					stackTop++;
					lstack[dest] = stackTop - limit;
					dest = stackTop;
				}

				stackTop += arity;

				// Replaces the original functor cell with a forward pointer, so later references
				// to this compound reach the branch for codes at or beyond limit instead of
				// copying it twice.
				lstack[r] = dest;
				lstack[dest] = cell;

				// Copies the arguments from last to first, using slot r + arity for source and
				// dest + arity for target.
				do {
					compactCell(r + arity, limit, dest + arity);
				} while (--arity > 0);
			} else {
				s[dest] = cell;
			}
		} else if (cell < limit) {
			s[dest] = cell;
			s[cell] = dest;
			s[dest] = dest - limit;
		} else {
			s[dest] = cell;
			s[dest] = cell - limit;
		}
	}

	/**
	 * Unchecked.
	 * Undoes the compactCell() operation.
	 */
	protected final void restoreCell(int cell, int limit)
	{
		int[] s = stack;
		int r = -1;

		// Uses the same stopping rule as compactCell, so it reaches the same forward pointer.
		for (;;) {
			if (cell < 0)
				return;

			r = cell;
			cell = s[cell];

			if (cell < 0 || cell == r || cell >= limit)
				break;
		}

		// Reads the copy behind the forward pointer; the copy area is still intact because nothing
		// has been allocated since compaction.
		if (cell >= 0 && cell >= limit) {
			cell = s[cell];
			// The copy was a variable, so the original becomes an unbound variable again.
			if (cell >= 0) {
				s[r] = r;
			} else if ((cell & 3) == 0) {
				int arity = literals[~(cell >> 2)].getArity();

				s[r] = cell;

				for (int i = 1; i <= arity; i++)
					restoreCell(r + i, limit);
			}
		}
	}

	/** Unchecked. */
	final RefCounted extractTerm(int cell)
		throws MinervaException
	{
		// Atom codes and boxed numeric codes stand for a single literal, which is returned without
		// copying. Inline small integers still go through compaction, which yields a one-cell key.
		if (cell < 0 && (cell & 3) == 3 || cell < 0 && (cell & 3) == 1)
			return literals[~(cell >> 2)];

		int extracted = ++stackTop;

		// dest equals stackTop here, so a compound at the root is laid out directly at extracted,
		// with its arguments following.
		compactCell(cell, extracted, extracted);

		// Copies the compacted cells to a new array before popping them. The codes restoreCell
		// reads stay in the stack array, because nothing is allocated between the pop and the
		// restore.
		int[] copy = new int[stackTop - extracted + 1];
		System.arraycopy(stack, extracted, copy, 0, copy.length);

		stackTop = extracted - 1;
		restoreCell(cell, extracted);

		return new IntArrayKey(this, copy);
	}

	/** Unchecked. Follows variable bindings. */
	protected final int dereference(int cell)
	{
		// The argument is a cell index, and the method follows the chain of cell contents from it.
		if (cell >= 0) {
			int r;
			do {
				r = cell;
				cell = stack[cell];
			} while (cell >= 0 && cell != r);

			// a compound is referenced by its own cell
			if (cell < 0 && (cell & 3) == 0)
				return r;

			return cell;
		}

		return cell;
	}

	/** Unchecked. */
	final int derefCell(int cell)
	{
		return dereference(stack[cell]);
	}

	/** Unchecked. */
	final void setCell(int cell, int code)
	{
		stack[cell] = code;
	}

	/** Unchecked. */
	final Literal getFailGoal()
	{
		return failGoal;
	}

	/** Unchecked. */
	final Literal makeGoal(int cell0, int cell1, int cell2)
	{
		// Cells 0 upward act as argument registers. Each makeGoal variant loads them and returns
		// the =/n functor whose arity equals the number of registers it fills.
		stack[0] = cell0;
		stack[1] = cell1;
		stack[2] = cell2;

		return unify3Goal;
	}

	/** Unchecked. */
	final Literal makeGoal(int cell0, int cell1, int cell2, int cell3, int cell4)
	{
		stack[0] = cell0;
		stack[1] = cell1;
		stack[2] = cell2;
		stack[3] = cell3;
		stack[4] = cell4;

		return unify5Goal;
	}

	/** Unchecked. */
	final Literal makeGoal(int cell0, int cell1, int cell2, int cell3, int cell4, int cell5, int cell6)
	{
		stack[0] = cell0;
		stack[1] = cell1;
		stack[2] = cell2;
		stack[3] = cell3;
		stack[4] = cell4;
		stack[5] = cell5;
		stack[6] = cell6;

		return unify7Goal;
	}

	/** Unchecked. */
	final Literal makeTrueGoal(int code)
	{
		// Loads register 0 for the true/1 goal.
		stack[0] = code;

		return trueGoal;
	}

	/** Unchecked. */
	final int getPlainRef(int cell)
	{
		if (cell >= 0) {
			// For an index, returns the functor code stored there, or 0 if that cell does not hold
			// a functor.
			return (stack[cell] < 0 && (stack[cell] & 3) == 0) ? stack[cell] : 0;
		}

		return cell;
	}

	/** Unchecked. */
	final int getNil()
	{
		return nilCode;
	}

	void collect()
	{
		stackSize = 0;
	}

	/** Unchecked. */
	final void setRegs(int cell0, int cell1)
	{
		stack[0] = cell0;
		stack[1] = cell1;
	}

	/** Unchecked. */
	final void setRegs(int cell0, int cell1, int cell2)
	{
		stack[0] = cell0;
		stack[1] = cell1;
		stack[2] = cell2;
	}

	/** Unchecked. */
	final void setRegs(int cell0, int cell1, int cell2, int cell3)
	{
		stack[0] = cell0;
		stack[1] = cell1;
		stack[2] = cell2;
		stack[3] = cell3;
	}

	/** Unchecked. */
	final int getArgRef(int i, int cell)
	{
		return dereference(cell + i + 1);
	}

	/** Unchecked. */
	final void setArg(int i, int cell, int code)
	{
		stack[cell + i + 1] = code;
	}

	/** Unchecked. */
	final void setStridedArg(int i, int cell, int code)
	{
		stack[cell + (2 * i) + 1] = code;
	}

	/** Unchecked. */
	final int getListHead(int cell)
	{
		// The head slot is cell + 1. Its contents are dereferenced, so a head that is a bound
		// variable or a compound reference resolves to the head term itself.
		return dereference(stack[cell + 1]);
	}

	/** Unchecked. */
	final int nextListCell(int cell)
	{
		// The tail sits inline at cell + 2. If it holds listCode, the next list cell is cell + 2
		// itself; if it holds nilCode, the result is nilCode.
		return dereference(cell + 2);
	}

	/** Unchecked. */
	final boolean hasNextListItem(int cell)
		throws MinervaException
	{
		// Returns false at the end of a proper list. For an unbound tail it throws an
		// instantiation error, and for any other tail a type error.
		if (cell == nilCode)
			return false;

		if (isList(cell)) {
			return true;
		} else {
			throwTypeError("list", cell);
			return false;
		}
	}

	/** Unchecked. */
	final boolean isVar(int cell)
	{
		// An unbound variable is an index whose cell holds that same index.
		return (cell >= 0 && cell == stack[cell]);
	}

	/** Unchecked. */
	final boolean isNil(int cell)
	{
		if (cell != nilCode)
			return false;
		else
			return true;
	}

	/** Unchecked. */
	final boolean isList(int cell)
	{
		return (cell >= 0 && stack[cell] == listCode);
	}

	/** Unchecked. */
	final boolean isCompound(int cell)
	{
		return (cell >= 0 && stack[cell] < 0 && (stack[cell] & 3) == 0);
	}

	/** Unchecked. */
	static final boolean isNumeric(int code)
	{
		// Numbers are tag 2, an inline small integer, or tag 1, a boxed numeric literal.
		return (code < 0 && ((code & 3) == 2 || (code & 3) == 1));
	}

	/** Unchecked. */
	static final boolean isAtomTag(int code)
	{
		return (code < 0 && (code & 3) == 3);
	}

	/** Unchecked. */
	final boolean isInteger(int code)
	{
		if (code < 0) {
			if ((code & 3) == 2)
				return true;
			else if ((code & 3) == 1)
				return (literals[~(code >> 2)] instanceof IntegerTerm);
		}

		return false;
	}

	/** Unchecked. */
	final boolean isDouble(int code)
	{
		return (code < 0 && (code & 3) == 1 && literals[~(code >> 2)] instanceof DoubleLiteral);
	}

	/** Unchecked. */
	final boolean isCharTerm(int code, boolean isCode)
	{
		if (isCode) {
			if (code < 0 && (code & 3) == 2) {
				int c = (code & 4) == 0 ? ~(code >> 3) : code >> 3;
				return (c >= 0 && c <= 65535);
			}
		} else if (code < 0 && (code & 3) == 3) {
			return ((Symbol) literals[~(code >> 2)]).isCharacter();
		}

		return false;
	}

	/** Unchecked. */
	final void checkVariable(int cell)
		throws MinervaException
	{
		if (!isVar(cell))
			throw new MinervaException("type_error", "variable", cell);
	}

	/** Unchecked. */
	final void checkCompound(int cell)
		throws MinervaException
	{
		if (!isCompound(cell))
			throwTypeError("compound", cell);
	}

	/** Unchecked. */
	final void checkNil(int cell)
		throws MinervaException
	{
		if (!isNil(cell))
			throwTypeError("nil", cell);
	}

	// never returns
	final void throwTypeError(String expected, int cell)
		throws MinervaException
	{
		// An unbound variable reports instantiation_error instead of a type error.
		if (isVar(cell))
			throw new MinervaException("instantiation_error");
		else
			throw new MinervaException("type_error", expected, cell);
	}

	// never returns
	final void throwDomainError(String expected, int cell)
		throws MinervaException
	{
		throw new MinervaException("domain_error", expected, cell);
	}

	/**
	 * Checked.
	 */
	final boolean isGround(int cell)
	{
		for (;;) {
			if (isVar(cell)) {
				return false;
			} else if (isCompound(cell)) {
				// The loop index stops one short of the last argument. The last argument is then
				// checked by the loop itself instead of by recursion, so a long list is walked
				// along its tail without deep recursion.
				int arity = getLiteral(cell).getArity() - 1;

				for (int i = 0; i < arity; i++) {
					if (!isGround(getArgRef(i, cell)))
						return false;
				}

				cell = getArgRef(arity, cell);
			} else {
				return true;
			}
		}
	}

	/** Unchecked. */
	final int newVar()
		throws MinervaSystemError
	{
		int[] stack = ensureCapacity(stackTop + 1);
		// The index ++stackTop is evaluated before the right-hand side, so the new cell holds its
		// own index, which makes it an unbound variable.
		stack[++stackTop] = stackTop;
		return stackTop;
	}

	/** Unchecked. */
	final int newListSkeleton(int n)
		throws MinervaSystemError
	{
		// Each element takes two cells (listCode and its head), and one more cell holds the final
		// nil. With n = 2 and stackTop = 10, cells 11 and 13 get listCode, cell 15 gets nil, and
		// stackTop becomes 15. The heads at 12 and 14 stay unset until setStridedArg(i, 11, code)
		// writes cell 11 + 2i + 1.
		if (n == 0)
			return nilCode;

		int[] stack = ensureCapacity(stackTop + (2 * n));
		int first = stackTop + 1;
		int cur = first;

		for (int i = 0; i < n; i++) {
			stack[cur] = listCode;
			cur += 2;
		}

		stack[cur] = nilCode;
		stackTop = cur;

		return first;
	}

	final void copyCell(int from, int to)
	{
		stack[to] = stack[from];
	}

	final int newListCell(int cell0, int cell1)
		throws MinervaSystemError
	{
		int[] stack = ensureCapacity(stackTop + 3);
		// The head is placed at +1 and the tail at +2, which is where getListHead and nextListCell
		// look. The result is the index of the listCode cell.
		stack[++stackTop] = listCode;
		stack[++stackTop] = cell0;
		stack[++stackTop] = cell1;
		return stackTop - 2;
	}

	final int newListFromArray(int[] cells)
		throws MinervaSystemError
	{
		// Uses the same two-cells-per-element layout as newListSkeleton, with the heads filled in.
		if (cells.length == 0)
			return nilCode;

		int[] stack = ensureCapacity(stackTop + 2 * cells.length);
		int first = stackTop + 1;
		int cur = first;

		for (int i = 0; i < cells.length; i++) {
			stack[cur] = listCode;
			stack[cur+1] = cells[i];
			cur += 2;
		}

		stack[cur] = nilCode;
		stackTop = cur;

		return first;
	}

	/**
	 * Unchecked.
	 */
	final int encodeAtom(Symbol atom)
	{
		return ~(atom.order << 2);
	}

	/**
	 * Unchecked.
	 */
	final int encodeAtom(String s)
	{
		return Symbol.hash(this, s);
	}

	/** Unchecked. */
	final Literal getLiteral(int cell)
	{
		return literals[~(stack[cell] >> 2)];
	}

	/** Unchecked. */
	final int fromLong(long i)
	{
		return IntegerTerm.encode(this, i);
	}

	/** Unchecked. */
	final int fromDouble(double d)
	{
		return DoubleLiteral.codeFor(this, d);
	}

	/** Unchecked. */
	final int fromJava(Object value)
	{
		if (value != null) {
			if (value instanceof Number) {
				Number n = (Number) value;
				// Float and Double become floating-point terms. Every other Number goes through
				// longValue(), so wider integer types are narrowed to 64 bits.
				if (n instanceof Float || n instanceof Double)
					return fromDouble(n.doubleValue());
				else
					return fromLong(n.longValue());
			} else if (value instanceof String) {
				return encodeAtom((String) value);
			} else if (value instanceof Character) {
				return encodeChar(((Character) value).charValue(), false);
			} else if (value instanceof Boolean) {
				// Boolean.toString gives "true" or "false", so the result is one of those atoms.
				return encodeAtom(value.toString());
			}
		}

		return encodeGeneric(value);
	}

	/** Unchecked. */
	final boolean toBoolean(int i)
		throws MinervaException
	{
		// A non-atom reaches getAtomName → toAtom, which throws a type error. Any other atom gives
		// a domain error.
		String t = getAtomName(i);
		if (t.equals("true"))
			return true;
		else if (t.equals("false"))
			return false;
		else
			throw new MinervaException("domain_error", "boolean", i);
	}

	/** Unchecked. */
	final double toDouble(int i)
	{
		// Expects a numeric code. A tag-1 code is read through its literal's asDouble().
		if ((i & 3) == 2)
			return (i & 4) == 0 ? ~(i >> 3) : i >> 3;

		return ((NumericLiteralParser) literals[~(i >> 2)]).asDouble();
	}

	/** Returns the numeric value of the term, or throws a type error. */
	final double toDoubleChecked(int code)
		throws MinervaException
	{
		if (code < 0) {
			if ((code & 3) == 2)
				return (code & 4) == 0 ? ~(code >> 3) : code >> 3;
			else if ((code & 3) == 1)
				return ((NumericLiteralParser) literals[~(code >> 2)]).asDouble();
		}

		throwTypeError("double", code);
		return 0.0;
	}

	/** Unchecked. */
	final long getLongValue(int i)
	{
		if ((i & 3) == 2)
			return (i & 4) == 0 ? ~(i >> 3) : i >> 3;

		return ((IntegerTerm) literals[~(i >> 2)]).getValue();
	}

	/**
	 * Checked.
	 */
	final int getTypeSize(int cell0)
	{
		// Ranks terms for standard order: variable 1, inline integer 4, atom 8, compound 16, and
		// for boxed numbers the literal's own type code. Any index that is not an unbound variable
		// ranks 16, so callers pass dereferenced cells.
		final int t = cell0;
		if (t >= 0) {
			if (t == stack[t])
				return 1;
			else
				return 16;
		} else {
			switch (t & 3) {
				case 0:
					return 16;
				case 1:
					return literals[~(t >> 2)].getTypeCode();
				case 2:
					return 4;
				case 3:
					return 8;
				default:
					return 0;
			}
		}
	}

	/**
	 * Checked.
	 */
	final int compareTerms(int cell0, int cell1)
	{
		for (;;) {
			// Identical codes are equal. This covers interned atoms, equal inline integers, and
			// the same variable or compound cell.
			if (cell0 == cell1) {
				return 0;
			} else {
				int type0 = getTypeSize(cell0);
				int type1 = getTypeSize(cell1);

				if (type0 == type1) {
					switch (type0) {
						case 1:
							// Two variables are ordered by their cell index.
							return (cell0 < cell1) ? -1 : 1;
						case 2:
							{
								double dd = (toDouble(cell0) - toDouble(cell1));
								return (dd < 0 ? -1 : 1);
							}
						case 4:
							return (getLongValue(cell0) < getLongValue(cell1)) ? -1 : 1;
						case 8:
							return getAtomUnchecked(cell0).compareOrder(getAtomUnchecked(cell1));
						case 16:
							{
								// Compounds with different functor codes are ordered by the
								// functor literals' compareOrder.
								if (stack[cell0] != stack[cell1]) {
									return getLiteral(cell0).compareOrder(getLiteral(cell1));
								} else {
									int arity = literals[~(stack[cell0] >> 2)].getArity() - 1;

									for (int i = 0; i < arity; i++) {
										int r = compareTerms(getArgRef(i, cell0), getArgRef(i, cell1));
										if (r != 0)
											return r;
									}

									// The last arguments are compared by looping instead of
									// recursing, like isGround.
									cell0 = getArgRef(arity, cell0);
									cell1 = getArgRef(arity, cell1);
									continue;
								}
							}
					}
				} else {
					return (type0 < type1) ? -1 : 1;
				}
			}
		}
	}

	/**
	 * Returns the integer value of the term, or throws a type error.
	 */
	final long toLongChecked(int code)
		throws MinervaException
	{
		if (code < 0) {
			if ((code & 3) == 2) {
				return (code & 4) == 0 ? ~(code >> 3) : code >> 3;
			} else if ((code & 3) == 1) {
				Literal n = literals[~(code >> 2)];
				if (n instanceof IntegerTerm) {
					return ((IntegerTerm) n).getValue();
				}
			}
		}

		throwTypeError("integer", code);
		return 0;
	}

	/** Unchecked. */
	final int encodeJavaArray(Object a, boolean strict)
		throws MinervaException
	{
		int sz = Array.getLength(a);

		// Strict mode converts nested arrays too, so it counts their cells to size the
		// reservation.
		if (strict)
			sz = countArrayCells(a);

		// Reserves all needed cells once, because encodeArray writes to the stack without any
		// capacity check.
		ensureCapacity(stackTop + 2 * sz);

		return encodeArray(a, Array.getLength(a), strict);
	}

	private final int encodeArray(Object a, int sz, boolean strict)
	{
		int r = stackTop;
		int first = stackTop + 1;

		// Claims this level's 2·sz + 1 cells before the loop, so nested arrays encoded inside the
		// loop are placed above them. For {1, new int[]{2, 3}} in strict mode, countArrayCells
		// gives 1 + 1 + 3 = 5, so 10 cells are reserved: 5 for the outer list and 5 for the inner
		// one.
		stackTop += 2 * sz + 1;

		for (int i = 0; i < sz; i++) {
			Object o = Array.get(a, i);
			int e;

			if (o instanceof Number) {
				Number n = (Number) o;

				if (n instanceof Float || n instanceof Double) {
					e = DoubleLiteral.codeFor(this, n.doubleValue());
				} else {
					e = IntegerTerm.encode(this, n.longValue());
				}
			} else if (o instanceof String) {
				e = Symbol.hash(this, (String) o);
			} else if (o instanceof Character) {
				e = Symbol.hash(this, ((Character) o).charValue());
			} else if (strict && o != null && (o.getClass().isArray() || o instanceof Object[])) {
				e = encodeArray(o, Array.getLength(o), true);
			} else {
				e = encodeGeneric(o);
			}

			stack[++r] = listCode;
			stack[++r] = e;
		}

		stack[++r] = nilCode;
		return first;
	}

	private final int countArrayCells(Object a)
	{
		// Counts one per element plus one for the array, recursing only into Object[] elements.
		if (a instanceof Object[]) {
			Object[] array = (Object[]) a;
			int c = 1;

			for (int i = 0; i < array.length; i++)
				c += countArrayCells(array[i]);

			return c;
		} else if (a != null && a.getClass().isArray()) {
			return Array.getLength(a) + 1;
		} else {
			return 1;
		}
	}

	/** Unchecked. */
	final char toChar(int code, boolean isCode)
		throws MinervaException
	{
		if (isCode) {
			// Integers outside 0..65535 give a representation error; a non-integer gives a type
			// error from toLongChecked.
			long c = toLongChecked(code);
			if (0 <= c && c <= 65535)
				return (char) c;
			else
				throw new MinervaException("representation_error", "character_code");
		} else {
			if (code < 0 && (code & 3) == 3) {
				Symbol a = (Symbol) literals[~(code >> 2)];

				if (a.isCharacter())
					return a.getChar();
			}
		}

		throwTypeError("character", code);
		return 0;
	}

	/** Unchecked. */
	final Symbol getAtomUnchecked(int atom)
	{
		return (Symbol) literals[~(atom >> 2)];
	}

	/** Unchecked. */
	final String getAtomName(int atom)
		throws MinervaException
	{
		return toAtom(atom).getText();
	}

	/** Unchecked. */
	final Symbol getAtom(String text)
	{
		return AtomLiteral.fromText(this, text);
	}

	/** Unchecked. */
	final Symbol toAtom(int atom)
		throws MinervaException
	{
		if (atom < 0 && (atom & 3) == 3)
			return (Symbol) literals[~(atom >> 2)];

		throwTypeError("atom", atom);
		return null;
	}

	/** Unchecked. */
	final Procedure getFunctor(String name, int arity)
	{
		return Procedure.intern(this, name, arity);
	}

	//============================================================
	// Object conversions
	//============================================================

	/**
	 * Returns a quoted String representation of a term.
	 *
	 * @param i The index of the term.
	 * @return A String representation of the term.
	 */
	public String toString(int i)
	{
		// Always writes with quoting on.
		StringWriter s = new StringWriter();
		writeTerm(s, i, true);
		String r = s.toString();

		try {
			s.close();
		} catch (Exception x) {
			// s.close() never throws exceptions
		}

		return r;
	}

	final void writeTerm(Writer s, int i, boolean quoted)
	{
		try {
			// An unbound variable prints as an underscore followed by its cell index.
			if (isVar(i)) {
				s.write("_" + i);
				return;
			}

			if (isList(i)) {
				writeListTo(s, i, quoted);
				return;
			}

			if (isCompound(i))
			{
				Literal p = getLiteral(i);
				Literal f = p.deref();
				int arity = p.getArity();

				f.writeTo(s, true);

				char sep = '(';

				for (int j = 0; j < arity; j++)
				{
					s.write(sep);
					sep = ',';
					writeTerm(s, getArgRef(j, i), true);
				}

				s.write(')');
			} else {
				writeRef(s, quoted, i);
			}
		} catch (java.io.IOException x) {
			/* ignored */
		}
	}

	/** Unchecked. */
	private final void writeListTo(Writer s, int i, boolean quoted)
	{
		char sep = '[';
		int tail;

		try {
			// Keeps writing elements while the tail is another list cell; tail holds the first
			// tail that is not a list cell.
			do {
				s.write(sep);
				sep = ',';

				writeTerm(s, getListHead(i), quoted);

				tail = nextListCell(i);
			} while (isList(i = tail));

			// A tail other than nil, such as an unbound variable, is written after a bar.
			if (!isNil(tail)) {
				s.write('|');

				writeTerm(s, tail, quoted);
			}

			s.write(']');
		} catch (java.io.IOException x) {
			/* ignored */
		}
	}

	/**
	 * Returns the Java object wrapped by a foreign object reference.
	 */
	final Object toObject(int cell)
		throws MinervaException
	{
		if (isAtomTag(cell)) {
			Literal r = literals[~(cell >> 2)];
			if (r instanceof ForeignObjectRef)
				return ((ForeignObjectRef) r).getValue();
		}

		throwTypeError("object", cell);
		return null;
	}

	final Object[] toObjectArray(int cell, Class[] targetType)
		throws MinervaException
	{
		if (cell == nilCode) {
			// empty array
			if (targetType.length == 0)
				return new Object[0];
		} else if (isAtomTag(cell)) {
			Literal r = literals[~(cell >> 2)];

			if (r instanceof ForeignObjectRef) {
				Object a = ((ForeignObjectRef) r).getValue();
				// The wrapped array must have exactly one element per target type, and each
				// element must be an instance of its type; otherwise a class_type domain error is
				// thrown.
				if (a.getClass().isArray() && Array.getLength(a) == targetType.length)
				{
					for (int i = 0; i < targetType.length; i++) {
						if (!targetType[i].isInstance(Array.get(a, i)))
							throwDomainError("class_type", cell);
					}

					// An Object[] is returned as the same array, not a copy.
					if (a instanceof Object[])
						return (Object[]) a;
					// A primitive array gives its boxed elements.
					Object[] o = new Object[targetType.length];
					for (int i = 0; i < o.length; i++)
						o[i] = Array.get(a, i);
					return o;
				} else {
					throwDomainError("class_type", cell);
				}
			}
		} else if (isList(cell)) {
			// The list must have exactly targetType.length elements: too few gives a list type
			// error, and too many gives a nil type error.
			Object[] o = new Object[targetType.length];

			for (int i = 0; i < targetType.length; i++) {
				if (!isList(cell))
					throwTypeError("list", cell);

				o[i] = toObjectOfClass(getListHead(cell), targetType[i]);

				cell = nextListCell(cell);
			}

			if (!isNil(cell))
				throwTypeError("nil", cell);

			return o;
		}

		throwTypeError("list", cell);
		return null;
	}

	/**
	 * Converts a simple or compound literal to an object of a given class.
	 *
	 * @param cell       The cell of the literal.
	 * @param targetType A class to which conversion is attempted.
	 * @return The converted object, an instance of targetType.
	 */
	final Object toObjectOfClass(int cell, Class targetType)
		throws MinervaException
	{
		if (isAtomTag(cell)) {
			// nil converts to an empty array when an array type is requested.
			if (cell == nilCode && targetType.isArray())
				return Array.newInstance(targetType.getComponentType(), 0);

			Symbol a = (Symbol) literals[~(cell >> 2)];

			// Any Symbol converts to its text when String is the target.
			if (targetType == stringClass)
				return a.getText();

			// Only the interned true and false atoms convert to boolean, and only a CharLiteral
			// converts to char.
			if (a instanceof AtomLiteral) {
				if (targetType == Boolean.TYPE) {
					if (a == trueAtom)
						return new Boolean(true);
					else if (a == falseAtom)
						return new Boolean(false);
				}
			} else {
				if (targetType == Character.TYPE && a instanceof CharLiteral)
					return new Character(a.getChar());
			}

			if (a == nullAtom)
				return null;

			// A wrapped Java object must already be an instance of the target type; otherwise the
			// type error names the target class.
			if (a instanceof ForeignObjectRef) {
				Object o = a.getValue();

				if (!targetType.isInstance(o))
					throwTypeError(targetType.getName(), cell);

				return o;
			}

			throwTypeError("object", cell);
		} else if (isInteger(cell)) {
			Object o = boxLong(targetType, getLongValue(cell));
			if (o != null)
				return o;
		} else if (isNumeric(cell)) {
			Literal n = literals[~(cell >> 2)];
			Object o;

			if (n instanceof IntegerTerm) {
				o = boxLong(targetType, ((IntegerTerm) n).getValue());
			} else {
				// A floating-point value converts only to float or double.
				o = boxDouble(targetType, ((NumericLiteralParser) n).asDouble());
			}

			if (o != null)
				return o;
		} else if (isList(cell) && targetType.isArray()) {
			Class componentType = targetType.getComponentType();

			int n;
			int tail;
			// Counts the elements first, and hasNextListItem throws if the list is not proper.
			// Only then is the array allocated and each element converted recursively.
			for (n = 0, tail = cell; hasNextListItem(tail); tail = nextListCell(tail))
				n++;

			Object a = Array.newInstance(componentType, n);
			for (int i = 0, p = cell; i < n; i++) {
				Array.set(a, i, toObjectOfClass(getListHead(p), componentType));
				p = nextListCell(p);
			}

			return a;
		}

		throwTypeError("object", cell);
		return null;
	}

	private final Object boxLong(Class targetType, long l)
	{
		// Returns null for any target other than the six numeric primitive types, and the caller
		// takes that as no conversion.
		if (targetType == Integer.TYPE)
			return new Integer((int) l);
		else if (targetType == Byte.TYPE)
			return new Byte((byte) l);
		else if (targetType == Short.TYPE)
			return new Short((short) l);
		else if (targetType == Long.TYPE)
			return new Long(l);
		else if (targetType == Float.TYPE)
			return new Float(l);
		else if (targetType == Double.TYPE)
			return new Double(l);

		return null;
	}

	private final Object boxDouble(Class targetType, double d)
	{
		if (targetType == Float.TYPE)
			return new Float((float) d);
		else if (targetType == Double.TYPE)
			return new Double(d);

		return null;
	}

	/** Unchecked. */
	final int parseNumber(String text)
		throws NumberFormatException
	{
		return NumericLiteralParser.parseNumber(this, text);
	}

	/** Unchecked. */
	final int encodeChar(char ch, boolean isCode)
	{
		// A character code becomes an integer term; otherwise the character becomes a
		// one-character atom.
		if (isCode)
			return IntegerTerm.encode(this, ch);
		else
			return Symbol.hash(this, ch);
	}
}
