package com.cyvilin.minerva;

/**
 * Growable stack of terms; reset keeps the array, so capacity never shrinks.
 */
final class TermStack {

	/**
	 * Creates a new instance
	 */
	TermStack() {
		terms = null;
		count = 0;
	}

	/**
	 * Resets to 0 elements on stack
	 */
	void reset() {
		count = 0;
	}

	/**
	 * Returns the term a the given position on the stack, or the atom ?? if
	 * the position is out of range
	 * 
	 * @param pos
	 *            the position
	 */
	MinervaTerm termAt(int pos) {
		// Positions outside 0..count-1, including any after a reset, yield a new ?? atom instead
		// of throwing.
		if (pos < 0 || pos >= count)
			return new MinervaAtom("??");
		return terms[pos];
	}

	/**
	 * Puts a term on the stack
	 * 
	 * @param term
	 *            the term to put on the stack
	 * @return the pushed term
	 */
	MinervaTerm push(MinervaTerm term) {
		if (terms == null)
			terms = new MinervaTerm[100];
		else if (count >= terms.length) {
			// full, double the capacity
			MinervaTerm array[] = new MinervaTerm[terms.length * 2];
			for (int i = 0; i < terms.length; i++)
				array[i] = terms[i];
			terms = array;
		}
		terms[count] = term;
		count++;
		return term;
	}

	private int count;

	private MinervaTerm[] terms;

}
