package com.cyvilin.minerva;

class CaseAwarePattern extends PatternNode {
	private boolean ignoreCase;

	public String toString() {
		if (ignoreCase) {
			return "%i";
		} else {
			return "%I";
		}
	}

	// --------------------------------------------------------------- API --

	CaseAwarePattern(boolean ignore_case) {
		ignoreCase = ignore_case;
	}

	int match(String text, int start, int stop, boolean ignore_case,
			GroupSpan[] g) {
		return super.match(text, start, stop, ignoreCase, g);
	}

	/**
	 * With no next node, the inherited check keeps the caller's flag.
	 */
	int checkLength(String text, int start, int stop,
			boolean ignore_case) {
		if (next == null) {
			return super.checkLength(text, start, stop, ignore_case);
		} else {
			return next.checkLength(text, start, stop, ignoreCase);
		}
	}
}
