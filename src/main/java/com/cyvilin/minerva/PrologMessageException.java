package com.cyvilin.minerva;

/**
 * Raised when an arithmetic operand is an atom or compound that must be evaluated first.
 */
class PrologMessageException extends Exception {
    PrologMessageException(String message) {
        super(message);
    }
}
