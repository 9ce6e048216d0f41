/*
 * Owns the literal slots, the intern tables for each kind of literal, and an array of ints stored
 * once each. add fills the lowest slot freed by the last sweep, or appends, and counts each new
 * literal toward a threshold that calls the subclass's collect. sweep frees every literal
 * reporting itself free and unmarks the rest. Refs are written as text, with tags choosing between
 * variables, inline integers and literals.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

abstract class Literals
{
	/**
	 * Slots used so far; entries at or above it are never read.
	 */
	private int slotCount = 0;
	private int liveCount = 0;
	private int liveCountAtSweep = 0;
	private int bytesSinceSweep = 0;
	/**
	 * Lowest slot freed by the last sweep, or -1 when add must append.
	 */
	private int firstFreeSlot = -1;
	private int intCount = 0;
	LiteralTable integerTable = new LiteralTable();
	LiteralTable doubleTable = new LiteralTable();
	LiteralTable atomTable = new LiteralTable();
	LiteralTable charTable = new LiteralTable();
	LiteralTable functorTable = new LiteralTable();
	LiteralTable foreignTable = new LiteralTable();
	Literal[] charLiterals = new Literal[256];
	Literal[] literals = new Literal[8000];
	int[] ints = new int[1000];

	/**
	 * The slot index also becomes the literal's order, the same number a ref decodes to with ~(ref
	 * >> 2).
	 */
	final Literal add(Literal literal)
	{
		if (this.firstFreeSlot >= 0)
		{
			for(;
			this.firstFreeSlot < this.slotCount;
			++this.firstFreeSlot)
			{
				if (this.literals[this.firstFreeSlot] == null)
				{
					literal.order = this.firstFreeSlot;
					this.literals[this.firstFreeSlot] = literal;
					this.accountAdded(literal);
					return literal;
				}
			}

			// No hole remains below slotCount, so adds append until a sweep records a new one.
			this.firstFreeSlot = -1;
		}

		if (this.slotCount >= this.literals.length)
		{
			// Grows by 500 slots at a time, and only the first slotCount entries are copied.
			Literal[] dest = new Literal[this.literals.length + 500];
			System.arraycopy(this.literals, 0, dest, 0, this.slotCount);
			this.literals = dest;
		}

		literal.order = this.slotCount;
		this.literals[this.slotCount++] = literal;
		this.accountAdded(literal);
		return literal;
	}

	static final boolean isSymbolChar(char c)
	{
		switch (c)
		{
		case '#':
		case '$':
		case '&':
		case '*':
		case '+':
		case '-':
		case '/':
		case ':':
		case '<':
		case '=':
		case '>':
		case '?':
		case '@':
		case '\\':
		case '^':
		case '~':
			return true;

		default:
			return false;
		}
	}

	/**
	 * A freed literal is dropped from its intern table when it has one, its slot is emptied and it
	 * is reset. Returns the number freed and restarts the counters that accountAdded checks.
	 */
	final synchronized int sweep()
	{
		int removed = 0;

		for (int l = 0; l < this.slotCount; ++l)
		{
			Literal literal = this.literals[l];
			if (literal == null)
			{
				continue;
			}

			if (literal.isFree())
			{
				++removed;
				LiteralTable table = literal.getInternTable(this);
				if (table != null)
				{
					table.remove(literal);
				}
				--this.liveCount;
				this.literals[l] = null;
				// Keeps firstFreeSlot at the lowest freed slot.
				if (l < this.firstFreeSlot || this.firstFreeSlot < 0)
				{
					this.firstFreeSlot = l;
				}
				literal.reset();
			}
			else
			{
				literal.unmark();
			}
		}

		this.liveCountAtSweep = this.liveCount;
		this.bytesSinceSweep = 0;
		return removed;
	}

	private final void accountAdded(Literal literal)
	{
		this.bytesSinceSweep += literal.getSizeEstimate();
		++this.liveCount;
		// Collects after 2000 net additions since the last sweep, or once the summed
		// getSizeEstimate values reach 200000, whichever comes first.
		if (this.liveCount >= this.liveCountAtSweep + 2000 || this.bytesSinceSweep >= 200000)
		{
			this.collect();
		}

	}

	// Non-negative refs are variables; otherwise the low two bits tag the kind of ref.
	final void writeRef(Writer writer, boolean quoteAtom, int ref) throws IOException
	{
		if (ref >= 0)
		{
			writer.write("_" + ref);
		}
		else if (ref < 0 && (ref & 3) == 0)
		{
			this.literals[~(ref >> 2)].writeTo(writer, quoteAtom);
		}
		else if (ref < 0 && (ref & 3) == 2)
		{
			// Inline integer with bit 2 as the sign: -14 has bit 2 clear and prints ~(-2), which
			// is 1; -2 has it set and prints -2 >> 3, which is -1.
			writer.write(String.valueOf((ref & 4) == 0 ? ~(ref >> 3) : ref >> 3));
		}
		else if (ref < 0 && (ref & 3) == 3)
		{
			this.literals[~(ref >> 2)].writeTo(writer, quoteAtom);
		}
		else
		{
			this.literals[~(ref >> 2)].writeTo(writer, quoteAtom);
		}

	}

	int size()
	{
		return this.liveCount;
	}

	final void writeRefTo(Writer out, boolean quotedOK, int variableRef) throws IOException
	{
		this.writeRef(out, quotedOK, variableRef);
	}

	abstract void collect();

	static final void writeEscapedChar(Writer writer, char c) throws IOException
	{
		char ch = '-';
		if (c < 127)
		{
			switch (c)
			{
			case '\b':
				ch = 'b';
				break;

			case '\t':
				ch = 't';
				break;

			case '\n':
				ch = 'n';
				break;

			case '\f':
				ch = 'f';
				break;

			case '\r':
				ch = 'r';
				break;

			case '\"':
				ch = c;
				break;

			case '\'':
				ch = c;
				break;

			case '\\':
				ch = c;
			}

			if (ch != '-')
			{
				writer.write('\\');
				writer.write(ch);
				return;
			}

			if (c >= ' ')
			{
				writer.write(c);
				return;
			}
		}

		// control and undefined characters are written as \\uXXXX
		if (c < 128 || !Character.isDefined(c))
		{
			writer.write('\\');
			writer.write('u');
			int i = 12;

			do
			{
				writer.write(Character.forDigit(c >> i & 15, 16));
			} while ((i -= 4) >= 0);

		}
		else
		{
			writer.write(c);
		}
	}

	static final boolean isSymbolOrLower(char ch)
	{
		return Character.isLowerCase(ch) || isSymbolChar(ch) || ch == '!';
	}

	/**
	 * Returns the position of value in ints and adds it at the end only when absent, so repeated
	 * values share one position. On first add, the literal named by a non-integer ref is retained
	 * once.
	 */
	final int addInt(int value)
	{
		for (int l = 0; l < this.intCount; ++l)
		{
			if (this.ints[l] == value)
			{
				return l;
			}
		}

		if (this.intCount >= this.ints.length)
		{
			int[] dest = new int[this.ints.length + 1000];
			System.arraycopy(this.ints, 0, dest, 0, this.intCount);
			this.ints = dest;
		}

		this.ints[this.intCount] = value;
		if (value < 0 && (value & 3) == 2)
		{
			;
		}
		else
		{
			this.literals[~(value >> 2)].retain();
		}

		return this.intCount++;
	}
}
