package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

class AtomLiteral extends EntryHolder {

	/**
	 * The empty name is never plain. For example, "foo_1" is plain, while "foo-1" fails at the '-'
	 * because it is neither a letter, a digit nor '_'.
	 */
	static boolean isPlainAtom(String name) {
		switch (name.length()) {
			case 0: return false;
			case 1: return Literals.isSymbolOrLower(name.charAt(0));
			}
		char ch = name.charAt(0);
		if (Character.isLowerCase(ch)) {
			for (int i = 1; i < name.length(); i++) {
				ch = name.charAt(i);
				if (Character.isLetterOrDigit(ch))
					continue;
				if (ch != '_')
					return false;
			}
			return true;
		}
		else if (Literals.isSymbolChar(ch) || (ch == '.')) {
			for (int i = 1; i < name.length(); i++) {
				char nextCh = name.charAt(i);
				if ( Literals.isSymbolChar(nextCh) || (nextCh == '.')) {
					if ((ch == '/') && (nextCh == '*'))
						return false;
					ch = nextCh;
					continue;
				}
				return false;
			}
			return true;
		}
		else if (name.equals("[]") || name.equals("{}"))
			return true;
		else
			return false;
	}

	private String name;

	AtomLiteral(String name) {
		super();
		this.name = name;
	}

	boolean isCharacter() {
		return false;
	}

	public boolean equals(Object o) {
		if ((o instanceof AtomLiteral))
			if (name.equals(((AtomLiteral)o).name))
				return true;
		return false;
	}

	String getText() {
		return name;
	}

	int getSizeEstimate() {
		return 4 + name.length();
	}

	private static AtomLiteral cache = null;

	/**
	 * Single characters go to CharLiteral; other names are interned in atomTable through a reused
	 * probe, kept unless the table adopted it.
	 */
	static synchronized Symbol fromText(Literals table, String name) {
		if (name.length() == 1)
			return CharLiteral.fromChar(table, name.charAt(0));
		if (cache == null)
			cache = new AtomLiteral(name);
		// A probe left by an earlier call is overwritten here, so its text and position always
		// match the name being looked up.
		cache.name = name;
		cache.position = name.hashCode();
		Literal result = table.atomTable.intern(table, cache);
		if (result == cache)
			cache = null;
		return (Symbol)result;
	}

	static void writeAtom(String name, Writer writer, boolean quotesNeededForSomeChars) throws IOException {
		// Quoting applies only when the caller asks for it and the name is not plain. A name such
		// as "foo-1" is written inside quotes, with each character passed through
		// Literals.writeEscapedChar.
		if (quotesNeededForSomeChars && (!isPlainAtom(name))) {
			writer.write('\'');
			for (int i = 0; i < name.length(); i++)
				Literals.writeEscapedChar(writer, name.charAt(i));
			writer.write('\'');
			}
		else
			writer.write(name);
	}

	void writeTo(Writer writer, boolean quotesNeededForSomeChars) throws IOException {
		writeAtom(name, writer, quotesNeededForSomeChars);
	}

	LiteralTable getInternTable(Literals table) {
		return table.atomTable;
	}

}
