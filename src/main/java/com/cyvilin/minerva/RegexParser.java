/*
 * Parses a pattern string into a tree of PatternNode objects by recursive descent, with '%' rather
 * than backslash as the escape character. parse calls parseAlternation, which splits on '|' and
 * calls parseSequence for each branch; parseSequence reads atoms, recurses for parenthesised
 * groups and passes each atom through parseQuantifier. All the methods share the cursor pos over
 * pchar, and groupCount numbers capture groups in the order their '(' appears. Any syntax error
 * throws MinervaException with a 1-based column.
 */
package com.cyvilin.minerva;

class RegexParser {

	private String s;
	private char[] pchar;
	private int groupCount;
	private int pos;

	/**
	 * Stops at ')' or '|' without consuming it, so the caller can check for it; an empty branch
	 * such as the one in "a||b" or "()" is an error, while an empty whole pattern yields
	 * EmptyNode.
	 */
	protected PatternNode parseSequence() throws MinervaException {
		PatternNode result = null;
		while (pos < pchar.length) {
			PatternNode node = null;
			char c = pchar[pos];
			switch (c) {
				case '(':
					++pos;
					// Type 0 is a capture group, 1 is "(?:", 2 is "(?!" and 3 is "(?="; type 1
					// keeps the bare body.
					int type = 0;
					int group = -1;
					if (pos < pchar.length && pchar[pos] == '?') {
						++pos;
						if (pos < pchar.length) {
							switch (pchar[pos]) {
								case ':':
									type = 1;
									break;
								case '!':
									type = 2;
									break;
								case '=':
									type = 3;
									break;
								default:
									error(":,! or = expected");
							}
							++pos;
							node = parseAlternation();
						} else {
							error("premature end of pattern");
						}
					} else {
						// Pre-increment numbers the first capture group 1.
						group = ++groupCount;
						PatternNode body = parseAlternation();
						node = new CaptureGroupNode(group, body);
					}
					if (pos >= pchar.length || pchar[pos] != ')') {
						error(") expected");
					}
					++pos;
					switch (type) {
						case 2:
							node = new LookaheadPattern(node, false);
							break;
						case 3:
							node = new LookaheadPattern(node, true);
							break;
					}
					break;
				case ')':
				case '|':
					if (result == null) {
						error("unexpected metacharacter");
					}
					return result;
				case '$':
					++pos;
					node = new EndAnchor();
					break;
				case '%':
					++pos;
					node = parseEscape();
					break;
				case '+':
				case '*':
				case '?':
				// error always throws, so these cases never reach the '.' case below; a quantifier
				// with nothing before it, or a second quantifier as in "a**", ends up here.
				case '}':
				case '{':
				case ']':
					error("unexpected metacharacter");
				case '.':
					++pos;
					node = new DotNode();
					break;
				case '[':
					++pos;
					node = parseCharClass();
					break;
				case '^':
					++pos;
					node = new StartAnchor();
					break;
				default:
					++pos;
					node = new StringNode(c);
					break;
			}
			// Adjacent literals merge into one StringNode, so "ab" is a single node, while in
			// "ab*" the b is wrapped in a RepeatNode first and is not merged.
			PatternNode quantified = parseQuantifier(node);
			if (result == null) {
				result = quantified;
			} else if (result instanceof StringNode &&
				quantified instanceof StringNode) {
				((StringNode)result).append((StringNode)quantified);
			} else {
				result = new SequenceNode(result, quantified);
			}
		}
		if (result == null) {
			result = new EmptyNode();
		}
		return result;
	}

	/**
	 * Used only while reading character classes, so running out of input is reported as a missing
	 * ']'.
	 */
	char next() throws MinervaException {
		if (pos >= pchar.length) {
			error("] expected");
		}
		return pchar[pos++];
	}

	int getGroupCount() {
		return groupCount;
	}

	RegexParser(String s) {
		this.s = s;
		pchar = s.toCharArray();
		groupCount = 0;
		pos = 0;
	}

	/**
	 * A '?' right after a quantifier, as in "a*?", is consumed here and calls disableRecursion on
	 * the repeat.
	 */
	protected PatternNode makeReluctant(RepeatNode n) {
		if (pos < pchar.length && pchar[pos] == '?') {
			++pos;
			n.disableRecursion();
		}
		return n;
	}

	PatternNode parse() throws MinervaException {
		PatternNode n = parseAlternation();
		if (pos < pchar.length) {
			error("unexpected " + pchar[pos]);
		}
		n.computeMinLength();
		return n;
	}

	/**
	 * Integer.MAX_VALUE stands for no upper bound; for example, "{3}" gives 3..3, "{2,}" gives
	 * 2..MAX_VALUE and "{2,5}" gives 2..5.
	 */
	protected PatternNode parseQuantifier(PatternNode node) throws
		MinervaException {
		if (pos < pchar.length) {
			int min = 0, max = 0;
			switch (pchar[pos]) {
				case '+':
					++pos;
					min = 1;
					max = Integer.MAX_VALUE;
					break;
				case '*':
					++pos;
					min = 0;
					max = Integer.MAX_VALUE;
					break;
				case '?':
					++pos;
					min = 0;
					max = 1;
					break;
				case '{':
					++pos;
					min = max = parseInt();
					if (pos < pchar.length && pchar[pos] == ',') {
						++pos;
						if (pos < pchar.length && pchar[pos] == '}') {
							max = Integer.MAX_VALUE;
						} else {
							max = parseInt();
						}
					}
					if (pos >= pchar.length || pchar[pos] != '}') {
						error("} expected");
					}
					++pos;
					if (min > max) {
						error("{min,max}: min greater than max");
					}
					break;
				default:
					return node;
			}
			node = makeReluctant(new RepeatNode(node, min, max));
		}
		return node;
	}

	/**
	 * Control letters become their character codes, d/s/w and their capitals become CharTypeNode,
	 * i/I and < > become case and boundary nodes, and any other character is taken literally, so
	 * "%." matches a dot and "%%" a percent sign.
	 */
	protected PatternNode parseEscape() throws MinervaException {
		if (pos < pchar.length) {
			char c = pchar[pos++];
			switch (c) {
				case 'f': c = (char)12; break;	// form feed
				case 'n': c = (char)10; break;	// newline
				case 'r': c = (char)13; break;	// carriage return
				case 't': c = (char)9; break;	// horizontal tab
				case 'v': c = (char)11; break;	// vertical tab
				case 'a': c = (char)7; break;	// alarm
				case 'e': c = (char)27; break;	// escape
				case 'b': c = (char)8; break;	// backspace
				// FIXME: need a solution for octal and hexadecimal chars.
				case 'd': return new CharTypeNode(CharTypeNode.DIGIT, false);
				case 'D': return new CharTypeNode(CharTypeNode.DIGIT, true);
				case 's': return new CharTypeNode(CharTypeNode.SPACE, false);
				case 'S': return new CharTypeNode(CharTypeNode.SPACE, true);
				case 'w': return new CharTypeNode(CharTypeNode.WORD, false);
				case 'W': return new CharTypeNode(CharTypeNode.WORD, true);
				case 'i': return new CaseAwarePattern(true);
				case 'I': return new CaseAwarePattern(false);
				case '<': return new BoundaryNode(true);
				case '>': return new BoundaryNode(false);
			}
			return new StringNode(c);
		} else {
			error("illegal escape sequence");
			return null;
		}
	}

	/**
	 * Reads one or more decimal digits at pos.
	 */
	protected int parseInt() throws MinervaException {
		int n = 0;
		int save = pos;
		while (pos < pchar.length && Character.isDigit(pchar[pos])) {
			n = n * 10 + Character.digit(pchar[pos], 10);
			++pos;
		}
		if (save == pos) {
			error("number expected");
		}
		return n;
	}

	/**
	 * Right recursion nests alternatives to the right: "a|b|c" becomes Alternation(a,
	 * Alternation(b, c)).
	 */
	protected PatternNode parseAlternation() throws MinervaException {
		PatternNode n = parseSequence();
		if (pos < pchar.length && pchar[pos] == '|') {
			++pos;
			n = new AlternationNode(n, parseAlternation());
		}
		return n;
	}

	/**
	 * pos is 0-based, so the reported column is pos + 1.
	 */
	private void error(String text) throws MinervaException {
		throw new MinervaException("regexp_syntax_error", text,
			"column=" + (pos + 1));
	}

	/**
	 * Characters are read raw with next(), so '%' has no escape meaning inside a class. The first
	 * character after '[' or '^' is taken even if it is ']', so "[]a]" holds ']' and 'a'; "a-z"
	 * adds a range, and a reversed range such as "z-a" is an error.
	 */
	protected PatternNode parseCharClass() throws MinervaException {
		boolean negated = false;
		if (pos < pchar.length && pchar[pos] == '^') {
			negated = true;
			++pos;
		}
		CharClassNode cc = new CharClassNode(negated);
		do {
			char c = next();	// note: char after [ or ^ can be a ]
			char rangeEnd;
			if (pos < pchar.length && pchar[pos] == '-') {
				++pos;
				rangeEnd = next();
				if (c > rangeEnd) {
					error("invalid range");
				}
				cc.addRange(c, rangeEnd);
			} else {
				cc.addChar(c);
			}
		} while (pos < pchar.length && pchar[pos] != ']');
		if (pos >= pchar.length) {
			error("] expected");
		}
		++pos;
		return cc;
	}
}
