/*
 * Loads a compiled program from a stream into an AbstractMachine. The constructor checks the magic
 * number and version, then reads the entry table, the code words and, for newer files, the debug
 * information. This order matters: relocation rewrites code operands from the filled entries
 * array, and the TermReader is handed the same entries. Each entry becomes an int code; unless its
 * low two bits are 2, ~(code >> 2) indexes context.literals. Relocation turns entry operands into
 * inline values or constant-pool indices, and turns larger switch tables into hash tables.
 */
package com.cyvilin.minerva;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.net.URL;
import java.util.Vector;

/**
 * This class implements loading of a minerva executable. It reads code and
 * literal table of the file. If the file contains debug information it is
 * read as well.
 */
final class ExecutableLoader {

    /**
     * Opens fileName at path through the resolver, buffers it and loads from it as the stream
     * constructor does.
     */
    ExecutableLoader(PathResolver system, AbstractMachine context
            , String prefix, URL path, String fileName, boolean hasOldCallFormat)
            throws IOException, MinervaSystemError {
        this(new BufferedInputStream(system.openFromLocation(path, fileName)),
                context, prefix, hasOldCallFormat);
    }

    ExecutableLoader(InputStream in, AbstractMachine context, String prefix
            , boolean hasOldCallFormat)
            throws IOException, MinervaSystemError {
        legacyFormat = hasOldCallFormat;
        // For prefix "lib" this gives "_lib.", so anonymous symbols become "_lib.1", "_lib.2" and
        // so on.
        namePrefix = "_" + prefix + ".";
        anonymousSymbolNumber = 0;
        this.context = context;
        DataInputStream input = new DataInputStream(in);
        try {
            // Any other leading int rejects the stream before anything is allocated.
            if ( input.readInt() != 0x15061963 ) {
                throw new IOException("not a minerva executable");
            }

            // Version numbers are read, if they do not match,
            // exception is thrown.
            short major = input.readShort();
            short minor = input.readShort();
            // Accepts major 6 with minor 0 or below, or any major-5 file; for example 6.1 and 4.9
            // are rejected, while 5.7 passes.
            if ( (major != 6 || minor > 0) && major != 5 ) {
                throw new IOException("wrong minerva-version "
                        + major + "."
                        + minor + " (" + 6 + "."
                        + 0 + " expected)");
            }
            // Versions 5.0 and 5.1 carry no debug section, so readSymbols skips it for them.
            oldVersion = (major == 5 && minor < 2);

            entryCount = input.readInt();
            if ( entryCount < 0 ) {
                throw new IOException("illegal fileformat");
            }
            // Both arrays are indexed by entry number; resolved starts all zero, meaning no entry
            // has a pool slot yet.
            entries = new int[entryCount];
            resolved = new int[entryCount];

            // Code section size is read.
            codeSize = input.readInt();
            if ( codeSize < 0 ) {
                throw new IOException("illegal fileformat");
            }
            // Reserves codeSize words in the machine's code array; readCode fills them starting at
            // codeOffset.
            codeOffset = context.allocate(codeSize);

            // Literal table is read from the input.
            readEntries(input);

            // Code section is read from the input.
            readCode(context.getCode(), input);

            // Debug information is read from the input.
            readSymbols(context, input);

            // When a TermReader was created it was given this stream, so the stream is left open
            // for it.
            if ( debugInfo == null ) {
                input.close();
            }
        } catch (Exception x) {
            // Nothing holds the stream of a file that failed to load.
            input.close();
            throw x;
        }
    }

    /**
     * Fails unless the value fits a signed field of the given width: shifting away the low bits -
     * 1 bits must leave only sign bits. With bits 18, 131071 shifts to 0 and passes, while 131072
     * shifts to 1 and fails.
     */
    private static void checkSignedBits(int signedInt, int bits)
            throws MinervaSystemError {
        int highBits = (signedInt >> (bits - 1));
        if ( highBits != 0 && highBits != -1 ) {
            throw new MinervaSystemError("minerva binary file is too huge");
        }
    }

    /**
     * Fails unless the value fits an unsigned field of the given width, so negative values always
     * fail; with bits 17 the largest allowed is 131071.
     */
    private static void checkUnsignedBits(int unsignedInt, int bits)
            throws MinervaSystemError {
        if ( (unsignedInt >>> bits) != 0 ) {
            throw new MinervaSystemError("minerva binary file is too huge");
        }
    }

    /**
     * Reads an entry reference that must name an entry already read; limit is the current entry
     * number, so forward references count as a bad format.
     */
    private static int readIndex(DataInputStream input, int limit)
            throws IOException {
        int e = input.readInt();
        if ( e < 0 || e >= limit ) {
            throw new IOException("illegal fileformat");
        }
        return e;
    }

    /**
     * Checks an entry index taken from a code word against the whole table.
     */
    private int checkEntry(int e) throws MinervaSystemError {
        if ( e < 0 || e >= entryCount ) {
            throw new MinervaSystemError("illegal fileformat");
        }
        return e;
    }

    /**
     * Counts anonymous symbols so each one this loader reads gets the next number.
     */
    private int anonymousSymbolNumber;
    /**
     * Set by readSymbols for files other than 5.0 and 5.1; stays null otherwise.
     */
    private TermReader debugInfo = null;

    private int codeSize;

    /**
     * Start of this file's block in the machine's code array; procedure addresses in the file are
     * relative to it.
     */
    private int codeOffset;

    private Literals context;

    /**
     * Code for each entry, filled in file order by readEntries and used by relocation and the
     * TermReader.
     */
    private int entries[];

    private int entryCount;

    // Procedures whose label refers to an entry not yet read.
    private Vector fixups = null;

    /**
     * When set, definition addresses of kind 6 entries and operands of opcode group 14 are lowered
     * by one while loading.
     */
    private boolean legacyFormat;

    private String namePrefix;

    private boolean oldVersion;

    /**
     * Pool index plus one for each entry passed through resolveEntry; 0 means not yet added.
     */
    private int resolved[];

    /**
     * Records a procedure whose label entry comes later than the current one; applyFixups finishes
     * it.
     */
    private void addFixup(Procedure procedure, int labelIndex) {
        if ( fixups == null ) {
            fixups = new Vector();
        }
        fixups.addElement(new ProcedureEntry(procedure, labelIndex));
    }

    /**
     * Runs after all entries are read, so every forward label index now has a code; each code
     * names a symbol whose text becomes the procedure's label.
     */
    private void applyFixups() {
        if ( fixups != null ) {
            for ( int i = 0; i < fixups.size(); i++ ) {
                ProcedureEntry entry
                        = (ProcedureEntry)fixups.elementAt(i);
                int n = ~(getEntry(entry.labelIndex) >> 2);
                Symbol label = (Symbol)context.literals[n];
                entry.procedure.setLabel(label.getText());
            }
        }
    }

    /**
     * Reads one entry, whose first byte is its kind, and returns its code. Kinds 5 to 7 refer back
     * to an earlier entry whose literal must be a Symbol, since it is cast to one. They return
     * ~order << 2 for the interned procedure, so ~(code >> 2) gives back the order.
     */
    private int readEntry(DataInputStream input, int index) throws IOException {
        int t = input.readByte();
        switch ( t ) {
        case 0:
        case 2:
            // Kinds 0 and 2 are both a symbol spelled by a length-prefixed modified UTF-8 string.
            return Symbol.hash(context, readUtf(input));
        case 1:
            anonymousSymbolNumber++;
            return Symbol.hash(context, namePrefix + anonymousSymbolNumber);
        case 3:
            return IntegerTerm.encode(context, input.readLong());
        case 4:
            return DoubleLiteral.codeFor(context, input.readDouble());
        case 5: {
                t = ~(getEntry(readIndex(input, index)) >> 2);
                Symbol tag = (Symbol)context.literals[t];
                int arity = input.readUnsignedByte();
                t = Procedure.intern(context, tag, arity).order;
                return ~t << 2;
            }
        case 6: {
                t = ~(getEntry(readIndex(input, index)) >> 2);
                Symbol tag = (Symbol)context.literals[t];
                // The int packs the arity in its low eight bits and a signed code address above
                // them; 0x00001203 gives arity 3 and address 18.
                int i = input.readInt();
                int arity = (i & 0xff);
                int code = (i >> 8);
                Procedure procedure = Procedure.intern(context, tag, arity);
                // Only the first definition read sets the address; a procedure that already has a
                // kind keeps it.
                if ( !procedure.hasKind() ) {
                    if ( legacyFormat ) {
                        code--;
                    }
                    procedure.setKind(codeOffset + code, 1);
                }
                t = procedure.order;
                return ~t << 2;
            }
        case 7: {
                t = ~(getEntry(readIndex(input, index)) >> 2);
                Symbol tag = (Symbol)context.literals[t];
                int arity = input.readUnsignedByte();
                t = input.readInt();
                Procedure procedure = Procedure.intern(context, tag, arity);
                // A negative label index means the procedure gets no label; an earlier index is
                // applied at once, and a later one waits for applyFixups.
                if ( t >= 0 ) {
                    if ( t < index ) {
                        t = ~(getEntry(t) >> 2);
                        Symbol label = (Symbol)context.literals[t];
                        procedure.setLabel(label.getText());
                    } else {
                        if ( t >= entryCount ) {
                            throw new IOException("illegal fileformat");
                        }
                        addFixup(procedure, t);
                    }
                }
                t = procedure.order;
                return ~t << 2;
            }
        default:
            throw new IOException("illegal fileformat");
        }
    }

    /**
     * Reads all entries in file order, so each back reference finds its target filled, and retains
     * every literal the table names. Codes whose low two bits are 2 name no literal slot and are
     * skipped. Fixups wait until the whole table is in.
     */
    private void readEntries(DataInputStream input) throws IOException {
        for ( int i = 0; i < entryCount; i++ ) {
            int c = readEntry(input, i);

            entries[i] = c;
            if ( (c & 0x03) != 2 ) {
                context.literals[~(c >> 2)].retain();
            }
        }
        applyFixups();
    }

    /**
     * Copies the code words into the allocated block and then relocates them, which needs the
     * entries to be complete.
     */
    private void readCode(int[] code, DataInputStream input)
            throws IOException, MinervaSystemError {
        for ( int i = 0; i < codeSize; i++ ) {
            code[codeOffset + i] = input.readInt();
        }
        relocate(code, codeOffset, code.length);
    }

    /**
     * The TermReader gets the stream positioned just after the code section, together with the
     * entry codes.
     */
    private void readSymbols(AbstractMachine machine, DataInputStream input)
            throws IOException {
        if ( !oldVersion ) {
            debugInfo = new TermReader(machine, input, entries);
        }
    }

    /**
     * Decodes modified UTF-8 as DataInputStream.readUTF does: an unsigned 16-bit byte count, then
     * one-, two- or three-byte sequences whose continuation bytes must match 10xxxxxx. A sequence
     * running past the count throws. For example, bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9. A
     * multi-byte sequence yields one char, so strlen can end below utflen, and a count of 0 yields
     * the empty string.
     */
    private String readUtf(DataInputStream input) throws IOException {
        int b;
        int utflen = input.readUnsignedShort();
        char[] str = new char[utflen];
        int count = 0;
        int strlen = 0;
        while ( count < utflen ) {
            b = input.readUnsignedByte();
            if ( (b & 0x80) == 0 ) {
                count++;
                str[strlen++] = (char)b;
            } else {
                if ( (b & 0xe0) == 0xc0 ) {
                    count += 2;
                    if ( count > utflen ) {
                        throw new UTFDataFormatException();
                    }
                    int b2 = input.readUnsignedByte();
                    if ( (b2 & 0xC0) != 0x80 ) {
                        throw new UTFDataFormatException();
                    }
                    str[strlen++] = (char)(((b & 0x1F) << 6)
                            | ((b2 & 0x3F) << 0));
                } else {
                    if ( (b & 0xf0) == 0xe0 ) {
                        count += 3;
                        if ( count > utflen ) {
                            throw new UTFDataFormatException();
                        }
                        int b2 = input.readUnsignedByte();
                        int b3 = input.readUnsignedByte();
                        if ( (b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80 ) {
                            throw new UTFDataFormatException();
                        }
                        str[strlen++] = (char)(((b & 0x0F) << 12)
                                | ((b2 & 0x3F) << 6)
                                | ((b3 & 0x3F) << 0));
                    } else {
                        throw new UTFDataFormatException();
                    }
                }
            }
        }
        return new String(str, 0, strlen);
    }

    /**
     * Returns the debug information read from the file, or null for files
     * of an old version.
     */
    TermReader getDebugInfo() {
        return debugInfo;
    }

    private int getEntry(int e) {
        return entries[e];
    }

    // Maps an opcode whose operand fits inline to its inline variant.
    private int mapOpcode(int opcode) {
        // Callers pass the low seven opcode bits and the group opcode >> 1 decides, so 4 and 5
        // both map to 93; groups not listed come back unchanged.
        switch ( opcode >> 1 ) {
        case 2: opcode = 93; break;
        case 3: opcode = 95; break;
        case 5: opcode = 97; break;
        case 6: opcode = 99; break;
        case 10: opcode = 101; break;
        case 30: opcode = 103; break;
        case 31: opcode = 105; break;
        case 32: opcode = 107; break;
        case 33: opcode = 109; break;
        }
        return opcode;
    }

    /**
     * Adds an entry's code to the machine's int pool at most once per loader and returns its pool
     * index. Storing index plus one lets 0 mean unresolved, so pool index 0 is stored as 1.
     */
    private int resolveEntry(int e) {
        if ( resolved[e] == 0 ) {
            resolved[e] = context.addInt(entries[e]) + 1;
        }
        return resolved[e]-1;
    }

    /**
     * Turns the switch table of key and value pairs between start and end into a hash table of n =
     * (end - start) / 2 slots, each key's home slot being (key >>> 2) % n. Tables of two or fewer
     * pairs stay as they are. Values move into the upper 18 bits, and the low 14 bits serve as a
     * chain link.
     */
    private void rehash(int[] code, int start, int end) throws MinervaSystemError {
        int n = (end - start) / 2;
        // end - start - 1 must fit in 14 bits, so a table holds at most 8192 pairs.
        checkUnsignedBits(end - start - 1, 14);
        if ( n <= 2 ) {
            return ;
        }

        // Adjust the opcode of the switch instruction preceding the table.
        code[start - 1] += 38;
        // Values are moved to the upper bits; a low part of 1 marks a
        // pair that is not yet placed in its hash slot.
        for ( int i = start; i < end; i += 2 ) {
            int t = code[i+1];
            checkSignedBits(t, 18);
            code[i+1] = (t << 14) + 1;
        }
        // Places each marked pair into its home slot if that slot is still marked, swapping the
        // occupant into position i. After a swap, i is not advanced, so the swapped-in pair is
        // examined next. A pair already placed, or one whose home holds a placed pair, is passed
        // over. Subtracting 1 clears the mark.
        for ( int i = start; i < end; /* */ ) {
            int key = code[i];
            int value = code[i+1];
            if ( (value & 0x3fff) != 1 ) {
                i += 2;
                continue;
            }
            // With n = 3 and key 20, (20 >>> 2) % 3 = 2, so the home is start + 4.
            int t1 = start + ((key >>> 2) % n << 1);
            if ( (code[t1+1] & 0x3fff) != 1 ) {
                // Don't move the data.
                i += 2;
                continue;
            }
            code[i] = code[t1];
            code[i+1] = code[t1+1];
            code[t1] = key;
            code[t1 + 1] = value - 1;
        }
        // Pairs still marked collided with a placed home, and each is linked into that home's
        // chain. The pair takes over the home's low bits as its own link, and the home's low bits
        // become 2 plus the pair's offset from start, so a link of 0 ends the chain. For example,
        // a home with link 0 and a collided pair at offset 4 end with links 6 and 0.
        for ( int i = start; i < end; i += 2 ) {
            int t = code[i+1];
            if ( (t & 0x3fff) == 1 ) {
                int t1 = start + ((code[i] >>> 2) % n << 1);
                int skipCount = code[t1+1] & 0x3fff;
                code[i+1] = t - 1 + skipCount;
                code[t1+1]
                        += 2 + (i - start) - skipCount;
            }
        }
    }

    /**
     * Walks the code from start, one word per instruction except switches, which span their table.
     * The low seven bits of a word are the opcode, (op & 0x7f) >> 1 is its group, and operands sit
     * above.
     */
    private void relocate(int[] code, int start, int end) throws MinervaSystemError {
        int i = start;
        while ( i < end ) {
            // opcodes which don't require any reference
            // relocation are skipped in this loop.
            int op = code[i];
            switch ( (op & 0x7f) >> 1 ) {
            case 0:
            case 1:
            case 4:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 56:
                i++;
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 30:
            case 31:
            case 32:
            case 33: {
                    // The entry index sits in bits 15 and up and an eight-bit operand in bits 7 to
                    // 14, which both forms keep. If the entry code fits in 17 signed bits, it is
                    // stored inline under the mapped opcode; otherwise its pool index is stored
                    // under the original opcode. 65535 fits, while 65536 shifted left by 15 turns
                    // negative and goes to the pool.
                    int v = checkEntry(op >> 15);
                    int c = getEntry(v);
                    if ( (c << 15) >> 15 == c ) {
                        op = mapOpcode(op & 0x7f) + (((op >> 7) & 0xff) << 7);
                        code[i] = op + (c << 15);
                        i++;
                    } else {
                        c = resolveEntry(v);
                        checkUnsignedBits(c, 17);
                        code[i] = (op & 0x7fff) | (c << 15);
                        i++;
                    }
                }
                break;
            case 10: {
                    // The entry index fills bits 7 and up; a code that fits in 25 signed bits goes
                    // inline with the mapped opcode, and any other code is stored as a pool index
                    // of at most 25 bits.
                    int v = checkEntry(op >> 7);
                    int c = getEntry(v);
                    if ( (c << 7) >> 7 == c ) {
                        code[i] = mapOpcode(op & 0x7F) + (c << 7);
                        i++;
                    } else {
                        c = resolveEntry(v);
                        checkUnsignedBits(c, 25);
                        code[i] = (op & 0x7f) | (c << 7);
                        i++;
                    }
                }
                break;
            case 23:
            case 42:
            case 43:
                // These groups always use a pool index rather than an inline code.
                int val = resolveEntry(checkEntry(op >> 7));
                checkUnsignedBits(val, 25);
                code[i] = (op & 0x7f) | (val << 7);
                i++;
                break;
            case 14:
                // In the legacy format the operand above bit 7 is lowered by one, as definition
                // addresses of kind 6 entries are; otherwise the word is kept.
                if ( legacyFormat ) {
                    val = (op >> 7) - 1;
                    checkSignedBits(val, 25);
                    code[i] = (op & 0x7F) | (val << 7);
                    i++;
                } else {
                    i += 1;
                }
                break;
            case 25: {
                    // Key and address pairs of the switch table follow.
                    val = op >> 7;
                    int k = 0;
                    i++;
                    while ( --val >= 0 ) {
                        if ( i + 1 >= end ) {
                            throw new MinervaSystemError("illegal fileformat");
                        }
                        k += 2;
                        int key = code[i];
                        key = getEntry(checkEntry(key));
                        code[i] = key;
                        int adr = code[i + 1];
                        code[i + 1] = adr + k;
                        i += 2;
                    }
                    // k is twice the pair count, so i - k is where the table starts.
                    rehash(code, i - k, i);
                }
                break;
            default:
                // Opcode groups not listed pass unchanged as one word.
                i++;
                break;
            }
        }
    }

}
