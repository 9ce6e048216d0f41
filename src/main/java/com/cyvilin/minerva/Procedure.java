package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

/**
 * A functor: a name with an arity, interned in functorTable. Its code ~order << 2 heads compound
 * terms. It also holds what the machine knows of the procedure of that name and arity: the kind
 * of its code (0 when it has none) and the code address, the package that defines it (its
 * label), the handler of a dynamic procedure, and whether it is a control construct.
 */
final class Procedure extends Literal {

	private Symbol name;
	private int arity;
	private int address;
	private int kind;
	private String label;
	private Object handler;
	private boolean control;

	private static Procedure cache = null;

	private Procedure(Symbol name, int arity) {
		this.name = name;
		this.arity = arity;
	}

	/**
	 * Interns name/arity through a reused probe, kept unless the table adopted it. A new
	 * procedure retains its name.
	 */
	static synchronized Procedure intern(Literals table, Symbol name, int arity) {
		if (cache == null)
			cache = new Procedure(name, arity);
		cache.name = name;
		cache.arity = arity;
		cache.position = name.order * 31 + arity;
		Literal result = table.functorTable.intern(table, cache);
		if (result == cache) {
			name.retain();
			cache = null;
		}
		return (Procedure)result;
	}

	static Procedure intern(Literals table, String name, int arity) {
		return intern(table, Symbol.fromText(table, name), arity);
	}

	/**
	 * The code of a compound header with this functor.
	 */
	static int keyOf(Literals table, Symbol name, int arity) {
		return ~intern(table, name, arity).order << 2;
	}

	static int keyOf(Literals table, String name, int arity) {
		return ~intern(table, name, arity).order << 2;
	}

	public boolean equals(Object o) {
		if (o instanceof Procedure)
			if (((Procedure)o).name == name && ((Procedure)o).arity == arity)
				return true;
		return false;
	}

	void reset() {
		name.release();
	}

	Literal deref() {
		return name;
	}

	int getArity() {
		return arity;
	}

	/**
	 * The code address; 0 while the procedure has no code.
	 */
	int getAddress() {
		return address;
	}

	boolean hasKind() {
		return kind != 0;
	}

	int getKind() {
		return kind;
	}

	void setKind(int address, int kind) {
		this.address = address;
		this.kind = kind;
	}

	String getLabel() {
		return label;
	}

	void setLabel(String label) {
		this.label = label;
	}

	Object getHandler() {
		return handler;
	}

	void setHandler(Object handler) {
		this.handler = handler;
	}

	void setControl() {
		control = true;
	}

	boolean isControl() {
		return control;
	}

	/**
	 * Standard order of compounds: by arity, then by name.
	 */
	int compareOrder(Literal other) {
		if (this == other)
			return 0;
		if (!(other instanceof Procedure))
			return super.compareOrder(other);
		Procedure p = (Procedure)other;
		if (arity != p.arity)
			return (arity < p.arity) ? -1 : 1;
		return name.compareOrder(p.name);
	}

	int getTypeCode() {
		return 16;
	}

	int getSizeEstimate() {
		return 8;
	}

	void writeTo(Writer writer, boolean quoted) throws IOException {
		name.writeTo(writer, quoted);
	}

	LiteralTable getInternTable(Literals table) {
		return table.functorTable;
	}
}
