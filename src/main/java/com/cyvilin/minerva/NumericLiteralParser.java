/*
 * Turns source text for a number into a literal code. parseNumber skips leading whitespace and one
 * sign, then dispatches. A leading 0 followed by b, o, x, u or a quote selects binary, octal, hex,
 * a four-digit hex code or a character literal. Otherwise decimal digits accumulate in a long, and
 * a '.' or exponent letter after them hands the whole text to Double.valueOf. Integer results go
 * through IntegerTerm.encode with the sign applied last, and malformed text throws
 * NumberFormatException through fail.
 */
package com.cyvilin.minerva;

abstract class NumericLiteralParser extends Literal {
    int getSizeEstimate() { return 8; }
    abstract double asDouble();
    /**
     * Needs at least one hex digit after the prefix and rejects any other character; each digit
     * shifts in four bits, so "0x1F" gives 1 and then 31.
     */
    private static int parseHex(Literals context, boolean negate,
                                String text, int pos) throws
        NumberFormatException {
        long result = 0L;
        int len = text.length();
        if(pos >= len) fail(text);
        for(;; ++pos) {
            if(pos >= len) {
                if(negate) result = -result;
                return IntegerTerm.encode(context, result);
            }else{
                int digitValue = Character.digit(text.charAt(pos), 16);
                if(digitValue < 0) fail(text);
                result = (result << 4) + digitValue;
            }
        }
    }
    /**
     * The char is widened to int before negation, so "-0'a" gives -97.
     */
    private static int makeCharConstant(Literals context,
                                        boolean negate, char value) {
        return IntegerTerm.encode(context, negate? -value: value);
    }
    static int parseNumber(Literals context,
                           String text) throws NumberFormatException {
        int pos = 0;
        boolean negate = false;
        int len = text.length();
        // Only whitespace before the sign is skipped, and one sign ends the scan, so " -5" parses
        // while "- 5" and "--5" fail.
        while(pos < len) {
            char next = text.charAt(pos);
            if(Character.isWhitespace(next)) {
                ++pos;
            }else if(next == '+' || next == '-') {
                negate = (next == '-');
                ++pos;
                break;
            }else{
                break;
            }
        }
        if(pos >= len) return fail(text);
        int digitValue = Character.digit(text.charAt(pos++), 10);
        if(digitValue < 0) return fail(text);
        // A leading 0 followed by anything other than the listed letters falls through to the
        // decimal path, so "05" gives 5 and "0.5" reaches Double.valueOf.
        if(digitValue == 0) {
            // the text is a lone zero
            if(pos >= len) return -6;
            switch(text.charAt(pos)) {
            case 'b':
                return parseBinary(context, negate, text, pos + 1);
            case 'o':
                return parseOctal(context, negate, text, pos + 1);
            case 'x':
                return parseHex(context, negate, text, pos + 1);
            case 'u':
                return parseUnicode(context, negate, text, pos + 1);
            case '\'':
                return parseCharLiteral(context, negate, text, pos + 1);
            }
        }
        long result = digitValue;
        while(pos < len) {
            digitValue = Character.digit(text.charAt(pos), 10);
            if(digitValue < 0) break;
            ++pos;
            result = result * 10 + digitValue;
        }
        // Digits must reach the end of the text. A '.', 'e' or 'E' after them reparses the whole
        // text, sign included, as a double, and any other character fails.
        if(pos >= len) {
            return IntegerTerm.encode(context, negate? -result: result);
        }else{
            char next = text.charAt(pos);
            if(next == '.' || next == 'e'|| next == 'E') {
                return DoubleLiteral.codeFor(context, Double.valueOf(text));
            }else{
                 return fail(text);
            }
        }
    }
    /**
     * Reads a value back from a code returned by the octal, unicode or hex parsers. Only codes
     * whose low two bits are 2 are accepted. The value is code >> 3, complemented when bit 2 is
     * clear, and it must fall in 0..0xffff before becoming a char.
     */
    private static int parseCharCode(Literals context, boolean negate,
                                     String literalText, int code) throws NumberFormatException {
        int rightShift = 3, mask = 4;
        if((code & 3) != 2) fail(literalText);
        code = ((code & mask) == 0)? ~(code >> rightShift):
            code >> rightShift;
        if(code < 0 || code > 0xffff) fail(literalText);
        return makeCharConstant(context, negate, (char) code);
    }
    /**
     * Maps the letter after a backslash to its control character, for example 'n' to 10 and 'e' to
     * 27; any other char, such as a quote or backslash, is returned as is.
     */
    private static char unescape(char c) {
        switch(c) {
        case 'a':
            return(char) 7;
        case 'b':
            return(char) 8;
        case 'e':
            return(char) 27;
        case 'f':
            return(char) 12;
        case 'n':
            return(char) 10;
        case 'r':
            return(char) 13;
        case 't':
            return(char) 9;
        case 'v':
            return(char) 11;
        default:
            return c;
        }
    }
    /**
     * Skips any run of 'u' letters and then requires exactly four characters, read as hex, so
     * "0u0041" and "0uu0041" both give 65.
     */
    private static int parseUnicode(Literals context, boolean negate,
                                    String literalText, int pos)
        throws NumberFormatException {
        int len = literalText.length();
        while(pos < len && literalText.charAt(pos) == 'u') {
            ++pos;
        }
        if(pos + 4 == len) {
            return parseHex(context, negate, literalText, pos);
        }else{
            return fail(literalText);
        }
    }
    /**
     * Same scheme as parseHex in base 2: at least one digit and one bit per digit, so "0b101"
     * gives 5.
     */
    private static int parseBinary(Literals context, boolean negate,
                                   String text, int pos) throws NumberFormatException {
        long result = 0L;
        int len = text.length();
        if(pos >= len) fail(text);
        for(;; ++pos) {
            if(pos >= len) {
                if(negate) result = -result;
                return IntegerTerm.encode(context, result);
            }else{
                int digitValue = Character.digit(text.charAt(pos), 2);
                if(digitValue < 0) return fail(text);
                result = (result << 1) + digitValue;
            }
        }
    }
    /**
     * Declared to return int so callers can write return fail(text); it never returns normally.
     */
    private static int fail(String text) throws NumberFormatException {
        throw new NumberFormatException(text);
    }
    /**
     * Base-8 version, so "0o17" gives 15; parseCharLiteral also calls it from the first octal
     * digit, so the rest of that text must all be octal.
     */
    private static int parseOctal(Literals context,
                                  boolean negate, String text, int pos) throws NumberFormatException {
        long result = 0L;
        int len = text.length();
        if(pos >= len) return fail(text);
        for(;; ++pos) {
            if(pos >= len) {
                if(negate) result = -result;
                return IntegerTerm.encode(context, result);
            }else{
                int digitValue = Character.digit(text.charAt(pos), 8);
                if(digitValue < 0) return fail(text);
                result = (result << 3) + digitValue;
            }
        }
    }
    /**
     * Handles the text after "0'": a backslash escape or exactly one character, so "0'a" gives 97.
     * Inner parsers run with negate false, and the sign is applied once in makeCharConstant, so
     * parseCharCode's range check sees the unsigned value.
     */
    private static int parseCharLiteral(Literals context, boolean negate,
                                        String text, int pos)
        throws NumberFormatException {
        int len = text.length();
        if(pos >= len) return fail(text);
        char current = text.charAt(pos);
        if(current == '\\') {
            ++pos;
            if(pos >= len) return fail(text);
            char code = text.charAt(pos);
            // An octal digit starts a numeric escape read to the end of the text, so "0'\101"
            // gives 65.
            if(Character.digit(code, 8) >= 0) { /* Octal */
                return parseCharCode(context, negate, text,
                                     parseOctal(context, false, text, pos));
            }
            switch(text.charAt(pos)) {
            case 'u':
                return parseCharCode(context, negate, text,
                                     parseUnicode(context, false, text, pos + 1));
            // \x reads hex digits up to the end of the text and needs at least one.
            case 'x':
                return parseCharCode(context, negate, text,
                                     parseHex(context, false, text, pos + 1));
            case '`':
                /* FALLTHROUGH */
            case '"':
                /* FALLTHROUGH */
            case '\'':
                /* FALLTHROUGH */
            case '\\':
                /* FALLTHROUGH */
            case 'a':
                /* FALLTHROUGH */
            case 'b':
                /* FALLTHROUGH */
            case 'f':
                /* FALLTHROUGH */
            case 'n':
                /* FALLTHROUGH */
            case 'r':
                /* FALLTHROUGH */
            case 't':
                /* FALLTHROUGH */
            case 'e':
                /* FALLTHROUGH */
            case 'v':
                return makeCharConstant(context, negate, unescape(code));
            default:
                return fail(text);
            }
        }else if(pos + 1 == len) {
            return makeCharConstant(context, negate, current);
        }else{
            return fail(text);
        }
    }
}
