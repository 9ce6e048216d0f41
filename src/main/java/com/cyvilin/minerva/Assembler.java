/*
 * Turns a binary assembly file into a code object file. assemble reads a literal count, the
 * literals, and then tagged instructions up to an end tag, packing each instruction into int words
 * in an IntList. Labels map a label id to the code index where it was defined, and branch offsets
 * are taken relative to the word after the offset word. References to labels not yet seen become
 * fixups, which are patched once all input is read. The output is a header, then every literal's
 * saved data, then the code words.
 */
package com.cyvilin.minerva;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* 
* Assembler
*
*/
final class Assembler {

	private Vector literals;
	/**
	 * Label id (Integer) to code index (Integer); also passed to each literal's saveData.
	 */
	private Hashtable labels;
	private IntList code;
	/**
	 * BranchFixup entries for labels not yet defined when read; resolveFixups patches them after
	 * reading ends.
	 */
	private Vector fixups;
	private DataInputStream input;
	private DataOutputStream output;
	private int literalCount;

	// File IO

	private void closeInput() throws IOException {
		input.close();
	}

	private void closeOutput() throws IOException {
		output.close();
	}

	private void openInput(String path) throws IOException {
		input = new DataInputStream(
			new BufferedInputStream(new FileInputStream(path)));
	}

	private void openOutput(String path) throws IOException {
		output = new DataOutputStream(
			new BufferedOutputStream(new FileOutputStream(path), 2048));
	}

	// Read

	private int readConstant() throws IOException {
		// A type byte picks the low-bit pattern for the word. Examples with v=5: tag 0 gives ~5<<2
		// = -24, tag 3 gives ~(5<<2) = -21, and tag 1 gives (-6<<3)+2 = -46. Tag 1 with v=-3 gives
		// (-3<<3)+6 = -18.
		int t = input.readByte();
		int v = input.readInt();
		switch (t) {
			case 0: 
				return ~v << 2;
			case 1:
				if (v >= 0) {
					return (~v << 3) + 2;
				} 
				return (v << 3) + 6;
			case 2:
				return (~v << 2) + 1;
			case 3:
				return ~(v << 2);
			default:
				throw new SocketDataException("illegal constant");
		}
	}

	// Fails if the value does not fit into the given number of bits
	// as a signed number.
	private static int checkSignedRange(int v, int bits)
			throws CodeAreaTooHugeException {
		if (bits < 32) {
			// Precedence makes this v >> (bits-1), so only the sign copies remain. With bits=8,
			// 127 and -128 pass, but 128 gives 1 and fails.
			int high = v >> bits - 1;
			if (high != 0 && high != -1) {
				throw new CodeAreaTooHugeException();
			}
		}
		return v;
	}

	// Fails if the value does not fit into the given number of bits
	// as an unsigned number.
	private static int checkUnsignedRange(int v, int bits)
			throws CodeAreaTooHugeException {
		// With 32 or more bits every int passes; with bits=8, 255 passes and 256 fails.
		if (bits < 32 && v >>> bits != 0) {
			throw new CodeAreaTooHugeException();
		}
		return v;
	}

	private void readAll() throws IOException, CodeAreaTooHugeException {
		readLiteralCount();
		readLiterals();
		readCode();
	}

	private void readCode() throws IOException, CodeAreaTooHugeException {
		int t = input.readByte();
		// Type byte 3 ends the code section.
		while (t != 3) {
			readInstruction(t);
			t = input.readByte();
		}
	}

	private void readInstruction
			(int t)
			throws IOException, CodeAreaTooHugeException {

		int v;

		switch (t) {
			// Packed instruction: the CharClass chosen by k lists the field kinds. r starts with
			// the toOddIndex value in its low bits, and p is the bit where the next field goes.
			// Kinds 0 and 5 add an 8-bit field, and kinds 1, 2 and 3 fill the rest of the word.
			// For example, after one byte field p is 15, so a signed field must fit 17 bits. Kind
			// 6 pushes the word.
			case 2:

				int k = input.readUnsignedByte();
				CharClass c = CharClass.byIndex(k);
				int r = CharClass.toOddIndex(k);
				int p = 7;
				int w = 0;
				while (true) {
					switch (c.getField(w++)) {
						case 0:
							v = input.readUnsignedByte();
							v = checkUnsignedRange(v, 8);
							r = r | (v << p);
							p = p + 8;
							break;
						case 6:
							code.push(r);
							return;
						case 4:
							int u = input.readInt();
							Object o = labels.get(new Integer(u));
							// The word is not yet pushed, so pc is its future index. A label at 10
							// with pc 4 gives offset 5.
							int pc = code.size();
							if (o == null) {
								// Forward reference: the bits stay zero, and the fixup records pc
								// and p so the offset can be ORed in later.
								fixups.addElement
									(new BranchFixup(pc, p, u));
							} else {
								int d = ((Integer)o).intValue() - (pc + 1);
								d = checkSignedRange(d, 32 - p);
								r = r | (d << p);
								p = 32;
							}
							break;
						case 1:
							v = input.readInt();
							v = checkSignedRange(v, 32 - p);
							r = r | (v << p);
							p = 32;
							break;
						case 3:
							v = input.readInt();
							v = checkUnsignedRange(v, 32 - p);
							r = r | (v << p);
							p = 32;
							break;
						case 2:
							v = readConstant();
							v = checkSignedRange(v, 32 - p);
							r = r | (v << p);
							p = 32;
							break;
						case 5:
							v = input.readInt();
							v = checkUnsignedRange(v, 8);
							r = r | (v << p);
							p = p + 8;
							break;
					}
				}

			// Two-word form: a raw word, then an offset word. Here pc is already the offset word's
			// index, and an unknown label leaves 0 as a placeholder.
			case 1:	
				code.push(input.readInt());
				int u = input.readInt();
				Object o = labels.get(new Integer(u));
				int pc = code.size();
				if (o == null) {
					fixups.addElement(new BranchFixup(pc, 0, u));
					code.push(0);
				} else {
					v = ((Integer)o).intValue() - (pc + 1);
					code.push(v);
				}
				break;

			// Label definition: binds the id to the index the next pushed word will get.
			case 0:			
				v = input.readInt();
				labels.put(new Integer(v), new Integer(code.size()));
				break;

			default:
				throw new SocketDataException("illegal header");
		}
	}

	private void readLiteralCount() throws IOException {
		literalCount = input.readInt();
	}

	private void readLiteral() throws IOException {
		// The type byte selects the literal kind, and literals are saved in read order. Tags 7, 8
		// and 9 mark the absent third or fourth SavedOperand field with -1.
		byte t = input.readByte();
		switch (t) {
			case 2:	
				addLiteral(new StringValue());
				break;
			case 3:	
				// name
				String n = input.readUTF();
				addLiteral(new NameRecord(n));
				break;
			case 4:	
				// string
				n = input.readUTF();
				addLiteral(new StringValue(n));
				break;
			case 5:	
				// long
				long v = input.readLong();
				addLiteral(new LongTerm(v));
				break;
			case 6:	
				// double
				double r = input.readDouble();
				addLiteral(new DoubleData(r));
				break;
			case 7:	
				int a = input.readInt();
				int b = input.readUnsignedByte();
				int c = input.readInt();
				addLiteral(new SavedOperand(a, b, c, -1));
				break;
			case 8:	
				a = input.readInt();
				b = input.readUnsignedByte();
				addLiteral(new SavedOperand(a, b, -1, -1));
				break;
			case 9:	
				a = input.readInt();
				b = input.readUnsignedByte();
				c = input.readInt();
				addLiteral(new SavedOperand(a, b, -1, c));
				break;
			default:
				throw new SocketDataException("literal-id expected");
		}
	}

	private void readLiterals() throws IOException {
		for (int i = 0; i < literalCount; i = i + 1) {
			readLiteral();
		}
	}

	// Write

	private void writeOutput() throws IOException {
		output.writeInt(0x15061963);
		output.writeShort(6);
		output.writeShort(0);
		// This equals literals.size(), because each readLiteral adds exactly one literal or
		// throws.
		output.writeInt(literalCount); 
		output.writeInt(code.size());
		Enumeration e = literals.elements();
		while (e.hasMoreElements()) {
			Saveable literal = (Saveable)e.nextElement();
			literal.saveData(output, labels);
		}
		for (int i = 0; i < code.size(); i = i + 1) {
			output.writeInt(code.get(i));
		}
	}

	// Other

	private void initState() {
		literals = new Vector();
		labels = new Hashtable();
		code = new IntList();
		fixups = new Vector();
	}

	/**
	 * Must run after readAll, so that labels defined after their use are known.
	 */
	private void resolveFixups() throws CodeAreaTooHugeException {
		Enumeration e = fixups.elements();
		while (e.hasMoreElements()) {
			((BranchFixup)e.nextElement()).resolve(code, labels);
		}
	}

	private void addLiteral(Saveable item) {
		literals.addElement(item);
	}

	/**
	 * Input is fully read and closed before the output file is opened, so a read failure never
	 * creates the object file.
	 */
	public void assemble(String source, String object)
			throws IOException, CodeAreaTooHugeException {
		// Fresh state on each call lets one instance assemble several files.
		initState();
		openInput(source);
		try {
			readAll();
		} finally {
			closeInput();
		}
		openOutput(object);
		try {
			resolveFixups();
			writeOutput();
		} finally {
			closeOutput();
		}
	}
}
