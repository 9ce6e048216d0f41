package com.cyvilin.minerva;

class CharClassNode extends PatternNode {

	public String toString() {
		String result = "[";
		if (negated)
			result += "^";
		for (CharLink cur = ranges; cur != null; cur = cur.next) {
			if (cur.first == cur.second)
				result += cur.first;
			else
				result += (cur.first + "-" + cur.second);
		}
		result += "]";
		return result;
	}

	private boolean negated;
	/**
	 * addRange keeps these sorted ascending and merges overlapping or adjacent ranges; match
	 * relies on this to stop at the first range beyond ch.
	 */
	private CharLink ranges;

	CharClassNode(boolean negated) {
		this.negated = negated;
		this.ranges = null;
	}

	/**
	 * Consumes exactly one character; at the end of input it fails even when negated. With case
	 * ignored (caseless), the character's upper and lower case are looked up as well.
	 */
	int match(String input, int pos, int limit, boolean caseless, GroupSpan[] groups) {
		if (pos >= limit)
			return -1;
		for (int k = caseless ? 0 : 2; k < 3; k++) {
			char ch = input.charAt(pos);
			if (k < 2)
				ch = (k == 0) ? Character.toUpperCase(ch) : Character.toLowerCase(ch);
			for (CharLink cur = ranges; cur != null; cur = cur.next) {
				if (ch > cur.second)
					continue;
				else if (cur.first <= ch) {
					if (negated)
						return -1;
					else
						return super.match(input, pos + 1, limit, caseless, groups);
				}
				else
					break;
			}
		}
		if (negated)
			return super.match(input, pos + 1, limit, caseless, groups);
		else
			return -1;
	}

	int checkLength(String input, int pos, int limit, boolean caseless) {
		for (; pos < limit; pos++) {
			char ch = input.charAt(pos);
			for (CharLink cur = ranges; cur != null; cur = cur.next)
				if ((ch <= cur.second) && (cur.first <= ch) && !negated)
					return pos;
			// Negated or with case ignored, match decides at each position.
			if (negated || caseless)
				return pos;
		}
		return -1;
	}

	/**
	 * e.g. adding 'c'-'e' to [a-b][x-z] gives [a-e][x-z]; ranges never end up overlapping or
	 * adjacent.
	 */
	void addRange(char start, char end) {
		CharLink cur = ranges;
		CharLink lastLink = null;
		while (cur != null) {
			if ((end <= cur.second) && (end >= (cur.first - 1))) {
				// The new range overlaps (or is adjacent to) the current link; update
				// the start point only and then return.
				if (start < cur.first)
					cur.first = start;
				return;
				}
			if (end < cur.first) {
				// The new range comes before the current link (non adjacent, non
				// overlapping), insert it before the current link.
				if (lastLink == null)
					ranges = new CharLink(start, end, cur);
				else
					lastLink.next = new CharLink(start, end, cur);
				return;
				}
			if (end > cur.second) {
				if (start <= (cur.second + 1)) {
					// The new range overlaps (or is adjacent to)
					// the current link. We also know that the new range doesn't end in
					// this link, so it spans across. Update the links and skip to the
					// next link if it also overlaps (or is adjacent to) the new range.
					if (start < cur.first)
						cur.first = start;
					if (end > cur.second)
						cur.second = end;
					CharLink next = cur.next;
					// Absorbs following links starting at most one past the merged end, e.g. a-f
					// followed by g-k becomes a-k.
					while ((next != null) && ((next.first - 1) <= cur.second)) {
						if (next.second > cur.second)
							cur.second = next.second;
						next = next.next;
					}
					cur.next = next;
					return;
					}
				}
			lastLink = cur;
			cur = cur.next;
		}
		// If we get here, no current link overlaps the range, so append it at the
		// end.
		if (lastLink == null)
			ranges = new CharLink(start, end, null);
		else
			lastLink.next = new CharLink(start, end, null);
	}

	void addChar(char ch) {
		addRange(ch, ch);
	}

	int minLength() {
		return 1;
	}

}
