/*
 * Decodes terms from a binary stream of one-byte opcodes. Opcodes 0 to 8 push atoms, functor keys,
 * integers, doubles or caller-supplied terms onto the terms table, retaining any referenced
 * literal. Opcode 9 is followed by one term encoded as packed ints that refer back into that
 * table, and 10 marks the end. readNext drives the reading, and close releases what pushTerm
 * retained.
 */
package com.cyvilin.minerva;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class TermReader extends DataInputStream {

    /**
     * Every entry that refers to a literal has release() called on it, undoing the retain() of
     * pushTerm, before the buffers are dropped. After this, the reader holds no arrays.
     */
    public void close() throws IOException {
        Literal[] literals = engine.literals;
        for (int i = 0; i < termCount; i++) {
            int term = terms[i];
            // Low bits 10 mark an immediate small integer, such as 5 encoded as -46, which has no
            // literal to release.
            if (term < 0 && (term & 3) != 2) {
                literals[~(term >> 2)].release();
            }
        }
        super.close();
        extraTerms = null;
        terms = null;
        values = null;
        termCount = 0;
        termCapacity = 0;
        valueCount = 0;
        valueCapacity = 0;
    }

    /**
     * Variable numbering restarts for each term, so the same index in two terms means different
     * variables.
     */
    private void resetValues() { valueCount = 0; }

    int termAt(int i) throws IOException {
        if (i < 0 || i >= termCount) throw new IOException("bad term file format");
        return terms[i];
    }

    int readInstruction() throws IOException {
        // Opcodes without a case here, including 9 and 10, push nothing and are returned for
        // readNext to act on.
        int op = readUnsignedByte();
        switch (op) {
        case 0:
            pushTerm(Symbol.hash(engine));
            break;
        case 1:
            pushTerm(engine.encodeAtom(readUTF()));
            break;
        case 2:
            {
                // The arity byte comes first, then the table index of an already pushed atom that
                // names the functor.
                int arity = readUnsignedByte();
                int functor = termAt(readPackedInt());
                Symbol name = (Symbol)(engine.literals[~(functor >> 2)]);
                pushTerm(Procedure.keyOf(engine, name, arity));
            }
            break;
        case 3:
            pushTerm(engine.fromLong(readByte()));
            break;
        case 4:
            pushTerm(engine.fromLong(readShort()));
            break;
        case 5:
            pushTerm(engine.fromLong(readInt()));
            break;
        case 6:
            pushTerm(engine.fromLong(readLong()));
            break;
        case 7:
            pushTerm(engine.fromDouble(readDouble()));
            break;
        case 8:
            {
                // Indexes the array given to the constructor. Without one, opcode 8 is a format
                // error.
                int idx = readPackedInt();
                if (extraTerms != null && 
                    idx >= 0 && idx < extraTerms.length) {
                    pushTerm(extraTerms[idx]);
                } else {
                    throw new IOException("bad term file format");
                }
            }
            break;
        }
        return op;
    }

    // Variable-length integer: bytes above 127 carry seven more bits each.
    int readPackedInt() throws IOException {
        // Bytes come most significant first. 0x81 0x05 gives ((1) << 7) + 5 = 133.
        int b = readUnsignedByte();
        int res = 0;

        while (b > 127) {
            res = (res + (b - 128)) << 7;
            b = readUnsignedByte();
        }
        return res + b;
    }

    void pushTerm(int term) {
        // Capacity starts at 500, so doubling always grows the array.
        if (termCount >= termCapacity) {
            termCapacity *= 2;
            int[] na = new int[termCapacity];
            System.arraycopy(terms, 0, na, 0, termCount);
            terms = na;
        }
        terms[termCount++] = term;
        // Negative terms whose low bits are not 10 refer to a literal, and each push retains it
        // once.
        if (term < 0 && (term & 3) != 2) {
            engine.literals[~(term >> 2)].retain();
        }
    }

    private int valueAt(int i) throws IOException, MinervaSystemError {
        // Variables are numbered in order of first use. An index equal to valueCount makes a new
        // variable, a lower one reuses it, and a higher one is rejected. So indices 0, 1, 0 make
        // two variables and reuse the first. The array starts at 100 on first use and doubles.
        if (i == valueCount) {
            if (valueCount >= valueCapacity) {
                if (valueCapacity == 0) {
                    valueCapacity = 100;
                    values = new int[valueCapacity];
                } else {
                    valueCapacity *= 2;
                    int[] na = new int[valueCapacity];
                    System.arraycopy(values, 0, na, 0, valueCount);
                    values = na;
                }
            }
            return (values[valueCount++] = engine.newVar());
        } else if (i < 0 || i >= valueCount) {
            throw new IOException("bad term file format");
        } else {
            return values[i];
        }
    }

    int readTerm() throws IOException, MinervaSystemError {
        int value = readPackedInt();
        // Even values refer to pushed terms, odd values to variables.
        if ((value & 1) == 0) {
            // Even codes name table entries and odd codes name variables: 6 gives terms[3], 3
            // gives variable 1.
            int term = termAt(value >>>= 1);
            // Negative entries with low bits 00 are functor keys. Their literal's arity says how
            // many argument terms follow, read recursively. Other entries are returned unchanged.
            if (!(term >= 0 || ((term & 3) != 0))) {
                Literal functor = engine.literals[~(term >> 2)];
                int arity = functor.getArity();
                term = engine.allocStructure(functor);
                for (int i = 0; i < arity; i++) engine.setArg(i, term, readTerm());
            }
            return term;
        } else return valueAt(value >>> 1);
    }

    /**
     * Skips push instructions until opcode 9, then reads one term with a fresh variable table.
     * Opcode 10 yields the atom end_of_file, while running out of bytes throws from
     * readUnsignedByte.
     */
    int readNext() throws IOException, MinervaSystemError {
        while (true) {
            int op = readInstruction();
            if (op == 9) {
                resetValues();
                return readTerm();
            } else if (op == 10) break;
        }
        return engine.encodeAtom("end_of_file");
    }

    TermReader(TermMachine engine, InputStream stream) { this(engine, stream, null); }

    TermReader(TermMachine engine, InputStream stream, int[] extraTerms) {
        super(stream);
        this.engine = engine;
        termCapacity = 500;
        termCount = 0;
        terms = new int[termCapacity];
        values = null;
        valueCapacity = 0;
        valueCount = 0;
        this.extraTerms = extraTerms;
    }

    TermMachine engine;
    int[] terms;
    int[] values;
    int[] extraTerms;
    int termCapacity;
    int termCount;
    int valueCapacity;
    int valueCount;
}
