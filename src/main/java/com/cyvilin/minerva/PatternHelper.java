/*
 * Runs a parsed pattern over strings to replace, test, split and extract groups. The constructor
 * parses the pattern once and records its group count. Each operation loops over start positions:
 * checkLength gives the position to try next, or a negative value when no match can occur, and
 * match then returns the end of a match there, or a negative value. When the pattern can match
 * empty, stop_at is 0, which allows one match attempt after the first jump.
 */
package com.cyvilin.minerva;

import java.util.Vector;

class PatternHelper {
	private PatternNode pattern;
	private int groupCount;

	private String[] extractGroups(String text, GroupSpan[] gs) {
		// One string per group, taken from the spans the last match filled.
		String[] result = new String[groupCount];
		for (int i = 0; i < groupCount; ++i) {
			result[i] = gs[i].extract(text);
		}
		return result;
	}

	private void appendReplacement(StringBuffer sb, GroupSpan[] g,
							String text, String replacement) {
		// %N with a single digit 1..groupCount inserts that group, and other digits drop the %N. A
		// % not followed by a digit is copied. With group 1 = "ab", "<%1>" gives "<ab>" and "%10"
		// gives "ab0".
		for (int i = 0; i < replacement.length(); ) {
			int j;
			char c = replacement.charAt(i);
			if (c == '%' && i + 1 < replacement.length()
					 && Character.isDigit(replacement.charAt(i + 1))) {
				i++;
				j = Character.digit(replacement.charAt(i), 10);
				if (j >= 1 && j <= g.length) {
					sb.append(g[j - 1].extract(text));
				}
			} else {
				sb.append(c);
			}
			++i;
		}
	}

	// ----------------------------------------------------------------- API --

	PatternHelper(String pat_str) throws MinervaException {
		RegexParser parser = new RegexParser(pat_str);
		pattern = parser.parse();
		groupCount = parser.getGroupCount();
	}

	String replaceAll(String text, String replacement, boolean replace_all) {
		int stop_at;
		int check;

		GroupSpan[] g = createGroups();
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		stop_at = pattern.matchesEmpty() ? 0 : text.length();
		while (pos <= stop_at) {
			check = pattern.checkLength(text, pos, text.length(), false);
			if (check < 0) {
				// string can't match
				sb.append(text.substring(pos));
				break;
			} else if (check != pos) {
				// Text skipped by the jump is copied unchanged.
				sb.append(text.substring(pos, check));
				pos = check;
			}

			check = pattern.match(text, pos, text.length(), false, g);
			if (check < 0) {
				// A failed attempt copies one character and moves on. With stop_at 0 the loop then
				// ends, so the whole rest is copied at once.
				if (pos < text.length()) {
					if (stop_at == 0) {
						sb.append(text.substring(pos));
					} else {
						sb.append(text.charAt(pos));
					}
				}
				pos++;
			} else if (replace_all) {
				appendReplacement(sb, g, text, replacement);
				resetGroups(g);
				// An empty match moves on by one, copying the character it passes, so the loop
				// cannot stay at the same position.
				if (check == pos) {
					if (pos < text.length())
						sb.append(text.charAt(pos));
					pos++;
				} else {
					pos = check;
				}
				// When no later position will be tried, the remainder is copied.
				if (pos > stop_at && pos < text.length())
					sb.append(text.substring(pos));
			} else {
				// Replace-first: the replacement, then everything after the match.
				appendReplacement(sb, g, text, replacement);
				sb.append(text.substring(check));
				break;
			}
		}

		return new String(sb);
	}

	private GroupSpan[] createGroups() {
		GroupSpan[] result = new GroupSpan[groupCount];
		for (int i = 0; i < groupCount; ++i) {
			result[i] = new GroupSpan();
		}
		return result;
	}

	private void resetGroups(GroupSpan[] g) {
		for (int i = 0; i < groupCount; ++i) {
			g[i].reset();
		}
	}


	/**
	 * True if a match starts anywhere, not only if it spans the whole text.
	 */
	boolean matches(String text) {
		int stop_at;
		int check;

		stop_at = pattern.matchesEmpty() ? 0 : text.length();
		for (int pos = 0; pos <= stop_at; ++pos) {
			check = pattern.checkLength(text, pos, text.length(), false);
			if (check < 0) {
				break;
			}
			// After a failed attempt at check, the loop's ++pos retries one character further on.
			pos = check;

			check = pattern.match(text, check, text.length(), false, null);
			if (check >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pieces between matches; the trailing piece is always added. With ",", "a,b" gives ["a","b"],
	 * ",a" gives ["","a"], and no match gives the whole text.
	 */
	String[] split(String text) {
		int stop_at;
		int check;

		Vector list = new Vector();
		int pos = 0;
		int from = 0;
		stop_at = pattern.matchesEmpty() ? 0 : text.length();
		while (pos <= stop_at) {
			check = pattern.checkLength(text, pos, text.length(), false);
			if (check < 0) {
				break;
			}
			pos = check;

			check = pattern.match(text, check, text.length(), false, null);
			if (check >= 0) {
				list.addElement(text.substring(from, pos));
				from = check;
				// An empty match still ends a piece, and the step by one keeps the loop moving.
				if (check == pos) {
					pos++;
				} else {
					pos = check;
				}
			} else {
				pos++;
			}
		}
		list.addElement(text.substring(from));

		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); ++i) {
			result[i] = (String)list.elementAt(i);
		}
		return result;
	}

	String[][] matchAllGroups(String text) {
		int stop_at;
		int check;

		GroupSpan[] g = createGroups();
		Vector list = new Vector();
		int pos = 0;
		stop_at = pattern.matchesEmpty() ? 0 : text.length();
		while (pos <= stop_at) {
			// Clearing before each attempt keeps spans from an earlier match out of this result.
			resetGroups(g);
			check = pattern.checkLength(text, pos, text.length(), false);
			if (check < 0) {
				break;
			}
			pos = check;

			check = pattern.match(text, check, text.length(), false, g);
			if (check >= 0) {
				list.addElement(extractGroups(text, g));
				if (check == pos) {
					pos++;
				} else {
					pos = check;
				}
			} else {
				pos++;
			}
		}
		// No match returns null, not an empty array.
		if (list.size() > 0) {
			String[][] result = new String[list.size()][];
			for (int i = 0; i < list.size(); ++i) {
				result[i] = (String[])list.elementAt(i);
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Groups of the first match, or null when there is none.
	 */
	String[] firstGroups(String text) {
		int stop_at;
		int check;

		GroupSpan[] g = createGroups();
		stop_at = pattern.matchesEmpty() ? 0 : text.length();
		for (int pos = 0; pos <= stop_at; ++pos) {
			check = pattern.checkLength(text, pos, text.length(), false);
			if (check < 0) {
				break;
			}
			pos = check;

			check = pattern.match(text, check, text.length(), false, g);
			if (check >= 0) {
				return extractGroups(text, g);
			}
		}
		return null;
	}
}
