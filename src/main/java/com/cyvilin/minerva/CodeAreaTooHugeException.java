/*
 * Checked exception with one fixed message; callers must declare or catch it.
 */
package com.cyvilin.minerva;

class CodeAreaTooHugeException extends Exception {

	CodeAreaTooHugeException() {
		super("codearea is too huge");
	}
}
