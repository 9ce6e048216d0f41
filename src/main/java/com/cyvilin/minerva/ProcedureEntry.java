package com.cyvilin.minerva;

/**
 * A procedure whose label names a literal entry that is read later; arity holds that entry's index.
 */
class ProcedureEntry {
    Procedure procedure;
    int arity;

    ProcedureEntry(Procedure procedure, int arity) {
        this.procedure = procedure;
        this.arity = arity;
    }
}
