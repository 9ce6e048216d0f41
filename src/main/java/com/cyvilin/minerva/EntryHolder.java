package com.cyvilin.minerva;

abstract class EntryHolder extends Literal2 {
    private SymbolRecord entries;

    boolean isPinned() {
	// False when no record was ever created or when it is unused.
	if (entries != null && !entries.isUnused()) {
	    return true;
	}
	else return false;
    }

    final SymbolRecord getType() {
	return entries;
    }

    /**
     * Creates the record on the first call. Every later call returns the same one.
     */
    final SymbolRecord typeError(int lineNumber) {
	if (entries == null) {
	    entries = new SymbolRecord();
	}
	return entries;
    }
}
