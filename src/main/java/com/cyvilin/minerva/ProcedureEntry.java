package com.cyvilin.minerva;

/**
 * A procedure whose label names a literal entry that is read later; labelIndex holds that entry's index.
 */
class ProcedureEntry {
    Procedure procedure;
    int labelIndex;

    ProcedureEntry(Procedure procedure, int labelIndex) {
        this.procedure = procedure;
        this.labelIndex = labelIndex;
    }
}
