package com.cyvilin.minerva;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes terms with sharing.
 *
 */
class TermWriter extends DataOutputStream {

	/**
	 * Literals and tagged ints share one index sequence, assigned in declaration order from
	 * nextIndex, so a reader must count declarations the same way.
	 */
	TermWriter(TermMachine engine, OutputStream out) {
		super(out);

		this.engine = engine;
		indexes = new Hashtable();
		nextIndex = 0;
		intValues = null;
		intCapacity = 0;
		intCount = 0;
		sharedIndexes = null;
	}

	/**
	 * Resets the list of integers that has been already encountered. Called
	 * before the code of a term is written.
	 */
	private void resetIntValues() {
		intCount = 0;
	}

	/**
	 * Returns index for already declared integers or creates and stores a new
	 * one.
	 * 
	 * @param val
	 *            the integer to get index for
	 */
	private int internInt(int val) {
		// Linear search over the ints seen in the current term; the array starts at 100 slots and
		// doubles when full.
		for (int i = 0; i < intCount; ++i) {
			if (intValues[i] == val)
				return i;
		}

		// create new index
		if (intCount >= intCapacity) {
			// full
			if (intCapacity == 0) {
				// not yet allocated
				intCapacity = 100;
				intValues = new int[intCapacity];
			} else {
				// extend
				intCapacity *= 2;
				int newValues[] = new int[intCapacity];
				System.arraycopy(intValues, 0, newValues, 0, intCount);
				intValues = newValues;
			}
		}
		intValues[intCount] = val;

		return intCount++;
	}

	int indexOfInt(int val) throws MinervaSystemError {
		Object o = indexes.get(new Integer(val));
		if (o == null)
			throw new MinervaSystemError("inconsistency in term writer");
		else
			return ((Integer) o).intValue();
	}

	int indexOfLiteral(Literal lit) throws MinervaSystemError {
		Object o = indexes.get(lit);
		if (o == null)
			throw new MinervaSystemError("inconsistency in term writer");
		else
			return ((Integer) o).intValue();
	}

	/**
	 * Base-128, most significant group first; every byte but the last has the high bit set.
	 * Example: 300 writes 0x82 then 0x2C.
	 */
	private void writeIndex(int ndx) throws IOException {
		if (ndx <= 127)
			writeByte(ndx);
		else {
			writeHighBitInt(ndx >>> 7);
			writeByte(ndx & 0x7f);
		}
	}

	private void writeHighBitInt(int ndx) throws IOException {
		if (ndx <= 127)
			writeByte(ndx + 0x80);
		else {
			writeHighBitInt(ndx >>> 7);
			writeByte((ndx & 0x7f) + 0x80);
		}
	}

	/**
	 * Even indexes refer to declared entries and odd ones to ints interned for this term. Every
	 * literal and tagged int reached here must already be declared, or MinervaSystemError is
	 * thrown.
	 */
	void writeCode(int code) throws IOException, MinervaSystemError {
		if (code >= 0) {
			// compound
			if (engine.isCompound(code)) {
				Literal lit = engine.getLiteral(code);
				// compound index
				writeIndex(indexOfLiteral(lit) << 1);
				// args
				for (int i = 0; i < lit.getArity(); ++i)
					writeCode(engine.getArgRef(i, code));
			} else
				writeIndex((internInt(code) << 1) + 1);
		} else {
			if ((code & 3) == 2) {
				// writes index for tagged small int
				writeIndex(indexOfInt(code) << 1);
			} else {
				// writes index for interned literal
				writeIndex(indexOfLiteral(engine.literals[~(code >> 2)]) << 1);
			}
		}
	}

	/**
	 * Declares a shared term and writes any symbols used.
	 */
	void declareTerm(int code) throws IOException {
		// Declarations go depth first and must precede the term body that refers to them.
		// Arguments are visited even when the compound itself was declared earlier.
		if (code >= 0) {
			if (engine.isCompound(code)) {
				// interned
				Literal lit = engine.getLiteral(code);
				if (indexes.get(lit) == null) {
					int ndx = 0;
					Object o = indexes.get(lit.deref());
					if (o == null) {
						// The functor takes nextIndex before declareLiteral consumes it, so ndx is
						// the functor's new index.
						ndx = nextIndex;
						if (declareLiteral(lit.deref()))
							writeLiteral(lit.deref());
					} else
						ndx = ((Integer) o).intValue();
					if (declareLiteral(lit)) {
						// declare
						writeByte(2);
						// Compound declaration: tag 2, arity, then the functor's index.
						writeByte(lit.getArity());
						writeIndex(ndx);
					}
				}
				for (int i = 0; i < lit.getArity(); ++i) {
					declareTerm(engine.getArgRef(i, code));
				}
			}

		} else {
			// literal, includes int
			switch (code & 3) {
			case 0:
				// nothing to declare
				break;
			case 1: {
				// long or double
				Literal lit = engine.literals[~(code >> 2)];
				if (indexes.get(lit) == null && declareLiteral(lit)) {
					if (lit.getTypeCode() == 4) {
						writeByte(6);
						writeLong(((IntegerTerm) lit).getValue());
					} else {
						writeByte(7);
						writeDouble(((DoubleLiteral) lit).asDouble());
					}
				}
				break;
			}
			case 2: {
				// int
				int i = code >> 3;
				if ((code & 0x4) == 0) {
					// negative encoding
					i = ~i;
				}
				// Keyed by the raw code, matching the lookup in indexOfInt.
				Integer v = new Integer(code);
				if (indexes.get(v) == null) {
					declareInteger(v);
					// Picks tag 3, 4 or 5 for a one, two or four byte value.
					if (-128 <= i && i <= 127) {
						writeByte(3);
						writeByte(i);
					} else if (-32768 <= i && i <= 32767) {
						writeByte(4);
						writeShort(i);
					} else {
						writeByte(5);
						writeInt(i);
					}
				}
				break;
			}
			case 3: {
				// atom
				Literal lit = engine.literals[~(code >> 2)];
				if (indexes.get(lit) == null && declareLiteral(lit))
					writeLiteral(lit);
			}
			}
		}
	}

	int nextIndex;

	/**
	 * Writes an atom or a text literal
	 * 
	 * @param l
	 *            the literal
	 */
	private void writeLiteral(Literal l) throws IOException {
		if (l instanceof Atom)
			writeByte(0);
		else {
			writeByte(1);
			writeUTF(((Symbol) l).getText());
		}
	}

	/**
	 * Declares a literal
	 * 
	 * @param l
	 *            the literal
	 * @return true if the literal has not been declared yet
	 */
	boolean declareLiteral(Literal l) throws IOException {
		// Every literal seen is retained, and close releases each one once. A shared literal still
		// consumes a local index but is written as tag 8 plus its shared index; false tells the
		// caller to write nothing more.
		l.retain();
		if (sharedIndexes != null) {
			Object ndx = sharedIndexes.get(l);
			if (ndx != null) {
				indexes.put(l, new Integer(nextIndex++));
				writeByte(8);
				writeIndex(((Integer) ndx).intValue());
				return false;
			}
		}
		indexes.put(l, new Integer(nextIndex++));
		return true;
	}

	void declareInteger(Integer v) {
		indexes.put(v, new Integer(nextIndex++));
	}

	void writeTerm(int code) throws IOException, MinervaSystemError {
		declareTerm(code);
		// Per-term int indexes restart at 0 for each term.
		resetIntValues();
		writeByte(9);
		writeCode(code);
	}

	Hashtable indexes; // Literal -> Integer

	TermMachine engine;

	int intCapacity;

	int intCount;

	int intValues[];

	Hashtable sharedIndexes; // Literal -> indexes

	public void close() throws IOException {
		// End tag 10 has to be written before the underlying stream is closed.
		writeByte(10);
		super.close();
		Enumeration e = indexes.keys();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof Literal)
				((Literal) o).release();
		}
		if (sharedIndexes != null) {
			for (e = sharedIndexes.keys(); e.hasMoreElements();) {
				((Literal) e.nextElement()).release();
			}
		}
		sharedIndexes = null;
		indexes = null;
		nextIndex = 0;
		intValues = null;
		intCapacity = 0;
		intCount = 0;
	}

	/**
	 * Must be called before any term using l is declared; close undoes the retain.
	 */
	void addShared(Literal l, int index) {
		if (sharedIndexes == null)
			sharedIndexes = new Hashtable();
		l.retain();
		sharedIndexes.put(l, new Integer(index));
	}
}
