/*
 * Attaches a SymbolRecord to a symbol lazily: getType returns null until ensureType creates one,
 * and isPinned holds only when a record exists and does not report itself unused.
 */
package com.cyvilin.minerva;

abstract class EntryHolder extends Symbol {
    private SymbolRecord record;

    boolean isPinned() {
	if (record != null && !record.isUnused()) {
	    return true;
	}
	else return false;
    }

    final SymbolRecord getType() {
	return record;
    }

    final SymbolRecord ensureType(int value) {
	if (record == null) {
	    record = new SymbolRecord();
	}
	return record;
    }
}
