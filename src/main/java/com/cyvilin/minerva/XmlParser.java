package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A parser for XML that builds Minerva terms for the document it reads.
 */

public class XmlParser {

    /**
     * Option flag for the parser, meaning that whitespace preceding, following, and
     * between chardata nodes is to be ignored instead of being returned in the
     * parse tree.  chardata nodes are trimmed.
     */

    public static final int IGNORE_WHITESPACE = 1;

    /**
     * Option flag for the parser, meaning that comments should be ignored instead of being
     * placed into the parse tree
     */

    public static final int IGNORE_COMMENTS = 2;

    /**
     * Option flag for the parser, meaning that processing instructions should be ignored instead of being
     * placed into the parse tree
     */

    public static final int IGNORE_PROCESSING_INSTRUCTIONS = 4;

    /**
     * Default options for the XML parser are all on.
     */

    public static final int DEFAULT_OPTIONS = IGNORE_WHITESPACE | IGNORE_COMMENTS | IGNORE_PROCESSING_INSTRUCTIONS;

    /*
     * Skips white space.
     */

    void skipWhitespace() throws IOException {

        while (current >= 0 && Character.isWhitespace((char) current)) {
            advance();
        }
    }

    /**
     * Returns true if the given character value is a valid XML character.
     */

    boolean isXmlChar(int c) {

        if (c == 0x9 || c == 0xA || c == 0xD || (0x20 <= c && c <= 0xD7FF) || (0xE000 <= c && c <= 0xFFFD) || (0x10000 <= c && c <= 0x10FFFF)) {
            return true;
        } else {
            return false;
        }
    }	    

    /*
     * Moves to the next character of input.   Takes care of line counting.
     */

    void advance() throws IOException {
	// The line counter moves when the parser steps off a '\n', so the newline counts at the end of
	// its own line; column then restarts at 1 for the next character.
	if (current == '\n') {
	    line++;
	    column = 0;
	}
        column++;
        // A '\r' is never returned as input. It is read past, so a CR LF pair reaches the parser
        // as a single '\n' and a lone CR is dropped.
        do {
	    current = reader.read();
        } while (current == '\r');
    }

    /*
     * Initializes the entity table with the predefined XML entities.
     */

    private void initEntities() {
		    
	entities.put("lt", "<");
	entities.put("gt", ">");
	entities.put("amp", "&");
	entities.put("apos", "'");
	entities.put("quot", "\"");
    }

    /**
     * Parse an entire document, starting with an optional XML declaration, then any elements or
     * comments, then a required root element.  After the root element, any additional whitespace,
     * comments, and processing instructions are allowed.  The end of the file (all input) must
     * follow immediately after those constructs.
     */

    public int parseDocument() throws IOException, MinervaException {

	int phase = PHASE_START;
	int result = tree.getNil();
	int tail = 0;

	while (current >= 0) {

	    // child stays 0 for whitespace, DOCTYPE and ignored items, which add nothing to the prolog
	    // list.
	    int child = 0;

	    if (current == '<') {
		advance();

		/*
		 * This pattern match:
		 *
		 *   <? identifier
		 *
		 * is the XML declaration only when the name is "xml" and it comes
		 * first (phase is still PHASE_START); otherwise it's a processing
		 * instruction.
		 */

		if (current == '?') {
		    advance();
		    String name = parseName("identifier");
		    skipWhitespace();
		    // Only the very first item can be the declaration. Any loop pass, even one that only
		    // skipped a whitespace character, leaves PHASE_START, so "<?xml" after leading
		    // whitespace is parsed as a processing instruction.
		    if (phase != PHASE_START || !name.equals("xml")) {
			child = parsePIBody(name);
		    } else {
			skipWhitespace();
			int args = tree.getNil();
			int tailArg = 0;
			// End of input cannot spin here, because parseAttribute fails when -1 is not a name
			// start.
			while (current != '?') {
			    int cell = tree.newListCell(parseAttribute(), tree.getNil());
			    if (tailArg == 0) {
				args = cell;
			    } else {
				tree.setArg(1, tailArg, cell);
			    }
			    tailArg = cell;
			    skipWhitespace();
			}
			expect("?>");
			child = createXmlDecl(args);
		    }

		} else {

		    /*
		     * Anything other than <! starts the root element.  Before it come
		     * processing instructions, comments, and dtd elements; after it
		     * comes the epilog of whitespace, comments, and processing
		     * instructions.
		     */

		    if (current != '!') {
			int root = parseStartTag();
			int epilog = parseEpilog();
			// The prolog items, the root element and the epilog are the arguments of the document
			// node. parseEpilog returns only once all input is used.
			return tree.allocNamed("document", result, root, epilog);
		    }
		    
		    // After "<!", a '-' begins a comment; anything else must spell DOCTYPE.
		    advance();
		    if (current == '-') {
			child = parseComment();
		    } else {

			/*
			 * Basically, DTDs are ignored so parse the !DOCTYPE ... > we find.
			 * But you can't just look for a match; you have to match angle
			 * brackets.
			 */

			child = skipDoctype();
		    }
		}

	    } else if (Character.isWhitespace((char) current)) {
		advance();
	    } else {
		throw new LocatedParseException(systemId, line, column, "'<' expected");
	    }

	    /*
	     * We got some results; set up to return them.
	     */

	    if (child != 0) {
		// Items are appended in input order. A tail of 0 means the list is still nil; otherwise
		// argument 1 of the last cell, which holds nil, is pointed at the new cell.
		int cell = tree.newListCell(child, tree.getNil());
		if (tail == 0) {
		    result = cell;
		} else {
		    tree.setArg(1, tail, cell);
		}
		tail = cell;
	    }

	    /*
	     * Only do this for the first element.
	     */

	    if (phase == PHASE_START) {
		phase = PHASE_PROLOG;
	    }
	}

	// Reached only when input ends before a root element starts, including after an unterminated
	// DOCTYPE.
	throw new LocatedParseException(systemId, line, column, "'<' expected");
    }

    /*
     * With an open angle bracket consumed, parses the tag name and its
     * attributes.  If the tag ends with "/>" it's an empty element, else
     * its content is parsed up to the end tag.
     */

    private int parseStartTag() throws IOException, MinervaException {

	int content;
	String name = parseName("identifier");
	int args = tree.getNil();
	content = tree.getNil();
	skipWhitespace();
	int tailArg = 0;

	while (current != '>' && current != '/') {
	    int attribute = parseAttribute();
	    attribute = tree.newListCell(attribute, tree.getNil());
	    if (tailArg == 0) {
		args = attribute;
	    } else {
		tree.setArg(1, tailArg, attribute);
	    }
	    tailArg = attribute;
	    skipWhitespace();
	}

	if (current == '/') {
	    expect("/>");
	} else {
	    expect('>');
	    content = parseContentList(name);
	    // An element with separate start and end tags but no content gets a one-item list holding
	    // chardata(""). So <a></a> differs from <a/>, whose content stays nil.
	    if (tree.isNil(content)) {
		content = tree.newListCell(createChardata(""), content);
	    }
	}

	return createElement(name, args, content);
    }

    /*
     * Returns true if the character is a decimal digit.
     */

    boolean isDigit() {

	if ('0' <= current && current <= '9') {
	    return true;
	} else {
	    return false;
	}
    }

    /*
     * Tests to be sure the characters are here and according to the spec, it
     * emits an error if they are not there.
     */

    void expect(String str) throws IOException {

	// Errors point at where the whole string should have started, not at the character that
	// failed.
	int startLine = line;
	int startColumn = column;

	for (int i = 0; i < str.length(); i++) {
	    if (current == str.charAt(i)) {
		advance();
	    } else {
		throw new LocatedParseException(systemId, startLine, startColumn, "'" + str + "' expected");
	    }
	}
    }
    
    /*
     * Tests to be sure the character matches, and if it doesn't emits an error.
     */

    void expect(char c) throws IOException {
	if (current == c) {
	    advance();
	} else {
	    throw new LocatedParseException(systemId, line, column, "'" + c + "' expected");
	}
    }

    /*
     * Converts a standalone XML parser processing instruction into a Prolog
     * term suitable for insertion into a document parse tree. 
     */

    private int createPI(String name, String text) throws MinervaException {

	// Each functor is looked up once, on first use, and kept in its field for all later nodes of
	// that kind.
	if (piLiteral == null) {
	    piLiteral = tree.getFunctor("pi", 2);
	    piLiteral.retain();
	}

	int result = tree.allocStructure(piLiteral);
	tree.setArg(0, result, tree.encodeAtom(name));
	tree.setArg(1, result, tree.encodeAtom(text));

	return result;
    }

    /*
     * Parses an XML parser processing instruction.
     */

    int parsePI() throws IOException, MinervaException {

	expect('?');
	skipWhitespace();
	String name = parseName("identifier");
	skipWhitespace();
	return parsePIBody(name);
    }

    /*
     * Parses the body of a processing instruction whose name has been read,
     * returning 0 when processing instructions are ignored.
     */

    int parsePIBody(String name) throws IOException, MinervaException {

	boolean ignore = (options & IGNORE_PROCESSING_INSTRUCTIONS) != 0;

	textBuffer.setLength(0);
	skipWhitespace();

	while (true) {
	    // A '?' is buffered before the '>' test because it may be ordinary text. For "a??>" both
	    // marks are buffered, only the second is followed by '>', and only that last one is
	    // removed, giving "a?".
	    if (current == '?') {
		if (!ignore) {
		    textBuffer.append((char) current);
		}
		advance();
		if (current == '>') {
		    advance();
		    if (!ignore) {

			/*
			 * At this point, the processing instruction match found the end
			 * of the PI. So now, we remove the final question mark to be
			 * sure it isn't added to the content.
			 */

			textBuffer.setLength(textBuffer.length() - 1);
			return createPI(name, textBuffer.toString());
		    } else {
			return 0;
		    }
		}
	    } else if (current < 0) {
		throw new LocatedParseException(systemId, line, column, "unterminated processing instruction");
	    } else {
		if (!ignore) {
		    textBuffer.append((char) current);
		}
		advance();
	    }
	}
    }

    /*
     * Consumes a character or entity reference from the input stream. Does not do any translation to
     * Prolog; that is up to the caller.
     */

    void parseReference(StringBuffer text) throws IOException {

	expect('&');
	if (current == '#') {
	    text.appendCodePoint(parseCharRef());
	} else {
	    text.append(parseEntityRef());
	}
    }

    /*
     * Parses a decimal or hexadecimal character reference, and returns it.
     */

    int parseCharRef() throws IOException {

	int value = 0;
	int startLine = line;
	// The '&' has already been consumed, so column - 1 points errors at the '&'.
	int startColumn = column - 1;

	expect('#');
	// Only a lowercase 'x' marks hexadecimal. "&#X41;" goes to the decimal branch and fails with
	// "decimal digit expected".
	if (current == 'x') {
	    expect('x');
	    if (isHexDigit()) {
		do {
		    value = 16 * value + Character.digit((char) current, 16);
		    // Checking after every digit keeps value from overflowing an int: the largest value
		    // ever multiplied is 0x10FFFF, and 0x10FFFF * 16 + 15 is 17,825,791.
		    if (value > 0x10FFFF) {
			throw new LocatedParseException(systemId, startLine, startColumn, "character value is out of range");
		    }
		    advance();
		} while (isHexDigit());
	    } else {
		throw new LocatedParseException(systemId, startLine, startColumn, "hexadecimal digit expected");
	    }
	} else if (isDigit()) {
	    do {
		value = 10 * value + Character.digit((char) current, 10);
		if (value > 0x10FFFF) {
		    throw new LocatedParseException(systemId, startLine, startColumn, "value of character reference is out of range");
		}
		advance();
	    } while ('0' <= current && current <= '9');
	} else {
	    throw new LocatedParseException(systemId, startLine, startColumn, "decimal digit expected");
	}

	// The reference must end in ';', and its value must be an allowed XML character, so "&#0;" is
	// rejected.
	expect(';');
	if (isXmlChar(value)) {
	    return value;
	} else {
	    throw new LocatedParseException(systemId, startLine, startColumn, "value of character reference is out of range");
	}
    }

    /*
     * Parses a quoted attribute value, expanding any references in it.
     */

    String parseAttributeValue() throws IOException {

	// textBuffer is shared by all text-gathering methods, so each result must become a String
	// before the next one starts.
	if (current == '\'' || current == '"') {
	    int quote = current;
	    int startLine = line;
	    int startColumn = column;
	    advance();
	    textBuffer.setLength(0);
	    // The closing quote must match the opening one, so a '"' inside a value quoted with '\''
	    // is ordinary text.
	    while (current != quote) {
		if (current == '<') {
		    throw new LocatedParseException(systemId, line, column, "'<' not allowed in attribute value (starting at (" + startLine + "," + startColumn + "))");
		} else if (current < 0) {
		    throw new LocatedParseException(systemId, line, column, "unterminated attribute value (starting at (" + startLine + "," + startColumn + "))");
		} else if (current == '&') {
		    parseReference(textBuffer);
		} else {
		    textBuffer.append((char) current);
		    advance();
		 }
	     }
	     advance();
	     return textBuffer.toString();
	} else {
	    throw new LocatedParseException(systemId, line, column, "attribute value (quoted with ' or \") expected");
	}
    }

    /*
     * Parses a child node of the current element; at the parent's end tag this method returns 0.
     */

    int parseChild(String parent) throws IOException, MinervaException {

	for (;;) {
	    expect('<');
	    int child = 0;
	    if (current == '?') {
		child = parsePI();
	    } else if (current == '!') {
		child = parseBang();
	    } else if (current == '/') {
		expect('/');
		// The end tag must spell the parent name exactly. For parent "a", "</ab>" passes
		// expect("a") and then fails at 'b' in expect('>').
		expect(parent);
		skipWhitespace();
		expect('>');
		return 0; 
	    } else {
		return parseStartTag();
	    }

	    /*
	     * An ignored comment or processing instruction yields no node; if
	     * character data follows it, parse that instead.
	     */

	    if (child == 0 && current != '<') {
		child = parseCharData(parent);
	    }

	    // If ignored markup is followed directly by '<', or by whitespace-only text that yields 0,
	    // the loop goes on to the next '<'.
	    if (child != 0) {
		return child;
	    }
	}
    }

    /*
     * Skip to the equals sign then skip it and any following whitespace.
     */

    void parseEq() throws IOException, MinervaException {
	skipWhitespace();
	expect('=');
	skipWhitespace();
    }

    /*
     * Skip a <!DOCTYPE foo ... > section.  This must match nested angle brackets
     * or it won't match properly.
     */

    int skipDoctype() throws IOException, MinervaException {

	expect("DOCTYPE");
	// The '<' of "<!DOCTYPE" is already consumed, so the count starts at 1. The loop ends after
	// the matching '>' is consumed; end of input also ends it, with no error raised here.
	int opens = 1;
	while (current >= 0 && opens > 0) {
	    switch (current) {
		case '<':
		    opens++;
		    break;
		case '>':
		    opens--;
		    break;
	    }
	    advance();
	}
	return 0;
    }

    /*
     * Creates and returns a node to represent whitespace.
     */

    private int createWhitespace(String text) throws MinervaException {

	if (whitespaceLiteral == null) {
	    whitespaceLiteral = tree.getFunctor("whitespace", 1);
	    whitespaceLiteral.retain();
	}

	int result = tree.allocStructure(whitespaceLiteral);
	tree.setArg(0, result, tree.encodeAtom(text));
	return result;
    }

    /*
     * Consumes an entity reference from the input and returns it as a string.
     */

    String parseEntityRef() throws IOException {

	int startLine = line;
	// The '&' has already been consumed, so column - 1 points errors at the '&'.
	int startColumn = column - 1;
	String name = parseName("entity name");
	expect(';');
	// Only the five entities set by initEntities are known; any other name is an error.
	String result = (String) entities.get(name);
	if (result == null) {
	    throw new LocatedParseException(systemId, startLine, startColumn, "undefined entity: '" + name + "'");
	} else {
	    return result;
	}
    }

    /**
     * Creates a parser on the specified reader, using the specified tree factory.  The
     * line and column counts begin at 1, then advance as characters are consumed.
     * Note this constructor sets up white space, comment, and processing instruction
     * removal.
     */

    public XmlParser(AbstractMachine tree, Reader reader, String systemId) throws IOException {
	this(tree, reader, systemId, DEFAULT_OPTIONS);
    }

    /**
     * Creates a parser on the specified reader, using the specified tree factory.  The
     * line and column counts begin at 1, then advance as characters are consumed.
     * The options are a combination of the IGNORE_ flags.
     */

    public XmlParser(AbstractMachine tree, Reader reader, String systemId, int options) throws IOException {

	this.tree = tree;
        this.reader = reader;
	this.nameBuffer = new StringBuffer();
	this.textBuffer = new StringBuffer();
	this.pendingText = null;
        this.systemId = systemId;
        this.line = 1;
        this.column = 1;
        // Reading one character here sets up the lookahead every method relies on: current always
        // holds the next unconsumed character, or -1 at end of input.
        this.current = reader.read();
 	this.entities = new Hashtable();
	this.options = options;
	this.elementLiteral = null;
	this.attributeLiteral = null;
	this.whitespaceLiteral = null;
	this.chardataLiteral = null;
	this.commentLiteral = null;
	initEntities();
    }

    /*
     * Creates an element structure with the specified tag name.
     */

    private int createElement(String name, int args, int children) throws MinervaException {

	if (elementLiteral == null) {
	    elementLiteral = tree.getFunctor("element", 3);
	    elementLiteral.retain();
	}

	int result = tree.allocStructure(elementLiteral);
	tree.setArg(0, result, tree.encodeAtom(name));
	tree.setArg(1, result, args);
	tree.setArg(2, result, children);

	return result;
    }

    /*
     * Creates an attribute structure key = value.
     */

    private int createAttribute(String key, String value) throws MinervaException {

	if (attributeLiteral == null) {
	    attributeLiteral = tree.getFunctor("=", 2);
	    attributeLiteral.retain();
	}

	int result = tree.allocStructure(attributeLiteral);
	tree.setArg(0, result, tree.encodeAtom(key));
	tree.setArg(1, result, tree.encodeAtom(value));
	return result;
    }

    /*
     * Parses an attribute value pair, and returns it as the Prolog
     * term key = value.
     */

    int parseAttribute() throws IOException, MinervaException {

	String name = parseName("attribute name");
	skipWhitespace();
	expect('=');
	skipWhitespace();
	return createAttribute(name, parseAttributeValue());
    }

    /*
     * Returns true if the current token is a hex digit.
     */

    boolean isHexDigit() {

	if (('a' <= current && current <= 'f') || ('A' <= current && current <= 'F') || isDigit()) {
	    return true;
	} else {
	    return false;
	}
    }

    /*
     * Creates an xml declaration node.
     */

    private int createXmlDecl(int args) throws MinervaException {
	return tree.allocNamed("xml", args);
    }

    /*
     * Parses the comments and processing instructions that follow the root element.
     */

    int parseEpilog() throws IOException, MinervaException {

	int result = tree.getNil();
	int tail = 0;
	skipWhitespace();
	while (current >= 0) {
	    // Every epilog item must start with '<'. Anything not starting with '!' goes to parsePI,
	    // so a second root element fails at its expect('?').
	    expect('<');
	    int child;
	    if (current == '!') {
		advance();
		child = parseComment();
	    } else {
		child = parsePI();
	    }
	    if (child != 0) {
		int cell = tree.newListCell(child, tree.getNil());
		if (tail == 0) {
		    result = cell;
		} else {
		    tree.setArg(1, tail, cell);
		}
		tail = cell;
	    }
	    skipWhitespace();
	}

	return result;
    }

    /*
     * Creates a text structure for cdata.
     */

    private int createChardata(String str) throws MinervaException {

	if (chardataLiteral == null) {
	    chardataLiteral = tree.getFunctor("chardata", 1);
	    chardataLiteral.retain();
	}

	int result = tree.allocStructure(chardataLiteral);
	tree.setArg(0, result, tree.encodeAtom(str));
	return result;
    }

    /*
     * Parses either a comment or a CDATA section, both of which start with <!.
     */
 
    int parseBang() throws IOException, MinervaException {

	expect('!');
	if (current == '-') {
	    return parseComment();
	} else if (current == '[') {
	    return parseCData();
	} else {
	    throw new LocatedParseException(systemId, line, column, "unrecognized/unsupported element!");
	}
    }

    /*
     * Parses and creates a structure to represent a CDATA section.
     */

    int parseCData() throws IOException, MinervaException {

	int startLine = line;
	// The "<!" has already been consumed, so column - 2 points errors at the '<'.
	int startColumn = column - 2;

	expect("[CDATA[");
	textBuffer.setLength(0);
	int count = 0;
	while (true) {
	    if (current < 0) {
		throw new LocatedParseException(systemId, startLine, startColumn, "unterminated cdata section");
	    } else {
		textBuffer.append((char) current);
		advance();
		count++;
	    }
	    // The loop stops with '>' still unread only when the two characters just buffered are
	    // "]]". For "<![CDATA[a]]>" the buffer holds "a]]" with count 3, and truncating to count -
	    // 2 leaves "a".
	    if (current == '>' && count >= 2 && textBuffer.charAt(count - 2) == ']' && textBuffer.charAt(count - 1) == ']') {
		break;
	    }
	}

	textBuffer.setLength(count - 2);
	advance();
	return createChardata(textBuffer.toString());
    }

    /**
     * Parse an XML element from the input.  This is just used to
     * extract partial documents from a stream, and is not taken to be
     * a contiguous document as parseDocument does.
     */

    public int parseElement() throws IOException, MinervaException {
	expect('<');
	return parseStartTag();
    }

    /*
     * Creates an instance of the term comment(commentString) for the given string
     * of input.
     */

    private int createComment(String commentString) throws MinervaException {

	if (commentLiteral == null) {
	    commentLiteral = tree.getFunctor("comment", 1);
	    commentLiteral.retain();
	}

	int result = tree.allocStructure(commentLiteral);
	tree.setArg(0, result, tree.encodeAtom(commentString));
	return result;
    }

    /*
     * Parses the next content node of an element from the stream, and returns it,
     * or 0 at the element's end tag.
     */

    int parseContent(String parent) throws IOException, MinervaException {

	for (;;) {

	    /*
	     * Trailing whitespace cut off the previous chardata node is
	     * returned here as its own whitespace node.
	     */

	    if (pendingText != null) {
		// Held trailing whitespace is returned before any more input is read, so it lands right
		// after the chardata it was cut from.
		int text = createWhitespace(pendingText);
		pendingText = null;
		return text;
	    }

	    // End of input before the end tag also goes to parseChild, whose expect('<') reports it.
	    if (current == '<' || current < 0) {
		return parseChild(parent);
	    } else {
		int result = parseCharData(parent);
		if (result != 0) {
		    return result;
		}
	    }
	}
    }

    /*
     * Parses character data, which is a long sequence of characters that are
     * not involved in any other syntactic structure.  Angle brackets halt the
     * parsing.
     */

    int parseCharData(String parent) throws IOException, MinervaException {

	// keepWhitespace is true only when IGNORE_WHITESPACE is off, that is, when whitespace is kept as
	// nodes.
	boolean keepWhitespace = (options & IGNORE_WHITESPACE) == 0;

	/*
	 * Leading whitespace is collected only when whitespace is kept.
	 */
	
	textBuffer.setLength(0);
	while (current >= 0 && Character.isWhitespace((char) current)) {
	    if (keepWhitespace) {
		textBuffer.append((char) current);
	    }
	    advance();
	}

	/*
	 * Kept leading whitespace becomes its own whitespace node; whitespace
	 * directly before markup yields no node otherwise.
	 */

	if (keepWhitespace && textBuffer.length() > 0) {
	    // With whitespace kept, leading whitespace is returned on its own and the text after it is
	    // read by the next call: " a<" yields whitespace(" ") and then chardata("a").
	    return createWhitespace(textBuffer.toString());
	} else if (current == '<') {
	    // Whitespace-only text directly before markup produces no node; callers treat 0 as nothing
	    // found and keep reading.
	    return 0;
	}

	/*
	 * Keep gathering it until we stop for whatever reason.
	 */

	while (current >= 0 && current != '<') {
	    if (current == '&') {
		parseReference(textBuffer);
	    } else {
		textBuffer.append((char) current);
		advance();
	    }
	}

	/*
	 * The following figures out how much whitespace is on the end of the
	 * chardata node that's about to be generated.
	 */

	int trimLength = textBuffer.length();
	while (trimLength > 0 && Character.isWhitespace(textBuffer.charAt(trimLength - 1))) {
	    trimLength--;
	}

	/*
	 * Trailing whitespace is cut off; when whitespace is kept it is
	 * returned next as a whitespace node.
	 */

	if (trimLength != textBuffer.length()) {
	    if (keepWhitespace) {
		// The tail is copied before the buffer is truncated, because textBuffer is reused. For "ab
		// " the node is chardata("ab"), and when whitespace is kept, "  " is held for
		// parseContent.
		pendingText = textBuffer.toString().substring(trimLength);
	    }
	    textBuffer.setLength(trimLength);
	}

        return createChardata(textBuffer.toString());
    }


    /*
     * Parses the content of an element up to its end tag and returns it as a list.
     */

    int parseContentList(String parent) throws IOException, MinervaException {

	int result = tree.getNil();
	int tail = 0;
	int child;

	while ((child = parseContent(parent)) != 0) {
	    int cell = tree.newListCell(child, tree.getNil());
	    if (tail == 0) {
		result = cell;
	    } else {
		tree.setArg(1, tail, cell);
	    }
	    tail = cell;
	}
 
	return result;
    }

    /*
     * Parses a comment
     *
     *    <!-- comment -->
     *
     * from the input and returns it, or 0 when comments are ignored.
     */

    int parseComment() throws IOException, MinervaException {

	boolean ignoreComments = (options & IGNORE_COMMENTS) != 0;
	int startLine = line;
	// The "<!" has already been consumed, so column - 2 points errors at the '<'.
	int startColumn = column - 2;

	expect("--");
	textBuffer.setLength(0);
	for (;;) {
	    while (current >= 0 && current != '-') {
		if (!ignoreComments) {
		    textBuffer.append((char) current);
		}
		advance();
	    }
	    // Steps past a '-'. A single '-' is part of the text and scanning goes on, while a second
	    // '-' ends the loop.
	    if (current >= 0) {
		advance();
		if (current != '-') {
		    if (!ignoreComments) {
		        textBuffer.append('-');
		    }
		}
	    }
	    if (current < 0 || current == '-') {
		break;
	    }
	}

	/*
	 * End of comment reached.
	 */

	if (current < 0) {
	    throw new LocatedParseException(systemId, startLine, startColumn, "unterminated comment");
	}

	// Past the second '-', only '>' may follow, so "--" anywhere else in a comment is rejected
	// below.
	advance();
	if (current == '>') {
	    advance();
	    if (ignoreComments) {
		return 0;
	    } else {
		return createComment(textBuffer.toString());
	    }
	} else {
	    throw new LocatedParseException(systemId, line, column - 1, "comment must not contain '--'");
	}
    }

    /*
     * A pattern to gobble up an XML name.
     *
     * <name>    ::= (<letter>|"_"|":") (<letter>|<digit>|"."|"-"|"_"|":")*
     *
     */

    String parseName(String expected) throws IOException {

	if ((current >= 0 && Character.isLetter((char) current)) || current == '_' || current == ':') {
	    nameBuffer.setLength(0);
	    do {
		nameBuffer.append((char) current);
		advance();
	    } while ((current >= 0 && Character.isLetterOrDigit((char) current)) || current == '.' || current == '-' || current == '_' || current == ':');
	    return nameBuffer.toString();
	} else {
	    throw new LocatedParseException(systemId, line, column, expected + " expected");
	}
    }

    private AbstractMachine tree;
    private Reader reader;
    private StringBuffer textBuffer;
    private StringBuffer nameBuffer;
    private Hashtable entities;
    private String pendingText;
    private String systemId;
    private int line;
    private int column;
    private int current;
    private int options;

    private Literal elementLiteral;
    private Literal attributeLiteral;
    private Literal whitespaceLiteral;
    private Literal chardataLiteral;
    private Literal commentLiteral;
    private Literal piLiteral;

    private static final int PHASE_START			= 1;
    private static final int PHASE_PROLOG		= 2;
    private static final int PHASE_BODY		= 3;

}
