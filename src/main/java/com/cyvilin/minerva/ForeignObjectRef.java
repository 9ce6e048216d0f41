/*
 * Interns foreign Java objects as symbols in a dedicated literal table and returns an integer term
 * code for each. wrapHandle looks the object up through a shared scratch instance, which the table
 * keeps only when the object was not already interned. Equality goes by the wrapped object's
 * equals. Reference-counted objects are retained when first interned and released by reset.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

/**
 * An atom-like literal that wraps a foreign Java object.
 */
class ForeignObjectRef extends Symbol {
    /**
     * Scratch instance reused across lookups, guarded by the class lock that wrapHandle holds.
     */
    private static ForeignObjectRef reusable = null;
    private Object handle;

    final Object getValue() {
        return handle;
    }

    static synchronized int wrapHandle(Literals literals, Object value) {
        if(reusable == null) {
            reusable = new ForeignObjectRef();
        }
        reusable.handle = value;
        reusable.position = value.hashCode();
        Literal lit = literals.foreignTable.intern(literals, reusable);
        // The table returned the scratch itself, so the table now owns it and a new scratch is
        // made next time. Only this first interning retains a RefCounted value.
        if(lit == reusable) {
            reusable = null;
            if(value instanceof RefCounted) {
                ((RefCounted) value).retain();
            }
        }
        // Encodes the interned order, e.g. order 5 gives ~(5 << 2) = -21.
        return ~(lit.order << 2);
    }

    void reset() {
        if(handle instanceof RefCounted) {
            ((RefCounted) handle).release();
        }
    }

    public boolean equals(Object other) {
        if(other instanceof ForeignObjectRef) {
            if(handle.equals(((ForeignObjectRef) other).handle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Text is two underscores, the class name, an underscore and the order, e.g.
     * __java.util.ArrayList_3. writeTo emits the same text, optionally in single quotes.
     */
    String getText() {
        StringBuffer sb = new StringBuffer("__");
        sb.append(handle.getClass().getName());
        sb.append("_");
        sb.append(order);
        return sb.toString();
    }

    void writeTo(Writer out, boolean quoted) throws IOException {
        if(quoted) {
            out.write('\'');
        }
        out.write("__");
        out.write(handle.getClass().getName());
        out.write('_');
        out.write(String.valueOf(order));
        if(quoted) {
            out.write('\'');
        }
    }

    LiteralTable getInternTable(Literals literals) {
        return literals.foreignTable;
    }
}
