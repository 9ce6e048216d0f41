package com.cyvilin.minerva;

/**
 * What an atom carries beside its name: the class table that create_class sets (the hook), the
 * table that bb_create sets (the definition) and the stream bound to it as an alias (the value).
 */
class SymbolRecord {
    private NamedTable hook;
    private RefTable definition;
    private Object value;

    boolean isUnused() {
	return hook == null && definition == null && value == null;
    }

    boolean hasHook() {
	return hook != null;
    }

    NamedTable getHook() {
	return hook;
    }

    void setHook(NamedTable hook) {
	this.hook = hook;
    }

    RefTable getDefinition() {
	return definition;
    }

    void setDefinition(RefTable definition) {
	this.definition = definition;
    }

    Object getValue() {
	return value;
    }

    void setValue(Object value) {
	this.value = value;
    }
}
