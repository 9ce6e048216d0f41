package com.cyvilin.minerva;

class RepeatNode extends PatternNode {

	private PatternNode inner;
	private int min;
	private int max;
	private boolean useRecursion;

	void prepare(GroupSpan[] groups) {
		inner.prepare(groups);
	}

	public String toString() {
		String innerString = "(" + inner.toString() + ")";
		if ((min == 0) && (max == 1))
			return innerString + "?";
		if ((min == 0) && (max == Integer.MAX_VALUE))
			return innerString + "*";
		if ((min == 1) && (max == Integer.MAX_VALUE))
			return innerString + "+";
		if (min == max)
			return innerString + "{" + min + "}";
		if (max == Integer.MAX_VALUE)
			return innerString + "{" + min + ",}";
		return innerString + "{" + min + "," + max + "}";
	}

	RepeatNode(PatternNode inner, int min, int max) {
		this.inner = inner;
		this.min = min;
		this.max = max;
		this.useRecursion = true;
	}

	/**
	 * Greedy: tries up to repeats more matches of inner, then the continuation, giving back one
	 * repetition per failure. Depth grows with repeats. A repetition that matches empty is the
	 * last one.
	 */
	int matchRecursive(int repeats, String input, int pos, int limit, boolean caseless, GroupSpan[] groups) {
		if (repeats > 0) {
			GroupSpan[] kept = (groups != null) ? groups.clone() : null;
			int newPos = inner.match(input, pos, limit, caseless, groups);
			if (newPos >= 0) {
				int result = (newPos > pos) ? matchRecursive(repeats - 1, input, newPos, limit, caseless, groups)
					: super.match(input, pos, limit, caseless, groups);
				if (result >= 0)
					return result;
			}
			// Puts back the spans from before this repetition before falling back to fewer.
			if (groups != null)
				System.arraycopy(kept, 0, groups, 0, kept.length);
		}
		return super.match(input, pos, limit, caseless, groups);
	}

	boolean matchesEmpty() {
		// Only an unbounded repeat of a DotNode reports true; min is not consulted.
		if ((max == Integer.MAX_VALUE) && (inner instanceof DotNode))
			return true;
		return false;
	}

	int match(String input, int pos, int limit, boolean caseless, GroupSpan[] groups) {
		// Fails at once when fewer than minLen characters remain.
		if (pos + minLen > limit)
			return -1;
		int newPos;
		// The first min repetitions are mandatory and never backtracked into.
		for (int count = 0; count < min; count++) {
			newPos = inner.match(input, pos, limit, caseless, groups);
			if (newPos < 0)
				return -1;
			pos = newPos;
		}
		if (min < max) {
			if (useRecursion && (min < max))
				return matchRecursive(max - min, input, pos, limit, caseless, groups);
			// Tries the continuation before each extra repetition, so this form takes the fewest
			// repetitions, unlike the greedy recursive one. A repetition that matches empty cannot
			// make the continuation hold, so it ends in failure.
			for (int repeats = min; repeats < max; repeats++) {
				newPos = super.match(input, pos, limit, caseless, groups);
				if (newPos >= 0)
					return newPos;
				if (groups != null)
					super.prepare(groups);
				newPos = inner.match(input, pos, limit, caseless, groups);
				if (newPos <= pos)
					return -1;
				pos = newPos;
			}
		}
		return super.match(input, pos, limit, caseless, groups);
	}

	int checkLength(String input, int pos, int limit, boolean caseless) {
		// With min above 0 the inner node must occur, so its length check applies.
		if (min > 0)
			return inner.checkLength(input, pos, limit, caseless);
		return super.checkLength(input, pos, limit, caseless);
	}

	void disableRecursion() {
		useRecursion = false;
	}

	int minLength() {
		// e.g. {3,5} over an inner minimum of 2 gives 6.
		return (min * inner.minLength());
	}

	void computeMinLength() {
		inner.computeMinLength();
		super.computeMinLength();
	}

}
