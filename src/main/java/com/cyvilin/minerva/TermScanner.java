package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Reader;

/**
 * A scanner for text with terms. Methods can be overridden for different
 * strategies to scan constants, numbers and layout.
 *
 */
class TermScanner extends TrackingReader {

	/**
	 * Closes the buffer.
	 */
	public void close() throws IOException {
		super.close();
		token = null;
		buffer = null;
	}
	
	/**
	 * Scans unquoted atoms and variables.
	 */
	public int scanName(int ch) throws IOException {
		// Reads while name chars follow and pushes the first other char back. Always returns ATOM;
		// nextToken remaps capitalised names to VARIABLE.
		buffer.setLength(0);
		while (ch >= 0 && isLetterOrDigit((char) ch)) {
			buffer.append((char) ch);
			ch = read();
		}
		unread(ch);
		token = buffer.toString();
		return ATOM;
	}

	/**
	 * Scans integers, returns the first char that is not a digit.
	 * @param ch
	 * @throws IOException
	 */
	public int scanInteger(int ch) throws IOException {
		// Appends to whatever buffer already holds. The returned char is not pushed back, so the
		// caller must unread it. EOF (-1) casts to a non-digit and ends the loop.
		while (isDigit((char) ch)) {
			buffer.append((char) ch);
			ch = read();
		}
		return ch;
	}

	/**
	 * Returns true if the character is white space.
	 * @param ch char to test
	 */
	public boolean isWhitespace(char ch) {
		return Character.isWhitespace(ch);
	}
	
	/**
	 * Returns true if the character is start of an unquoted atom.
	 * @param ch char to test
	 */
	public boolean isLowerCase(char ch) {
		return Character.isLetter(ch) && !Character.isUpperCase(ch);
	}
	
	/**
	 * Returns the line number a token was scanned from.
	 */
	public int getTokenLine() {
		return tokenLine;
	}
	
	/**
	 * Returns the text of the last token.
	 */
	public String getToken() {
		return token;
	}
	
	/**
	 * Scans the next token and returns its code.
	 */
	int nextToken() throws IOException {
		int ch = read();
		// layoutBefore records whitespace or a comment before the token, which makes "f ("
		// SP_OPEN_BRACKET and "f(" OPEN_BRACKET.
		layoutBefore = false;
		for (;;) {
	
			while (ch >= 0 && isWhitespace((char) ch)) {
				layoutBefore = true;
				ch = read();
			}
			
			tokenLine = getLine();
			// The token's first char is already consumed, hence minus one. At end of input nothing
			// was read, hence the increment. A token at line start gets column 1.
			tokenColumn = getColumn() - 1;
			if (ch < 0) {
				++tokenColumn;
				return END_OF_FILE;
			}
	
			switch (ch) {
			case '(':
				if (layoutBefore)
					return SP_OPEN_BRACKET;
				else
					return OPEN_BRACKET;
			case ')':
				return CLOSE_BRACKET;
			case '[':
				return OPEN_LIST;
			case ']':
				return CLOSE_LIST;
			case '{':
				return OPEN_CURLY;
			case '}':
				return CLOSE_CURLY;
			case ',':
				return COMMA;
			case '|':
				return HBAR;
			case '.':
				// could be an atom after all
				ch = read();
				// A dot ends a clause only before end of input, '%' or whitespace. A following \n
				// or \r\n is consumed and anything else is pushed back. Otherwise the dot starts a
				// graphic atom.
				if (ch < 0 || ch == '%' || isWhitespace((char) ch)) {
					if (ch == '\r')
						ch = read();
					if (ch != '\n')
						unread(ch);
					return FULLSTOP;
				}
				buffer.setLength(0);
				buffer.append('.');
				return scanGraphic(ch);
			case '%':
				layoutBefore = true;
				// A line comment counts as layout; the newline stays in ch and is skipped as
				// whitespace on the next pass.
				ch = read();
				while (ch != '\n' && ch >= 0)
					ch = read();
				break;
			case '/':
				ch = read();
				if (ch == '*') {
					layoutBefore = true;
					if (!skipBlockComment())
						return WRONG_COMMENT;
					ch = read();
					break;
				}
				buffer.setLength(0);
				buffer.append('/');
				return scanGraphic(ch);
			case '\'':
				return scanQuote('\'');
			case '"':
				return scanQuote('"');
	
			// A leading zero goes through scanZeroPrefixed so radix and char-code prefixes are
			// recognised.
			case '0':
				return scanZeroPrefixed();
	
			default:
				if (isDigit((char) ch)) {
					buffer.setLength(0);
					return scanNumber(ch);
				}
	
				// The lower-case test comes first; '_' and upper-case letters start variables.
				if (isLowerCase((char) ch))
					return scanName(ch);
	
				if (isUpperCase((char) ch)) {
					scanName(ch);
					return VARIABLE;
				}
	
				if (isGraphic((char) ch)) {
					buffer.setLength(0);
					scanGraphic(ch);
					return ATOM;
				}
				// Any other char becomes a one-char atom.
				token = String.valueOf((char) ch);
				return ATOM;
			}
		}
	}

	/**
	 * Creates a new scanner, a CharScanner if text is true.
	 *
	 */
	static final TermScanner create(Reader r, String srcName, boolean text) {
		if (text)
			return new CharScanner(r, srcName);
		else
			return new TermScanner(r, srcName);
	}

	public TermScanner(Reader reader, String src) {
		super(reader, src);
	}

	public boolean isDigit(char ch) {
		return Character.isDigit(ch);
	}

	/**
	 * Scans a quoted atom or string.
	 * 
	 * @param quote the quote char (' or ")
	 * @exception java.io.IOException
	 *                On failure reading stream.
	 */
	public int scanQuote(char quote) throws IOException {
		int ch;
		buffer.setLength(0);
		for (;;) {
			ch = read();

			// A newline or end of input before the closing quote yields WRONG_STRING for " and
			// WRONG_QUOTE otherwise.
			while (ch != quote) {
				if (ch < 0 || ch == '\n' || ch == '\r') {
					// wrong quote
					unread(ch);
					return quote == '"' ? WRONG_STRING : WRONG_QUOTE;
				}

				if (ch == '\\') {

					// escape
					ch = read();
					// Backslash-newline continues the text. Following whitespace, including blank
					// lines, is skipped, and the next char must be the quote, which is not kept.
					// Example: 'ab\ then newline then   'cd' scans as abcd.
					if (ch == '\n' || ch == '\r') {
						// escape new line
						do {
							// read til eol
							ch = read();
						} while (ch >= 0 && isWhitespace((char) ch));

						if (ch != quote) {
							// rogue chars on line, unsupported
							unread(ch);
							return quote == '"' ? WRONG_STRING : WRONG_QUOTE;
						}
						ch = read();
						continue;
					}
					ch = scanEscape(ch);
					if (ch < 0)
						return WRONG_ESCAPE;
				}
				buffer.append((char) ch);
				ch = read();
			}
			// A doubled quote stands for one quote char, so 'it''s' gives it's.
			ch = read();
			if (ch != quote)
				break;
			buffer.append(quote);
		}
		unread(ch);
		token = buffer.toString();
		return quote == '"' ? STRING : ATOM;
	}

	/**
	 * Scans an ASCII escape sequence (C-escapes), the opening backslash has been read. 
	 * @param ch the char
	 * @exception java.io.IOException On failure reading stream.
	 */
	public int scanEscape(int ch) throws IOException {
		// Returns the char code, or -1 with the offending char pushed back.
		switch (ch) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7': {
			int n = 0;
			// Octal digits run up to a closing backslash, so \101\ gives 65.
			while (ch != '\\') {
				if ('0' <= ch && ch <= '7')
					n = n * 8 + ch - '0';
				else {
					unread(ch);
					return -1;
				}
				ch = read();
			}
			return n;
		}

		// Hex digits also need a closing backslash, so \x41\ gives 65.
		case 'x': {
			ch = read();
			int n = 0;
			do {
				int k = Character.digit((char) ch, 16);
				if (k < 0) {
					// not a digit
					unread(ch);
					return -1;
				}
				n = n * 16 + k;
				ch = read();
			} while (ch != '\\');
			return n;
		}

		case 'u': {
			do {
				ch = read();
			} while (ch == 'u');
			int n = 0;
			int i = 0;
			do {
				int k = Character.digit((char) ch, 16);
				if (k < 0) {
					// not a digit
					unread(ch);
					return -1;
				}
				n = n * 16 + k;
				ch = read();
			} while (++i < 4);
			unread(ch);
			return n;
		}

		case 'a':
			return 0x0007;

		case 'b':
			return 0x0008;

		case 'f':
			return 0x000c;

		case 'n':
			return 0x000a;

		case 'r':
			return 0x000d;

		case 't':
			return 0x0009;

		case 'v':
			return 0x000b;

		case 'e':
			return 0x001b;

		case '\\':
		case '\'':
		case '"':
		case '`':
			return ch;
		}
		unread(ch);
		return -1;
	}

	/**
	 * Scans an hexadecimal literal.
	 */
	public int scanHexInteger(int ch) throws IOException {
		while (ch >= 0 && Character.digit((char) ch, 16) >= 0) {
			buffer.append((char) ch);
			ch = read();
		}
		return ch;
	}

	/**
	 * Scans a number without a radix prefix.
	 */
	public int scanNumber(int ch) throws IOException {
		ch = scanInteger(ch);

		if (ch == '.') {
			// look ahead
			ch = read();
			// With "1." followed by a non-digit, both chars are pushed back so the dot can end the
			// clause. This relies on two chars of pushback.
			if (ch < 0 || !isDigit((char) ch)) {
				unread(ch);
				unread('.');
				token = buffer.toString();
				return NUMBER;
			}

			// continue to scan number
			buffer.append('.');
			ch = scanInteger(ch);
		}

		// An e or E with no digits after it or its sign is pushed back and is not part of the
		// number, so "2e+x" scans as 2.
		if (ch == 'e' || ch == 'E') {
			// scan exponent
			char expLetter = (char) ch;
			ch = read();
			if (ch == '+' || ch == '-') {
				char sign = (char) ch;
				ch = read();
				if (ch < 0 || !isDigit((char) ch)) {
					// back to exp
					unread(ch);
					unread(sign);
					ch = expLetter;
				} else {
					// has digit
					buffer.append(expLetter);
					buffer.append(sign);
					ch = scanInteger(ch);
				}
			} else if (ch >= 0 && isDigit((char) ch)) {
				// scan number
				buffer.append(expLetter);
				ch = scanInteger(ch);
			} else {
				// back to e/E
				unread(ch);
				ch = expLetter;
			}
		}

		token = buffer.toString();
		unread(ch);
		return NUMBER;
	}
	public boolean isUpperCase(char ch) {
		return ch == '_' || Character.isUpperCase(ch);
	}
	/**
	 * Includes '.', which nextToken handles separately when it starts a token, and '&', as
	 * the writer does. '%' is not graphic, so a graphic atom ends where a line comment starts.
	 */
	public boolean isGraphic(char ch) {
		return ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '\\'
		|| ch == '^' || ch == '<' || ch == '>' || ch == '=' || ch == '@'
			|| ch == '$' || ch == '&' || ch == '~' || ch == '#' || ch == '?'
			|| ch == '.' || ch == ':';
	}

	/**
	 * Scans a graphic atom, appending to the chars already in the buffer.
	 */
	public int scanGraphic(int ch) throws IOException {
		while (ch >= 0 && isGraphic((char) ch)) {
			buffer.append((char) ch);
			ch = read();
		}
	
		unread(ch);
		token = buffer.toString();
		return ATOM;
	}
	
	/**
	 * Returns true if the character is part of an unquoted atom or variable.
	 * @param ch char to test
	 */
	public boolean isLetterOrDigit(char ch) {
		return ch == '_' || Character.isLetterOrDigit(ch);
	}

	/**
	 * Scans a 0-prefixed number.
	 */
	int scanZeroPrefixed() throws IOException {
		// The prefix letter stays in the token, as in "0x1F".
		buffer.setLength(0);
		buffer.append('0');
		int ch = read();
		switch (ch) {
		case 'b':
			// binary
			buffer.append((char) ch);
			ch = read();
			ch = scanInteger(ch);
			break;
		case 'o':
			// octal
			buffer.append((char) ch);
			ch = read();
			ch = scanInteger(ch);
			break;
		case 'x':
			// hex
			buffer.append((char) ch);
			ch = read();
			ch = scanHexInteger(ch);
			break;
		case 'u':
			// unicode
			buffer.append((char) ch);
			ch = read();
			ch = scanHexInteger(ch);
			break;
		// 0'c gives the decimal code of c as the token, so 0'a gives "97". A quote must be doubled
		// (0'''), and escapes are allowed.
		case '\'': {
			// char code or char
			ch = read();
			if (ch == '\\') {
				ch = scanEscape(read());
				if (ch < 0)
					return WRONG_NUMBER;
			} else if (ch == '\'') {
				ch = read();
				if (ch != '\'')
					return WRONG_NUMBER;
			}
			token = String.valueOf(ch);
			return NUMBER;
		}
		// "0.5" and a plain 0 fall through to scanNumber with "0" already in buffer.
		case '.':
			// float
		default:
			// unprefixed
			return scanNumber(ch);
		}
	
		token = buffer.toString();
		unread(ch);
		return NUMBER;
	}

	/**
	 * Skips a block comment after its opening slash and star. Returns false if
	 * the end of the stream is reached first.
	 */
	boolean skipBlockComment() throws IOException {
		int ch;
		do {
			ch = read();
			while (ch >= 0 && ch != '*')
				ch = read();
			// possible end
			do {
				ch = read();
			} while (ch == '*');
			if (ch < 0)
				break;
		} while (ch != '/');
	
		if (ch != '/') {
			unread(ch);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the column the token starts at.
	 */
	public int getTokenColumn() {
		return tokenColumn;
	}

	private boolean layoutBefore = false;
	private int tokenLine = 0;
	private int tokenColumn = 0;
	
	public static final int ATOM = 0;
	public static final int VARIABLE = 1;
	public static final int STRING = 2;
	public static final int NUMBER = 3;
	
	public static final int OPEN_BRACKET = 4;
	public static final int SP_OPEN_BRACKET = 5;
	public static final int CLOSE_BRACKET = 6;
	public static final int OPEN_LIST = 7;
	public static final int CLOSE_LIST = 8;
	public static final int OPEN_CURLY = 9;
	public static final int CLOSE_CURLY = 10;
	public static final int HBAR = 11;
	public static final int COMMA = 12;
	public static final int FULLSTOP = 13;
	public static final int END_OF_FILE = 14;
	
	public static final int WRONG_ESCAPE = 15;
	public static final int WRONG_STRING = 16;
	public static final int WRONG_COMMENT = 17;
	public static final int WRONG_NUMBER = 18;
	public static final int WRONG_QUOTE = 19;
	
	/**
	 * Indexed by token code; the order must match the constants above.
	 */
	public static final String[] names = {
			/* ATOM */	"atom",
			/* VARIABLE */	"variable",
			/* STRING */	"string",
			/* NUMBER */	"number",
			/* OPEN_BRACKET */	"(",
			/* SP_OPEN_BRACKET */	" (",
			/* CLOSE_BRACKET */	")",
			/* OPEN_LIST */		"[",
			/* CLOSE_LIST */	"]",
			/* OPEN_CURLY */	"{",
			/* CLOSE_CURLY */	"}",
			/* HBAR */	"|",
			/* COMMA */	",",
			/* FULLSTOP */	"fullstop",
			/* END_OF_FILE */	"end_of_file",
			/* WRONG_ESCAPE */	"escape",
			/* WRONG_STRING */	"string",
			/* WRONG_COMMENT */	"comment",
			/* WRONG_NUMBER */	"number",
			/* WRONG_QUOTE */	"quote"
	};
	
	private String token = null;
	private StringBuffer buffer = new StringBuffer();


}
