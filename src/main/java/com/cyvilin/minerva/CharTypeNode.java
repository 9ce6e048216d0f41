package com.cyvilin.minerva;

class CharTypeNode extends PatternNode {
	static final int SPACE = 0;
	static final int WORD = 1;
	static final int DIGIT = 2;

	private int type;
	private boolean negated;

	public String toString() {
		char c = '?';
		switch(type) {
			case SPACE:
				c = 's';
				break;
			case WORD:
				c = 'w';
				break;
			case DIGIT:
				c = 'd';
				break;
		}
		// A negated class prints as the upper-case letter, so a negated digit class shows as "%D".
		if (negated) {
			c = Character.toUpperCase(c);
		}
		return "%" + c;
	}

	CharTypeNode(int type, boolean negated) {
		this.type = type;
		this.negated = negated;
	}

	/**
	 * Consumes exactly one character at i and continues at i + 1; returns -1 at limit or on a
	 * mismatch.
	 */
	int match(
		String s, int i, int limit, boolean fold, GroupSpan[] groups) {
		if (i >= limit) {
			return -1;
		}
		char c = s.charAt(i);
		boolean fits = false;
		switch (type) {
			case SPACE:
				fits = Character.isWhitespace(c);
				break;
			case WORD:
				fits = Character.isLetterOrDigit(c) || c == '_';
				break;
			case DIGIT:
				fits = Character.isDigit(c);
				break;
		}
		if (negated) {
			fits = ! fits;
		}
		if (fits) {
			return super.match(s, i + 1, limit, fold, groups);
		} else {
			return -1;
		}
	}

	/**
	 * Returns the first index at or after i whose character fits this type, or -1 if none occurs
	 * before limit; fold plays no part.
	 */
	int checkLength(String s, int i, int limit, boolean fold) {
		while (i < limit) {
			char c = s.charAt(i);
			boolean fits = false;
			switch (type) {
				case SPACE:
					fits = Character.isWhitespace(c);
					break;
				case WORD:
					fits = Character.isLetterOrDigit(c) || c == '_';
					break;
				case DIGIT:
					fits = Character.isDigit(c);
					break;
			}
			if (negated) {
				fits = ! fits;
			}
			if (fits) {
				return i;
			}
			++i;
		}
		return -1;
	}

	int minLength() {
		return 1;
	}
}
