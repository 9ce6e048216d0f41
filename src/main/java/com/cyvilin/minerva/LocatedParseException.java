package com.cyvilin.minerva;

import java.io.IOException;

/**
 * An IO exception whose message gives the file name, line and 
 * column at which the problem was found.
 */

class LocatedParseException extends IOException {
    private String message;

    /**
     * Produces messages such as "a.pl(3,7): bad token". getMessage returns this text.
     */
    public LocatedParseException(String fn, int lineno, 
                                 int col, String msg) {
        super(new StringBuffer().append(fn)
              .append("(").append(lineno).append(",")
              .append(col)
              .append("): ").append(msg).toString());
        message = new StringBuffer().append(fn).append("(").append(lineno)
            .append(",").append(col).append("): ")
            .append(msg).toString();
    }

    public String getMessage() {
        return message;
    }

}
