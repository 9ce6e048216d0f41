/*
 * A symbol standing for one object of a NamedTable type, written as the type name, "::obj_" and
 * its order. registerObject adds a new ref to literals and encodes its order as a complemented
 * handle; the RefTable is created on the first getTable and dropped by reset.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

class ObjectRef extends Symbol {
    private NamedTable type;
    private RefTable table;

    boolean isObjectRef() { return true; }

    LiteralTable getInternTable(Literals literals) {
	return null;
    }

    ObjectRef(NamedTable tbl) {
	type = tbl;
	table = null;
    }

    final RefTable getTable() {
	if (table == null) {
	    table = new RefTable();
	}
	return table;
    }

    static synchronized int registerObject(Literals literals,
					   NamedTable tbl) {
	// Order 3 gives 3 << 2 = 12, and ~12 = -13.
	return ~(literals.add(new ObjectRef(tbl)).order << 2);
    }

    void reset() {
	if (table != null) {
	    table.reset();
	    table = null;
	}
    }

    /**
     * Only identity counts, so two distinct refs are never equal.
     */
    public boolean equals(Object obj) {
	if (this == obj) return true;
	return false;
    }

    String getText() {
	StringBuffer buf = new StringBuffer().append(type.getName()).
	    append("::").append("obj_").append(order);
	return buf.toString();
    }

    void writeTo(Writer out, boolean quoted) throws IOException {
	if (quoted) out.write('\'');
	out.write(type.getName());
	out.write("::");
	out.write("obj_");
	out.write(String.valueOf(order));
	if (quoted) out.write('\'');
    }

    NamedTable getDefinition() { return type; }
}
