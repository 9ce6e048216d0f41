/*
 * Classifies characters for TermScanner. Whitespace and uppercase are recognised only up to 0xff,
 * while every char above 0xff counts as lowercase and as letter-or-digit; '_' counts as uppercase
 * and as letter-or-digit, and only ASCII 0-9 are digits.
 */
package com.cyvilin.minerva;

import java.io.Reader;

class CharScanner extends TermScanner {
    public boolean isWhitespace(char c) {
	if (c <= 0xff && Character.isWhitespace(c))
	    return true;
	return false;
    }
    
    public boolean isLowerCase(char c) {
	if (c <= 0xff && !Character.isLowerCase(c))
	    return false;
	return true;
    }

    public CharScanner(Reader in, String fileName) {
	super(in, fileName);
    }

    public boolean isDigit(char c) {
	if ('0' <= c && c <= '9')
	    return true;
	return false;
    }

    public boolean isUpperCase(char c) {
	if (c == '_') {
	    return true;
	}
	if (c > 0xff || !Character.isUpperCase(c))
	    return false;
	return true;
    }

    public boolean isLetterOrDigit(char c) {
	if (c <= 0xff && c != '_' && !Character.isLetterOrDigit(c))
	    return false;
	return true;
    }
}
