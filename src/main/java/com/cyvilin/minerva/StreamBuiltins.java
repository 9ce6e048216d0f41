package com.cyvilin.minerva;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stream builtins.
 */
final class StreamBuiltins extends MrvaSysBip {
    /**
     * The user_input reader.
     */
    private Reader userInput = null;
    /**
     * The user_output writer.
     */
    private Writer userOutput = null;
    /**
     * The user_error writer.
     */
    private Writer userError = null;

    /**
     * The current_input reader.
     */
    private Reader currentInput = null;
    /**
     * The current_output writer.
     */
    private Writer currentOutput = null;
    /**
     * Store the stream names for the three standard streams.
     */
    private Symbol[] standardStreams = null;

    /**
     * The default encoding.
     */
    private String defaultEncoding = null;
    /**
     * The encoding named in the stream options.
     */
    private String encoding = null;

    /**
     * Use classic Prolog syntax by default.
     */
    private boolean classicSyntax = false;

    /**
     * Literal to store the token names during tokenization.
     */
    private Literal[] tokenNames = null;

    /**
     * The platform specific line separator.
     */
    private String lineSeparator = null;

    /**
     * The built in procedures of this library, in evaluation order.
     */
    static MrvaBipDescr[] descriptors = {new MrvaBipDescr("get_char", 1), new MrvaBipDescr("get_code", 1),
            new MrvaBipDescr("get_char", 2), new MrvaBipDescr("get_code", 2), new MrvaBipDescr("peek_char", 1),
            new MrvaBipDescr("peek_code", 1), new MrvaBipDescr("peek_char", 2), new MrvaBipDescr("peek_code", 2),
            new MrvaBipDescr("get_line", 1), new MrvaBipDescr("get_line", 2), new MrvaBipDescr("put_char", 1),
            new MrvaBipDescr("put_code", 1), new MrvaBipDescr("put_char", 2), new MrvaBipDescr("put_code", 2),
            new MrvaBipDescr("nl", 0), new MrvaBipDescr("nl", 1), new MrvaBipDescr("system__write", 2),
            new MrvaBipDescr("system__writeq", 2), new MrvaBipDescr("flush_output", 0),
            new MrvaBipDescr("flush_output", 1), new MrvaBipDescr("get_token", 3), new MrvaBipDescr("get_token", 4),
            new MrvaBipDescr("read_boolean", 2), new MrvaBipDescr("read_byte", 2), new MrvaBipDescr("read_char", 2),
            new MrvaBipDescr("read_double", 2), new MrvaBipDescr("read_float", 2), new MrvaBipDescr("read_int", 2),
            new MrvaBipDescr("read_long", 2), new MrvaBipDescr("read_short", 2), new MrvaBipDescr("read_utf", 2),
            new MrvaBipDescr("read_unsigned_byte", 2), new MrvaBipDescr("read_unsigned_short", 2),
            new MrvaBipDescr("write_boolean", 2), new MrvaBipDescr("write_byte", 2), new MrvaBipDescr("write_char", 2),
            new MrvaBipDescr("write_double", 2), new MrvaBipDescr("write_float", 2), new MrvaBipDescr("write_int", 2),
            new MrvaBipDescr("write_long", 2), new MrvaBipDescr("write_short", 2), new MrvaBipDescr("write_utf", 2),
            new MrvaBipDescr("write_unsigned_byte", 2), new MrvaBipDescr("write_unsigned_short", 2),
            new MrvaBipDescr("current_input", 1), new MrvaBipDescr("current_output", 1),
            new MrvaBipDescr("current_error", 1), new MrvaBipDescr("set_input", 1), new MrvaBipDescr("set_output", 1),
            new MrvaBipDescr("set_error", 1), new MrvaBipDescr("open", 4), new MrvaBipDescr("close", 1),
            new MrvaBipDescr("get_filename", 2), new MrvaBipDescr("stream_property", 2),
            new MrvaBipDescr("system__get_stream", 2), new MrvaBipDescr("system__set_stream", 2),
            new MrvaBipDescr("get_property", 2), new MrvaBipDescr("read_xterm", 2), new MrvaBipDescr("write_xterm", 2),
            new MrvaBipDescr("read_xml", 2), new MrvaBipDescr("read_xml", 3), new MrvaBipDescr("system__write_code", 2),
            new MrvaBipDescr("read_binary_term", 2), new MrvaBipDescr("write_binary_term", 2),
            new MrvaBipDescr("system__add_reloc_info", 4)};

    /**
     * A constant to specify the read mode.
     */
    private final static int MODE_READ = 0;
    /**
     * A constant to specify the write mode.
     */
    private final static int MODE_WRITE = 1;
    /**
     * A constant to specify the append mode.
     */
    private final static int MODE_APPEND = 2;

    /**
     * A constant to specify stream type as file.
     */
    private final static int TYPE_FILE = 0;
    /**
     * A constant to specify stream type as url.
     */
    private final static int TYPE_URL = 1;
    /**
     * A constant to specify stream type as socket.
     */
    private final static int TYPE_SOCKET = 2;
    /**
     * A constant to specify stream type as atom.
     */
    private final static int TYPE_TEXT = 3;
    /**
     * A constant to specify stream type as stream.
     */
    private final static int TYPE_STREAM = 4;
    /**
     * A mask for the type specification.
     */
    private final static int TYPE_MASK = 0x0000000f;

    /**
     * A constant to specify stream is text.
     */
    private final static int STREAM_TEXT = 0x00000000;
    /**
     * A constant to specify stream is binary.
     */
    private final static int STREAM_BINARY = 0x00000100;
    /**
     * A constant to specify stream is object.
     */
    private final static int STREAM_OBJECT = 0x00000200;
    /**
     * A constant to specify stream is term.
     */
    private final static int STREAM_TERM = 0x00000300;
    /**
     * A mask for the stream type specification.
     */
    private final static int STREAM_MASK = 0x00000300;
    /**
     * The classes an object stream may carry: the terms that write_xterm writes,
     * with the boxed values a term object may hold. Any other class is refused.
     */
    private final static ObjectInputFilter TERM_CLASSES = ObjectInputFilter.Config
            .createFilter("com.cyvilin.minerva.MinervaTerm;com.cyvilin.minerva.MinervaAtom;"
                    + "com.cyvilin.minerva.MinervaStruct;com.cyvilin.minerva.MinervaList;"
                    + "com.cyvilin.minerva.MinervaCompound;com.cyvilin.minerva.MinervaNumber;"
                    + "com.cyvilin.minerva.MinervaLong;com.cyvilin.minerva.MinervaDouble;"
                    + "com.cyvilin.minerva.MinervaVariable;com.cyvilin.minerva.MinervaObject;"
                    + "java.lang.Number;java.lang.Boolean;java.lang.Character;java.lang.Byte;"
                    + "java.lang.Short;java.lang.Integer;java.lang.Long;java.lang.Float;"
                    + "java.lang.Double;!*");

    /**
     * A constant to specify encoding is 8859_1.
     */
    private final static int CODE_8859_1 = 0x00000010;
    /**
     * A constant to specify a named encoding.
     */
    private final static int CODE_NAMED = 0x00000010;
    /**
     * A mask for the encoding specification.
     */
    private final static int CODE_MASK = 0x00000010;

    /**
     * A constant to specify ISO syntax.
     */
    private final static int SYNTAX_STRICT = 0x00000000;
    /**
     * A constant to specify classic syntax.
     */
    private final static int SYNTAX_CLASSIC = 0x00000020;
    /**
     * A mask for the syntax specification.
     */
    private final static int SYNTAX_MASK = 0x00000020;

    /**
     * A flag for unbuffered streams.
     */
    private final static int BUFFER_FALSE = 0x00000000;
    /**
     * A non-exclusive flag for buffered streams.
     */
    private final static int BUFFER_TRUE = 0x00000800;
    /**
     * A mask for the buffered specification.
     */
    private final static int BUFFER_MASK = 0x00000800;

    /**
     * A constant to specify xml options default.
     */
    private final static int XML_OPTIONS_ALL = 0x7;
    /**
     * A mask for ignore whitespace.
     */
    private final static int XML_WHITESPACE_MASK = 0x1;
    /**
     * A mask for ignore comments.
     */
    private final static int XML_COMMENTS_MASK = 0x2;
    /**
     * A mask for processing instructions.
     */
    private final static int XML_PROCESSING_INSTRUCTIONS_MASK = 0x4;

    /**
     * Get the next available character from the current input stream, and
     * return it as a character or code.
     * 
     * @param asCode
     *            true if the result should be returned as a code.
     * @return the next available character from the current input stream.
     * @exception MinervaException
     *                if there was a problem accessing the stream.
     */
    Literal getCharCurrent(boolean asCode) throws MinervaException {
        // Copy the input data into the registered structures.

        registry.copyCell(1, 2);
        // Operate on the stream.

        Reader stream = getCurrentInput();
        int code = readCharOf(stream, asCode);
        registry.setCell(1, code);
        return registry.unify3Goal;
    }

    /**
     * Read the next line from the stream.
     * 
     * @param raw
     *            the source stream object.
     * @return a string representing the next line or null if end of file.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    private String readLineOf(Object raw) throws MinervaException {
        String line = null;

        try {
            if (raw instanceof TermScanner) {
                TermScanner reader = (TermScanner) raw;
                line = reader.readLine();
            } else if (raw instanceof BufferedReader) {
                BufferedReader reader = (BufferedReader) raw;
                line = reader.readLine();
            } else if (raw instanceof Reader) {
                Reader reader = (Reader) raw;

                StringBuffer b = new StringBuffer();
                boolean nl = false;
                int c;

                for (;;) {
                    c = reader.read();
                    if (c < 0 || c == '\n')
                        break;

                    if (nl) {
                        b.append('\r');
                        nl = false;
                    }

                    if (c == '\r') {
                        nl = true;
                        continue;
                    }

                    b.append((char) c);
                }

                if (c == -1 && b.length() == 0) {
                    line = null;
                } else {
                    line = new String(b);
                }
            } else
                registry.throwDomainError("text_stream", registry
                        .derefCell(0));
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }

        return line;
    }

    /**
     * Put character or code to the current output.
     * 
     * @param asCode
     *            true if writing codes.
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or
     *                type_error.
     */
    Literal putCharCurrent(boolean asCode) throws MinervaException {
        // Operate on the stream.

        Writer stream = getCurrentOutput();

        char c = registry.toChar(registry.derefCell(0), asCode);
        try {
            stream.write(c);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(1, 0);
        return registry.trueGoal;
    }

    /**
     * Put character or code to an output stream.
     * 
     * @param asCode
     *            true if writing codes.
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or
     *                type_error.
     */
    Literal putCharToStream(boolean asCode) throws MinervaException {
        // Operate on the stream.

        Writer stream = toOutputWriter(0);
        char c = registry.toChar(registry.derefCell(1), asCode);
        try {
            stream.write(c);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Read an XML term from an input stream, using the given options.
     * 
     * @return true if reading succeeds.
     * @exception MinervaException
     *                if a resource_error occurs.
     */
    Literal readXmlTermWithOptions() throws MinervaException {
        int pos = registry.derefCell(2);
        int flags = XML_OPTIONS_ALL;
        while (registry.hasNextListItem(pos)) {
            int head = registry.getListHead(pos);
            flags = parseXmlOption(head, flags);

            pos = registry.nextListCell(pos);
        }

        // Operate on the stream.
        Reader reader = inputReaderOf(0);
        String label = "???";
        if (reader instanceof TrackingReader) {
            TrackingReader trackingStream = (TrackingReader) reader;
            label = trackingStream.getFilename();
        }

        try {
            XmlParser parser = new XmlParser(registry, reader, label, flags);
            int result = parser.parseDocument();

            registry.setCell(0, result);
            // Unify result.

            registry.copyCell(3, 2);
            return registry.unify3Goal;
        } catch (LocatedParseException ex) {
            throw new MinervaException("syntax_error", ex.getMessage());
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Peek the next available character from the current input stream, and
     * return it as a character or code.
     * 
     * @param asCode
     *            true if the result should be returned as a code.
     * @return the next available character from the current input stream.
     * @exception MinervaException
     *                if there was a problem accessing the stream.
     */
    Literal peekCharCurrent(boolean asCode) throws MinervaException {
        // Copy the input data into the registered structures.

        registry.copyCell(1, 2);
        // Operate on the stream.

        Reader stream = getCurrentInput();
        int code = peekCharOf(stream, asCode);
        registry.setCell(1, code);
        return registry.unify3Goal;
    }

    /**
     * Write a newline to an output stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal nlToStream() throws MinervaException {
        // Operate on the stream.

        Writer stream = toOutputWriter(0);
        try {
            stream.write(lineSeparator);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(1, 0);
        return registry.trueGoal;
    }

    /**
     * Create a reader on an input stream.
     * 
     * @param stream
     *            the source stream.
     * @param name
     *            the name to use for the stream.
     * @param encoding
     *            the encoding to use.
     * @param classicSyntax
     *            whether the input stream uses classic syntax.
     * @return the new reader.
     * @exception IOException
     *                if there is a problem opening the stream.
     */
    Reader createReader(InputStream stream, String name, String encoding,
            boolean classicSyntax) throws IOException {
        Reader reader = null;
        if (encoding == null) {
            reader = new InputStreamReader(stream);
        } else {
            reader = new InputStreamReader(stream, encoding);
        }

        return TermScanner.create(reader, name, classicSyntax);
    }

    /**
     * Get the current output writer.
     * 
     * @return the output writer.
     */
    private Writer getCurrentOutput() {
        return currentOutput;
    }

    /**
     * Try to convert a raw value to an output stream. Errors if the stream
     * object cannot be used to write to a stream.
     * 
     * @param pos
     *            the argument cell.
     * @return the output stream.
     * @exception MinervaException
     *                if the stream cannot be accessed, such as
     *                permission_error or type_error.
     */
    Writer toOutputWriter(int pos) throws MinervaException {
        pos = registry.derefCell(pos);

        Object raw = streamObjectOf(pos);
        if (raw instanceof Writer) {
            return (Writer) raw;
        }

        if (raw instanceof DataOutput) {
            // Throw a domain error.

            registry.throwDomainError("text_stream", pos);
        }

        if (raw instanceof DataInput || raw instanceof Reader) {
            throw new MinervaException("permission_error", "output",
                    "stream", pos);
        }

        throw new MinervaException("existence_error", "stream", pos);
    }

    /**
     * Try to convert a raw value to a binary output stream. Errors if the
     * stream object cannot be used to write to a binary stream.
     * 
     * @param pos
     *            the argument cell.
     * @return the output stream.
     * @exception MinervaException
     *                if the stream cannot be accessed, such as
     *                permission_error or type_error.
     */
    DataOutput toBinaryOutput(int pos) throws MinervaException {
        pos = registry.derefCell(pos);

        Object raw = streamObjectOf(pos);
        if (raw instanceof DataOutput) {
            return (DataOutput) raw;
        }

        if (raw instanceof Writer) {
            // Throw a domain error.

            registry.throwDomainError("binary_stream", pos);
        }

        if (raw instanceof DataInput || raw instanceof Reader) {
            throw new MinervaException("permission_error", "output",
                    "stream", pos);
        }

        throw new MinervaException("existence_error", "stream", pos);
    }

    /**
     * Read a double from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readDouble() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            double flt = input.readDouble();
            // Unify the result.

            registry.setCell(0, registry.fromDouble(flt));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Read a 32 bit integer from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readInt() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            int value = input.readInt();
            // Unify the result.

            registry.setCell(0, registry.fromLong(value));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Write a double to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or domain
     *                error.
     */
    Literal writeDouble() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);

        double f = registry.toDoubleChecked(registry.derefCell(1));
        try {
            output.writeDouble(f);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Write a 32 bit output integer to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeInt() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        long l = registry.toLongChecked(registry.derefCell(1));
        if (-2147483648L > l || l > 2147483647L) {
            registry.throwDomainError("integer", registry.derefCell(1));
        }

        try {
            output.writeInt((int) l);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Retrieve the value of a standard stream by index. The index is zero
     * based: 0 is input, 1 is output, and 2 is error.
     * 
     * @param streamIndex
     *            the number of the stream, 0 for stdin.
     * @return true if unification succeeds, otherwise false.
     * @exception MinervaException
     *                if an error occurs, such as a system_error.
     */
    Literal standardStreamTerm(int streamIndex) throws MinervaException {
        // Copy the input data into the registered structures.

        registry.copyCell(1, 2);
        // Operate on the stream.

        Symbol streamName = standardStreams[streamIndex];
        // Unify the output with the stored atom.

        registry.setCell(1, registry.encodeAtom(streamName));
        return registry.unify3Goal;
    }

    /**
     * Set a standard stream.
     * 
     * @param streamIndex
     *            the number of the stream, 0 for stdin.
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a type_error.
     */
    Literal setStandardStream(int streamIndex) throws MinervaException {
        switch (streamIndex) {
        case 0:
            this.currentInput = inputReaderOf(0);
            break;
        case 1:
            this.currentOutput = toOutputWriter(0);
            break;
        default:
            // Validate the output stream.

            outputStreamOf(0);
            break;
        }

        // Try to convert the input to a stream name.

        Symbol stream = registry.toAtom(registry.derefCell(0));
        stream.retain();

        // Release the previous standard stream.

        standardStreams[streamIndex].release();
        standardStreams[streamIndex] = stream;

        registry.copyCell(1, 0);
        return registry.trueGoal;
    }

    /**
     * Read a float from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readFloat() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            float flt = input.readFloat();
            // Unify the result.

            registry.setCell(0, registry.fromDouble(flt));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Get the next available character from an input stream, and return it as
     * a character or code.
     * 
     * @param asCode
     *            true if the result should be returned as a code.
     * @return the next available character from the input stream.
     * @exception MinervaException
     *                if there was a problem accessing the stream.
     */
    Literal getCharFromStream(boolean asCode) throws MinervaException {
        // Operate on the stream.

        Reader stream = inputReaderOf(0);
        int code = readCharOf(stream, asCode);
        registry.setCell(0, code);
        return registry.unify3Goal;
    }

    /**
     * Read an unsigned byte from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readUnsignedByte() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            int b = input.readUnsignedByte();
            // Unify the result.

            registry.setCell(0, registry.fromLong(b));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Read an unsigned 16 bit short from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readUnsignedShort() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            int s = input.readUnsignedShort();
            // Unify the result.

            registry.setCell(0, registry.fromLong(s));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Write a float to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or domain
     *                error.
     */
    Literal writeFloat() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);

        double f = registry.toDoubleChecked(registry.derefCell(1));
        try {
            output.writeFloat((float) f);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Write an unsigned byte to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or domain
     *                error.
     */
    Literal writeUnsignedByte() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        long l = registry.toLongChecked(registry.derefCell(1));
        if (0L > l || l > 255L) {
            registry.throwDomainError("unsigned_byte", registry.derefCell(1));
        }

        try {
            output.writeByte((int) l);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Write an unsigned 16 bit short to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or domain
     *                error.
     */
    Literal writeUnsignedShort() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        long l = registry.toLongChecked(registry.derefCell(1));
        if (0L > l || l > 65535L) {
            registry.throwDomainError("unsigned_short", registry.derefCell(1));
        }

        try {
            output.writeShort((int) l);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Get the next available character from an input stream, and return it as
     * a character or code.
     * 
     * @param stream
     *            the input stream.
     * @param asCode
     *            true if the result should be returned as a code.
     * @return the next available character from the input stream.
     * @exception MinervaException
     *                if there was a problem accessing the stream.
     */
    private int readCharOf(Reader stream, boolean asCode)
            throws MinervaException {
        try {
            int code = stream.read();
            if (asCode) {
                return registry.fromLong(code);
            }

            if (code >= 0) {
                return registry.encodeChar((char) code, false);
            }

            return registry.encodeAtom("end_of_file");
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Get the value of a property.
     * 
     * @return true get succeeds.
     */
    Literal getEnvironmentValue() throws MinervaException {
        // Operate on the stream.

        String name = registry.getAtomName(registry.derefCell(0));

        name = registry.translateName(name);
        if (name != null) {
            registry.setCell(0, registry.encodeAtom(name));
            return registry.unify3Goal;
        }

        return registry.failGoal;
    }

    /**
     * Flush an output stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal flushStream() throws MinervaException {
        Object stream = outputStreamOf(0);
        try {
            if (stream instanceof Writer) {
                ((Writer) stream).flush();
            } else if (stream instanceof OutputStream) {
                ((OutputStream) stream).flush();
            }
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(1, 0);
        return registry.trueGoal;
    }

    /**
     * Try to convert a raw value to an input stream. Errors if the stream
     * object cannot be used to read from a stream.
     * 
     * @param pos
     *            the argument cell.
     * @return the input stream.
     * @exception MinervaException
     *                if the stream cannot be accessed, such as
     *                permission_error or type_error.
     */
    Object inputStreamOf(int pos) throws MinervaException {
        pos = registry.derefCell(pos);

        Object raw = streamObjectOf(pos);
        if (raw instanceof DataInput || raw instanceof Reader) {
            return raw;
        }

        if (raw instanceof DataOutput || raw instanceof Writer) {
            throw new MinervaException("permission_error", "input",
                    "stream", pos);
        }

        throw new MinervaException("existence_error", "stream", pos);
    }

    /**
     * Evaluate built in.
     * 
     * @param index
     *            built in procedure index.
     * @return the goal to continue with, false for an unknown index.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    public Literal evaluate(int index) throws MinervaException {
        switch (index) {
        case 0: // get_char(-Char)
            return getCharCurrent(false);
        case 1: // get_code(-Code)
            return getCharCurrent(true);
        case 2: // get_char(+Stream, -Char)
            return getCharFromStream(false);
        case 3: // get_code(+Stream, -Code)
            return getCharFromStream(true);
        case 4: // peek_char(-Char)
            return peekCharCurrent(false);
        case 5: // peek_code(-Code)
            return peekCharCurrent(true);
        case 6: // peek_char(+Stream, -Char)
            return peekCharFromStream(false);
        case 7: // peek_code(+Stream, -Code)
            return peekCharFromStream(true);
        case 8: // get_line(-Line).
            return readLineCurrent();
        case 9: // get_line(+Stream, -Line).
            return readLineFromStream();
        case 10: // put_char(+Char).
            return putCharCurrent(false);
        case 11: // put_code(+Code).
            return putCharCurrent(true);
        case 12: // put_char(+Stream, +Char).
            return putCharToStream(false);
        case 13: // put_code(+Stream, +Code).
            return putCharToStream(true);
        case 14: // nl.
            return nlCurrent();
        case 15: // nl(+Stream).
            return nlToStream();
        case 16: // system__write(+Stream, +Term).
            return writeTerm(false);
        case 17: // system__writeq(+Stream, +Term).
            return writeTerm(true);
        case 18: // flush_output.
            return flushCurrent();
        case 19: // flush_output(+Stream).
            return flushStream();
        case 20: // get_token(-Token, -Line, -Column).
            return getTokenCurrent();
        case 21: // get_token(+Stream, -Token, -Line, -Column).
            return getTokenFromStream();
        case 22: // read_boolean
            return readBoolean();
        case 23: // read_byte
            return readByte();
        case 24: // read_char
            return readChar();
        case 25: // read_double
            return readDouble();
        case 26: // read_float
            return readFloat();
        case 27: // read_int
            return readInt();
        case 28: // read_long
            return readLong();
        case 29: // read_short
            return readShort();
        case 30: // read_utf
            return readUtf();
        case 31: // read_unsigned_byte
            return readUnsignedByte();
        case 32: // read_unsigned_short
            return readUnsignedShort();
        case 33: // write_boolean
            return writeBoolean();
        case 34: // write_byte
            return writeByte();
        case 35: // write_char
            return writeChar();
        case 36: // write_double
            return writeDouble();
        case 37: // write_float
            return writeFloat();
        case 38: // write_int
            return writeInt();
        case 39: // write_long
            return writeLong();
        case 40: // write_short
            return writeShort();
        case 41: // write_utf
            return writeUtf();
        case 42: // write_unsigned_byte
            return writeUnsignedByte();
        case 43: // write_unsigned_short
            return writeUnsignedShort();
        case 44: // current_input(-Stream)
            return standardStreamTerm(0);
        case 45: // current_output(-Stream)
            return standardStreamTerm(1);
        case 46: // current_error(-Stream)
            return standardStreamTerm(2);
        case 47: // set_input(+Stream)
            return setStandardStream(0);
        case 48: // set_output(+Stream)
            return setStandardStream(1);
        case 49: // set_error(+Stream)
            return setStandardStream(2);
        case 50: // open/4
            return openStream();
        case 51: // close(+Stream).
            return closeStream();
        case 52: // get_filename(+Stream, -Filename).
            return getFilename();
        case 53: // stream_property(+Stream, ?Property).
            return streamProperty();
        case 54: // system__get_stream/2
            return currentStandardStream();
        case 55: // system__set_stream/2
            return setStandardStreamByTerm();
        case 56: // get_property(+Name, -Value).
            return getEnvironmentValue();
        case 57: // read_xterm/2
            return readObjectTerm();
        case 58: // write_xterm/2
            return writeObjectTerm();
        case 59: // read_xml/2
            return readXmlTerm();
        case 60: // read_xml/3
            return readXmlTermWithOptions();
        case 61: // system__write_code(+Stream, +Char)
            return writeCharEscapedStream();
        case 62: // read_binary_term(+Stream, -Term)
            return readBinaryTerm();
        case 63: // write_binary_term(+Stream, +Term)
            return writeBinaryTerm();
        case 64: // system__add_reloc_info(+Stream, +Symbol, +Arity, +Address)
            return addRelocInfo();
        default: // Invalid built in.
            return registry.failGoal;
        }

    }

    /**
     * Read a 16 bit unicode char from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readChar() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            char c = input.readChar();
            // Unify the result.

            registry.setCell(0, registry.encodeChar(c, false));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Write a 16 bit output unicode char to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeChar() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        char c = registry.toChar(registry.derefCell(1), false);
        try {
            output.writeChar(c);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Read a UTF string from a binary stream as an atom.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readUtf() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            String data = input.readUTF();
            // Unify the result.

            registry.setCell(0, registry.encodeAtom(data));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Read a long from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readLong() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            long value = input.readLong();
            // Unify the result.

            registry.setCell(0, registry.fromLong(value));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Write a 64 bit output long to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeLong() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        long l = registry.toLongChecked(registry.derefCell(1));
        try {
            output.writeLong(l);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Write an atom as a UTF string to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeUtf() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        String data = registry.getAtomName(registry.derefCell(1));
        try {
            output.writeUTF(data);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Send relocation info.
     * 
     * @return if it succeeds.
     * @exception MinervaException
     *                if an error occurs, such as domain_error.
     */

    Literal addRelocInfo() throws MinervaException {
        DataOutput output = toBinaryOutput(0);
        if (output instanceof TermWriter) {
            TermWriter writer = (TermWriter) output;

            // Get the arguments.

            Symbol name = registry.toAtom(registry.derefCell(1));
            int arity = (int) registry.toLongChecked(registry.derefCell(2));
            int address = (int) registry.toLongChecked(registry.derefCell(3));

            if (arity == 0) {
                writer.addShared(name, address);
            } else if (arity > 0 && arity <= 125) {
                Procedure proc = Procedure.intern(registry, name, arity);

                writer.addShared(proc, address);
            } else {
                throw new MinervaException("representation_error",
                        "max_arity");
            }

            registry.copyCell(4, 0);
            return registry.trueGoal;

        }

        registry.throwDomainError("term_stream", registry.derefCell(0));
        return registry.failGoal;
    }

    /**
     * Report the token information.
     * 
     * @param reader
     *            the reader.
     * @exception MinervaException
     *                if there is an error.
     */
    private void reportTokenInfo(TermScanner reader) throws MinervaException {
        try {
            int token = reader.nextToken();

            // Get the line.

            int line = reader.getTokenLine();
            registry.setCell(4, registry.fromLong(line));

            int column = reader.getTokenColumn();
            registry.setCell(2, registry.fromLong(column));

            switch (token) {
            case 0:
            case 1:
            case 2:
                int atom = registry.encodeAtom(reader.getToken());
                int structure = tokenTerm(token, atom);

                registry.setCell(0, structure);
                return;
            case 3:
                try {
                    int number = registry.parseNumber(reader.getToken());

                    registry.setCell(0, tokenTerm(token, number));
                    return;
                } catch (NumberFormatException e) {
                    // Not a number.

                    registry.setCell(0, registry.allocNamed("error",
                            registry.encodeAtom("number")));
                    return;
                }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                registry.setCell(0, tokenTerm(token, 0));
                return;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // Wrap the error token.

                registry.setCell(0, registry.allocNamed("error", tokenTerm(
                        token, 0)));
                return;
            default: // Internal error.
                throw new MinervaException("system_error", "tokenizer");
            }
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Build a token term.
     * 
     * @param type
     *            the token type.
     * @param value
     *            the token value.
     * @return the token term.
     */
    private int tokenTerm(int type, int value) throws MinervaSystemError {

        // Preallocated token name literals.

        if (tokenNames == null) {
            tokenNames = new Literal[TermScanner.names.length];
        }

        Literal name = tokenNames[type];

        switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
            // Tokens with a value become a structure of arity one.

            if (name == null) {
                tokenNames[type] = name = registry.getFunctor(
                        TermScanner.names[type], 1);
                name.retain();
            }

            int token = registry.allocStructure(name);
            registry.setArg(0, token, value);
            return token;
        default:
            // Tokens without a value become an atom.

            if (name == null) {
                tokenNames[type] = name = registry
                        .getAtom(TermScanner.names[type]);
                name.retain();
            }

            return registry.encodeAtom((Symbol) name);
        }
    }

    /**
     * Create a new StreamBuiltins object.
     * 
     * @param encoding
     *            the default encoding.
     * @param classicSyntax
     *            true if classic syntax is used.
     * @param in
     *            the user_input stream.
     * @param out
     *            the user_output stream.
     * @param err
     *            the user_error stream.
     */
    StreamBuiltins(String encoding, boolean classicSyntax, Reader in,
            Writer out, Writer err) {
        super(descriptors);

        this.defaultEncoding = encoding;
        this.classicSyntax = classicSyntax;

        this.userInput = in;
        this.userOutput = out;
        this.userError = err;

        this.currentInput = in;
        this.currentOutput = out;

        try {
            this.lineSeparator = System.getProperty("line.separator");
        } catch (Exception e) {
            this.lineSeparator = "\n";
        }
    }

    /**
     * Read a boolean from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readBoolean() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            boolean t = input.readBoolean();
            // Unify the result.

            registry.setCell(0, registry.encodeBoolean(t));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Get the value of an opened stream given the alias, filename, or stream
     * object. Returns null if no stream is bound.
     * 
     * @param pos
     *            the argument cell.
     * @return the stream object.
     * @exception MinervaException
     *                if the argument cannot be converted to an atom.
     */
    private Object streamObjectOf(int pos) throws MinervaException {
        // Try to convert the input to a stream name.

        Symbol stream = registry.toAtom(pos);

        Object raw = stream.getValue();
        if (raw == null) {
            // Try to convert to a named stream.

            SymbolRecord streamType = stream.getType();
            if (streamType != null) {
                raw = streamType.getValue();
            }
        }

        return raw;
    }

    /**
     * Get the current input reader.
     * 
     * @return the stream.
     */
    private Reader getCurrentInput() {
        return currentInput;
    }

    /**
     * Try to convert a raw value to an input stream. Errors if the stream
     * object cannot be used to read from a stream.
     * 
     * @param pos
     *            the argument cell.
     * @return the input stream.
     * @exception MinervaException
     *                if the stream cannot be accessed, such as
     *                permission_error or type_error.
     */
    private Reader inputReaderOf(int pos) throws MinervaException {
        Object raw = inputStreamOf(pos);
        if (raw instanceof Reader) {
            return (Reader) raw;
        }

        // Throw a domain error.

        registry.throwDomainError("text_stream", registry.derefCell(pos));
        return null;
    }

    /**
     * Try to convert a raw value to a binary input stream. Errors if the
     * stream object cannot be used to read from a binary stream.
     * 
     * @param pos
     *            the argument cell.
     * @return the input stream.
     * @exception MinervaException
     *                if the stream cannot be accessed, such as
     *                permission_error or type_error.
     */
    private DataInput binaryInputOf(int pos) throws MinervaException {
        Object raw = inputStreamOf(pos);
        if (raw instanceof DataInput) {
            return (DataInput) raw;
        }

        // Throw a domain error.

        registry.throwDomainError("binary_stream", registry.derefCell(pos));
        return null;
    }

    /**
     * Read a byte from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readByte() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            int b = input.readByte();
            // Unify the result.

            registry.setCell(0, registry.fromLong(b));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Read a 16 bit output short from a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readShort() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        try {
            int s = input.readShort();
            // Unify the result.

            registry.setCell(0, registry.fromLong(s));
            return registry.unify3Goal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Write a boolean to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or domain
     *                error.
     */
    Literal writeBoolean() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        boolean b = registry.toBoolean(registry.derefCell(1));
        try {
            output.writeBoolean(b);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Write a signed byte to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error or domain
     *                error.
     */
    Literal writeByte() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        long l = registry.toLongChecked(registry.derefCell(1));
        if (-128L > l || l > 127L) {
            registry.throwDomainError("byte", registry.derefCell(1));
        }

        try {
            output.writeByte((int) l);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Write a 16 bit output short to a binary stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeShort() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        long l = registry.toLongChecked(registry.derefCell(1));
        if (-32768L > l || l > 32767L) {
            registry.throwDomainError("short", registry.derefCell(1));
        }

        try {
            output.writeShort((int) l);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Peek the next available character from an input stream, and return it
     * as a character or code.
     * 
     * @param asCode
     *            true if the result should be returned as a code.
     * @return the next available character from the input stream.
     * @exception MinervaException
     *                if there was a problem accessing the stream.
     */
    Literal peekCharFromStream(boolean asCode) throws MinervaException {
        // Operate on the stream.

        Reader stream = inputReaderOf(0);
        int code = peekCharOf(stream, asCode);
        registry.setCell(0, code);
        return registry.unify3Goal;
    }

    /**
     * Peek the next available character from an input stream, and return it
     * as a character or code.
     * 
     * @param stream
     *            the input stream.
     * @param asCode
     *            true if the result should be returned as a code.
     * @return the next available character from the input stream.
     * @exception MinervaException
     *                if there was a problem accessing the stream.
     */
    private int peekCharOf(Reader stream, boolean asCode)
            throws MinervaException {
        if (!(stream instanceof TrackingReader)) {
            registry.throwDomainError("named_stream", registry
                    .derefCell(0));
        }

        TrackingReader trackingStream = (TrackingReader) stream;
        try {
            int code = trackingStream.read();
            trackingStream.unread(code);

            if (asCode) {
                return registry.fromLong(code);
            }

            if (code >= 0) {
                return registry.encodeChar((char) code, false);
            }

            return registry.encodeAtom("end_of_file");
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Write a newline to the current output.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal nlCurrent() throws MinervaException {
        // Operate on the stream.

        Writer stream = getCurrentOutput();
        try {
            stream.write(lineSeparator);
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
        return registry.trueGoal;
    }

    /**
     * Write an escaped character to an output stream.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeCharEscapedStream() throws MinervaException {
        // Operate on the stream.

        Writer stream = toOutputWriter(0);
        try {
            char c = registry.toChar(registry.derefCell(1), true);

            Literals.writeEscapedChar(stream, c);

            registry.copyCell(2, 0);
            return registry.trueGoal;
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }
    }

    /**
     * Open stream given a filename.
     * 
     * @return true if the open succeeds.
     */
    Literal openStream() throws MinervaException {
        // Get the stream specification from the structure.

        int pos = registry.derefCell(0);

        String filename = registry.getAtomName(pos);
        String mode = registry.getAtomName(registry.derefCell(1));

        int setting;
        if (mode.equals("read")) {
            setting = MODE_READ;
        } else if (mode.equals("write")) {
            setting = MODE_WRITE;
        } else if (mode.equals("append")) {
            setting = MODE_APPEND;
        } else {
            registry.throwDomainError("io_mode", registry.derefCell(1));
            return registry.failGoal;
        }

        // Parse the options list.

        int list = registry.derefCell(3);

        // Initialize flags.

        int flags;
        if (classicSyntax) {
            flags = SYNTAX_CLASSIC;
        } else {
            flags = SYNTAX_STRICT;
        }

        while (registry.hasNextListItem(list)) {
            int head = registry.getListHead(list);

            flags = parseStreamOption(head, flags);

            list = registry.nextListCell(list);
        }

        registry.derefCell(3);

        // Open the stream based on the specified type.

        int result;

        if (setting == MODE_READ) {
            // Open input streams.

            InputStream stream = null;
            Reader reader = null;
            boolean close = false;
            boolean classicSyntax = (flags & SYNTAX_MASK) == SYNTAX_CLASSIC;

            switch (flags & TYPE_MASK) {
            case TYPE_URL:
                // Open the url for reading.

                try {
                    URL url = new URL(filename);
                    stream = url.openStream();
                    close = true;
                } catch (MalformedURLException e) {
                    registry.throwDomainError("source_sink", pos);
                    return registry.failGoal;
                } catch (IOException e) {
                    throw new MinervaException("existence_error",
                            "source_sink", pos);
                }
                break;

            case TYPE_SOCKET:
                // Read from an existing socket.

                Object raw = registry.toObject(pos);
                if (!(raw instanceof Socket)) {
                    throw new MinervaException("domain_error",
                            "socket", pos);
                }

                Socket socket = (Socket) raw;

                try {
                    stream = socket.getInputStream();
                    close = false;
                } catch (IOException e) {
                    throw new MinervaException("socket_error",
                            "source_sink", pos);
                }
                break;

            case TYPE_TEXT:
                // Read from an atom.

                reader = TermScanner.create(new StringReader(filename),
                        filename, classicSyntax);
                close = true;
                break;

            case TYPE_STREAM:
                // Read from an existing stream.

                raw = streamObjectOf(pos);
                if (!(raw instanceof InputStream)) {
                    throw new MinervaException("domain_error",
                            "input_stream", pos);
                }

                stream = (InputStream) raw;
                close = false;
                break;

            default: // TYPE_FILE
                // First try file.filename.

                String mappedName = registry
                        .translateName("file." + filename);

                // Next try encoding.filename.

                String fileEncoding = registry
                        .translateName("encoding." + filename);
                if (mappedName != null) {
                    filename = mappedName;
                }

                if (fileEncoding != null) {
                    encoding = fileEncoding;
                    // A named encoding also forces a text stream.

                    flags = (flags & ~(STREAM_MASK | CODE_MASK)) | CODE_NAMED;
                }

                try {
                    stream = registry.openResource(filename);
                    close = true;
                } catch (FileNotFoundException e) {
                    throw new MinervaException("existence_error",
                            "source_sink", pos);
                }
                break;
            }

            if (stream != null && reader == null
                    && (flags & STREAM_MASK) == STREAM_TEXT) {
                // Encoding specific text stream.

                try {
                    switch (flags & CODE_MASK) {
                    case CODE_NAMED:
                        // Text stream encoded using the named encoding.

                        reader = createReader(stream, filename, encoding,
                                classicSyntax);
                        break;

                    default:
                        // Text stream encoded with the default encoding.

                        reader = createReader(stream, filename,
                                defaultEncoding, classicSyntax);
                        break;
                    }
                } catch (IOException e) {
                    if (close) {
                        try {
                            stream.close();
                        } catch (IOException ex) {
                            // Just ignore it.

                        }
                    }

                    throw new MinervaException("representation_error",
                            "encoding_not_supported");
                }
            }

            if (reader != null) {
                result = registry.encodeGeneric(reader);
            } else {
                // Some type of stream not using text.

                if ((flags & BUFFER_MASK) != BUFFER_FALSE) {
                    // Wrap the stream with a buffered stream.

                    stream = new BufferedInputStream(stream);
                }

                switch (flags & STREAM_MASK) {
                case STREAM_BINARY:
                    result = registry
                            .encodeGeneric(new DataInputStream(stream));
                    break;
                case STREAM_TERM:
                    // Allocate a term input stream.

                    result = registry
                            .encodeGeneric(new TermReader(registry, stream));
                    break;
                default:
                    // Assume the object stream, create an object
                    // input stream.

                    try {
                        ObjectInputStream objects = new ObjectInputStream(stream);
                        objects.setObjectInputFilter(TERM_CLASSES);
                        result = registry.encodeGeneric(objects);
                    } catch (IOException e) {
                        if (close) {
                            try {
                                stream.close();
                            } catch (IOException ex) {
                                // Just ignore it.

                            }
                        }

                        throw new MinervaException(
                                "representation_error", "object_stream");
                    }
                }
            }
        } else {
            // Opening a stream to write.

            OutputStream stream = null;
            boolean close = false;
            if (setting == MODE_APPEND
                    && (flags & TYPE_MASK) != TYPE_FILE) {
                throw new MinervaException("permission_error", "open",
                        "io_mode", pos);
            }

            Writer writer = null;
            switch (flags & TYPE_MASK) {
            case TYPE_URL:
                // Open the URL for output.

                try {
                    URL url = new URL(filename);
                    URLConnection connection = url.openConnection();
                    connection.setDoOutput(true);
                    stream = connection.getOutputStream();
                    close = true;
                } catch (MalformedURLException e) {
                    registry.throwDomainError("source_sink", pos);
                    return registry.failGoal;
                } catch (IOException e) {
                    throw new MinervaException("permission_error", "open",
                            "source_sink", pos);
                }
                break;

            case TYPE_SOCKET:
                // Write to an existing socket.

                Object raw = registry.toObject(pos);
                if (!(raw instanceof Socket)) {
                    throw new MinervaException("domain_error",
                            "socket", pos);
                }

                Socket socket = (Socket) raw;

                try {
                    stream = socket.getOutputStream();
                    close = false;
                } catch (IOException e) {
                    throw new MinervaException("socket_error",
                            "source_sink", pos);
                }
                break;

            case TYPE_TEXT:
                // Write to a string buffer.

                writer = new StringWriter();
                break;

            case TYPE_STREAM:
                // Write to an existing stream.

                raw = streamObjectOf(pos);
                if (!(raw instanceof OutputStream)) {
                    throw new MinervaException("domain_error",
                            "output_stream", pos);
                }

                stream = (OutputStream) raw;
                close = false;
                break;

            default: // TYPE_FILE
                // Open the file for writing.

                try {
                    stream = new FileOutputStream(filename,
                            setting == MODE_APPEND);
                    close = true;
                } catch (IOException e) {
                    throw new MinervaException("permission_error", "open",
                            "source_sink", pos);
                }
                break;
            }

            if (stream != null && (flags & STREAM_MASK) == STREAM_TEXT) {
                // Encoding specific text stream.

                try {
                    switch (flags & CODE_MASK) {
                    case CODE_NAMED:
                        // Text stream encoded using the named encoding.

                        writer = createWriter(stream, encoding);
                        break;

                    default:
                        // Text stream encoded with the default encoding.

                        writer = createWriter(stream, defaultEncoding);
                        break;
                    }
                } catch (IOException e) {
                    if (close) {
                        try {
                            stream.close();
                        } catch (IOException ex) {
                            // Just ignore it.

                        }
                    }

                    throw new MinervaException("representation_error",
                            "encoding_not_supported");
                }
            }

            if (writer != null) {
                result = registry.encodeGeneric(writer);
            } else {
                // Some type of stream not using text.

                if ((flags & BUFFER_MASK) != BUFFER_FALSE) {
                    // Wrap the stream with a buffered stream.

                    stream = new BufferedOutputStream(stream);
                }

                switch (flags & STREAM_MASK) {
                case STREAM_BINARY:
                    result = registry.encodeGeneric(new DataOutputStream(
                            stream));
                    break;
                case STREAM_TERM:
                    // Allocate a term output stream.

                    result = registry.encodeGeneric(new TermWriter(
                            registry, stream));
                    break;
                default:
                    // Assume the object stream, create an object
                    // output stream.

                    try {
                        result = registry
                                .encodeGeneric(new ObjectOutputStream(
                                        stream));
                    } catch (IOException e) {
                        throw new MinervaException(
                                "representation_error", "object_stream");
                    }
                    break;
                }
            }
        }

        // Create a goal using the result as the only input.

        return registry.makeGoal(result, registry.derefCell(2),
                registry.derefCell(4));
    }

    /**
     * Get a token from a stream.
     * 
     * @return true if there is a token to tokenize.
     * @exception MinervaException
     *                if there is an error.
     */
    Literal getTokenFromStream() throws MinervaException {
        // Get the stream from the input parameter.

        Object raw = inputStreamOf(0);
        if (!(raw instanceof TermScanner)) {
            registry.throwDomainError("text_stream", registry
                    .derefCell(0));
        }

        registry.copyCell(4, 6);
        registry.copyCell(2, 5);

        reportTokenInfo((TermScanner) raw);
        return registry.unify7Goal;

    }

    /**
     * Close stream given a filename.
     * 
     * @return true if close succeeds.
     */
    Literal closeStream() throws MinervaException {
        // Get the stream specification from the structure.

        int pos = registry.derefCell(0);

        Object raw = streamObjectOf(pos);
        if (raw instanceof Writer) {
            try {
                // Close the writer. Its final flush may fail, losing output.

                ((Writer) raw).close();
            } catch (IOException e) {
                throw new MinervaException("resource_error", "write");
            }

            registry.copyCell(1, 0);
            return registry.trueGoal;
        }

        if (raw instanceof Reader) {
            try {
                // Close the reader.

                ((Reader) raw).close();
            } catch (IOException e) {
                // Ignore, don't really care.

            }

            registry.copyCell(1, 0);
            return registry.trueGoal;
        }

        if (raw instanceof OutputStream) {
            try {
                // Close the output stream. Its final flush may fail, losing output.

                ((OutputStream) raw).close();
            } catch (IOException e) {
                throw new MinervaException("resource_error", "write");
            }

            registry.copyCell(1, 0);
            return registry.trueGoal;
        }

        if (raw instanceof InputStream) {
            try {
                // Close the input stream.

                ((InputStream) raw).close();
            } catch (IOException e) {
                // Ignore, don't really care.

            }

            registry.copyCell(1, 0);
            return registry.trueGoal;
        }

        throw new MinervaException("existence_error", "stream", pos);
    }

    /**
     * Read an XML term from an input stream with the default options.
     * 
     * @return true if reading succeeds.
     * @exception MinervaException
     *                if a syntax_error or resource_error occurs.
     */
    Literal readXmlTerm() throws MinervaException {
        // Operate on the stream.
        Reader reader = inputReaderOf(0);
        String label = "???";
        if (reader instanceof TrackingReader) {
            TrackingReader trackingStream = (TrackingReader) reader;
            label = trackingStream.getFilename();
        }

        try {
            XmlParser parser = new XmlParser(registry, reader, label);
            int result = parser.parseDocument();

            registry.setCell(0, result);
            // Unify result.

            return registry.unify3Goal;
        } catch (LocatedParseException ex) {
            throw new MinervaException("syntax_error", ex.getMessage());
        } catch (IOException e) {
            throw new MinervaException("resource_error", "read");
        }
    }

    /**
     * Flush the current output.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal flushCurrent() throws MinervaException {
        // Operate on the stream.

        Writer writer = getCurrentOutput();
        try {
            if (writer instanceof Writer) {
                // Flush a writer.

                writer.flush();
            } else if ((Object) writer instanceof OutputStream) {
                // Flush a stream.

                ((OutputStream) (Object) writer).flush();
            }
        } catch (IOException e) {
            throw new MinervaException("resource_error", "write");
        }

        return registry.trueGoal;
    }

    /**
     * Get a token from the current stream.
     * 
     * @return true if there is a token to tokenize.
     * @exception MinervaException
     *                if there is an error.
     */
    Literal getTokenCurrent() throws MinervaException {
        // Get the current input stream.

        Reader reader = getCurrentInput();
        if (!(reader instanceof TermScanner)) {
            registry.throwDomainError("text_stream", registry
                    .derefCell(0));
        }

        registry.copyCell(3, 6);
        registry.copyCell(1, 5);
        registry.copyCell(2, 3);
        registry.copyCell(0, 1);

        reportTokenInfo((TermScanner) reader);
        return registry.unify7Goal;

    }

    /**
     * Read a binary term.
     * 
     * @return true if reading succeeds.
     * @exception MinervaException
     *                if there is an error.
     */
    Literal readBinaryTerm() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        if (input instanceof TermReader) {
            try {
                TermReader reader = (TermReader) input;
                int value = reader.readNext();

                registry.setCell(0, value);

                // Unify.

                return registry.unify3Goal;
            } catch (IOException e) {
                throw new MinervaException("resource_error", "read");
            }
        }

        // Throw a domain error.

        registry.throwDomainError("term_stream", registry.derefCell(0));

        // Should never reach here.

        return registry.failGoal;
    }

    /**
     * Unserialize object term.
     * 
     * @return true if reading succeeds.
     * @exception MinervaException
     *                if there is an error.
     */
    Literal readObjectTerm() throws MinervaException {
        // Operate on the stream.

        DataInput input = binaryInputOf(0);
        if (input instanceof ObjectInputStream) {
            ObjectInputStream reader = (ObjectInputStream) input;
            try {
                MinervaTerm term = (MinervaTerm) reader.readObject();
                int cell = registry.encodeTerm(term);

                registry.setCell(0, cell);

                // Unify.

                return registry.unify3Goal;
            } catch (Exception e) {
                throw new MinervaException("resource_error", "read");
            }
        }

        // Throw a domain error.

        registry.throwDomainError("object_stream", registry.derefCell(0));

        // Should never reach here.

        return null;
    }

    /**
     * Serialize object term.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeObjectTerm() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        if (output instanceof ObjectOutputStream) {
            ObjectOutputStream writer = (ObjectOutputStream) output;

            try {
                writer.writeObject(registry.termAt(registry.derefCell(1)));
            } catch (IOException e) {
                throw new MinervaException("resource_error", "write");
            }
            registry.copyCell(2, 0);
            return registry.trueGoal;
        }

        // Throw a domain error.

        registry.throwDomainError("object_stream", registry.derefCell(0));

        // Should never reach here.

        return null;
    }

    /**
     * Write a binary term.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeBinaryTerm() throws MinervaException {
        // Operate on the stream.

        DataOutput output = toBinaryOutput(0);
        if (output instanceof TermWriter) {
            TermWriter writer = (TermWriter) output;

            // Write the term.

            try {
                writer.writeTerm(registry.derefCell(1));
            } catch (IOException e) {
                throw new MinervaException("resource_error", "write");
            }

            registry.copyCell(2, 0);
            return registry.trueGoal;
        }

        // Throw a domain error.

        registry.throwDomainError("term_stream", registry.derefCell(0));

        // Should never reach here.

        return registry.failGoal;
    }

    /**
     * Parse an XML option and update the flags.
     * 
     * @param pos
     *            the option given.
     * @param flags
     *            flags accumulated so far.
     * @return the new flags.
     * @exception MinervaException
     *                if the option is invalid.
     */
    private int parseXmlOption(int pos, int flags) throws MinervaException {
        // Read the xml options.

        if (registry.isCompound(pos)) {
            Literal option = registry.getLiteral(pos);

            String name = ((Symbol) option.deref()).getText();

            if (option.getArity() == 1) {
                // Get the argument of the option.

                String argument = registry.getAtomName(registry.getArgRef(0, pos));

                boolean value = true;

                if (argument.equals("true")) {
                    value = true;
                } else if (argument.equals("false")) {
                    value = false;
                } else {
                    registry.throwDomainError("true/false", registry
                            .getArgRef(0, pos));
                }

                int mask = 0;
                if (name.equals("ignore_whitespace")) {
                    mask = XML_WHITESPACE_MASK;
                } else if (name.equals("ignore_comments")) {
                    mask = XML_COMMENTS_MASK;
                } else if (name.equals("ignore_processing_instructions")) {
                    mask = XML_PROCESSING_INSTRUCTIONS_MASK;
                } else {
                    registry.throwDomainError("xml_option", pos);
                }

                return value ? (flags | mask) : (flags & (~mask));
            }
        }

        registry.throwDomainError("xml_option", pos);

        // Should never reach.

        return flags;
    }

    /**
     * Register with the librarian and set up the standard streams as
     * opaque objects bound to their aliases.
     * 
     * @param engine
     *            the system librarian helper object.
     * @param libIndex
     *            the index of the library.
     * @exception MinervaSystemError
     *                if the standard streams cannot be setup.
     */
    void register(AbstractMachine engine, int libIndex) throws MinervaSystemError {
        super.register(engine, libIndex);

        // Setup the initial streams here.

        standardStreams = new Symbol[3];

        try {
            // Wire up the standard streams.

            initStandardStream(0, "user_input", userInput);
            initStandardStream(1, "user_output", userOutput);
            initStandardStream(2, "user_error", userError);
        } catch (MinervaException e) {
            // This exception would not normally occur.

            throw new MinervaSystemError("could not setup standard streams");
        }
    }

    /**
     * Initialize a standard stream using the provided stream and encode it
     * into a symbol table reference.
     * 
     * @param index
     *            the stream number.
     * @param aliasName
     *            the aliasName for the stream.
     * @param raw
     *            the stream to wrap.
     */
    private void initStandardStream(int index, String aliasName, Object raw)
            throws MinervaException {
        Symbol alias = registry.getAtom(aliasName);
        alias.retain();

        SymbolRecord streamRef = alias.ensureType(registry.encodeAtom(alias));

        streamRef.setValue(raw);
        standardStreams[index] = alias;
    }

    /**
     * Create a Writer on an output stream.
     * 
     * @param stream
     *            the raw stream.
     * @param encoding
     *            the encoding to use.
     */
    private Writer createWriter(OutputStream stream, String encoding)
            throws IOException {
        Writer writer = null;

        if (encoding == null) {
            writer = new OutputStreamWriter(stream);
        } else {
            writer = new OutputStreamWriter(stream, encoding);
        }

        return new BufferedWriter(writer);
    }

    /**
     * Read the next line from a stream.
     * 
     * @return true if read succeeds.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readLineFromStream() throws MinervaException {
        // Operate on the stream.

        Object stream = inputStreamOf(0);
        String line = readLineOf(stream);
        // Unify the result.

        if (line != null) {
            registry.setCell(0, registry.encodeAtom(line));
            return registry.unify3Goal;
        }

        return registry.failGoal;
    }

    /**
     * Write a term to an output stream.
     * 
     * @param quoted
     *            true for writeq, false for write.
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal writeTerm(boolean quoted) throws MinervaException {
        // Operate on the stream.

        Writer stream = toOutputWriter(0);

        int arg = registry.derefCell(1);
        registry.writeTerm(stream, arg, quoted);
        registry.copyCell(2, 0);
        return registry.trueGoal;
    }

    /**
     * Read the next line from the current input stream.
     * 
     * @return true if read succeeds.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal readLineCurrent() throws MinervaException {
        // Operate on the stream.

        Reader stream = getCurrentInput();
        String line = readLineOf(stream);
        // Unify the result.

        if (line != null) {
            registry.copyCell(1, 2);
            registry.setCell(1, registry.encodeAtom(line));
            return registry.unify3Goal;
        }

        return registry.failGoal;
    }

    /**
     * Try to convert a raw value to an output stream. Errors if the stream
     * object cannot be used to write to a stream.
     * 
     * @param pos
     *            the argument cell.
     * @return the output stream.
     * @exception MinervaException
     *                if the stream cannot be accessed, such as
     *                permission_error or type_error.
     */
    Object outputStreamOf(int pos) throws MinervaException {
        pos = registry.derefCell(pos);

        Object raw = streamObjectOf(pos);
        if (raw instanceof DataOutput || raw instanceof Writer) {
            return raw;
        }

        if (raw instanceof DataInput || raw instanceof Reader) {
            throw new MinervaException("permission_error", "output",
                    "stream", pos);
        }

        throw new MinervaException("existence_error", "stream", pos);
    }

    /**
     * Parse stream options to determine flags to use when opening the
     * stream.
     * 
     * @param pos
     *            the stream option in the options list.
     * @param flags
     *            flags accumulated so far.
     * @return the new flags.
     * @exception MinervaException
     *                if an error occurs, such as a type_error, or
     *                domain_error.
     */
    private int parseStreamOption(int pos, int flags)
            throws MinervaException {
        // Read the standard stream options.

        if (registry.isCompound(pos)) {
            Literal option = registry.getLiteral(pos);

            String name = ((Symbol) option.deref()).getText();

            if (option.getArity() == 1) {
                // Get the argument of the option.

                String argument = registry.getAtomName(registry.getArgRef(0, pos));

                if (name.equals("encoding")) {
                    // The encoding of the file.

                    if (argument.equals("ascii")) {
                        encoding = "8859_1";
                        return (flags & ~CODE_MASK) | CODE_8859_1;
                    }

                    encoding = argument;
                    return (flags & ~CODE_MASK) | CODE_NAMED;
                } else if (name.equals("type")) {
                    // The stream type to use.

                    if (argument.equals("binary")) {
                        return (flags & ~STREAM_MASK) | STREAM_BINARY;
                    } else if (argument.equals("text")) {
                        return (flags & ~STREAM_MASK) | STREAM_TEXT;
                    } else if (argument.equals("object")) {
                        return (flags & ~STREAM_MASK) | STREAM_OBJECT;
                    } else if (argument.equals("term")) {
                        return (flags & ~STREAM_MASK) | STREAM_TERM;
                    }
                } else if (name.equals("syntax")) {
                    // Read the specified syntax.

                    if (argument.equals("strict")) {
                        // Clear bit for classic syntax.

                        return flags & ~SYNTAX_MASK;
                    } else if (argument.equals("classic")) {
                        // Set bit for classic syntax.

                        return (flags & ~SYNTAX_MASK) | SYNTAX_CLASSIC;
                    }
                }
            }

            // throw a domain error.
        } else {
            // Try to read the standard symbols.

            String name = registry.getAtomName(pos);
            if (name.equals("file")) {
                // The source/sink.

                return flags & ~TYPE_MASK;
            } else if (name.equals("socket")) {
                // The source/sink.

                return (flags & ~TYPE_MASK) | TYPE_SOCKET;
            } else if (name.equals("url")) {
                // The source/sink.

                return (flags & ~TYPE_MASK) | TYPE_URL;
            } else if (name.equals("atom")) {
                // The source/sink.

                return (flags & ~TYPE_MASK) | TYPE_TEXT;
            } else if (name.equals("stream")) {
                // The source/sink.

                return (flags & ~TYPE_MASK) | TYPE_STREAM;
            } else if (name.equals("binary")) {
                // The stream type.

                return (flags & ~STREAM_MASK) | STREAM_BINARY;
            } else if (name.equals("text")) {
                // The stream type.

                return (flags & ~STREAM_MASK) | STREAM_TEXT;
            } else if (name.equals("object")) {
                // The stream type.

                return (flags & ~STREAM_MASK) | STREAM_OBJECT;
            } else if (name.equals("term")) {
                // The stream type.

                return (flags & ~STREAM_MASK) | STREAM_TERM;
            } else if (name.equals("buffered")) {
                // Buffer the stream.

                return flags | BUFFER_TRUE;
            } else if (name.equals("unbuffered")) {
                // Do not buffer the stream.

                return flags & ~BUFFER_MASK;
            } else if (name.equals("unicode")) {
                // Set default code to unicode.

                return flags & ~CODE_MASK;
            } else if (name.equals("ascii")) {
                // Set default code to ascii.

                encoding = "8859_1";

                return (flags & ~CODE_MASK) | CODE_8859_1;
            }

            // throw a domain error.
        }

        registry.throwDomainError("stream_option", pos);
        return 0;
    }

    /**
     * Get the standard stream with the given index.
     * 
     * @return true if the index names a standard stream.
     * @exception MinervaException
     *                if an error occurs.
     */

    Literal currentStandardStream() throws MinervaException {
        // Operate on the stream.

        long index = registry.toLongChecked(registry.derefCell(0));

        if (0 <= index && index < 3) {
            registry
                    .setCell(0, registry.encodeAtom(standardStreams[(int) index]));
        } else {
            return registry.failGoal;
        }

        return registry.unify3Goal;
    }

    /**
     * Set a standard stream given its index.
     * 
     * @return true.
     * @exception MinervaException
     *                if an error occurs, such as a type_error.
     */
    Literal setStandardStreamByTerm() throws MinervaException {
        // Get the stream number.

        long index = registry.toLongChecked(registry.derefCell(0));

        if (0 <= index && index < 3) {
            registry.copyCell(1, 0);
            registry.copyCell(2, 1);

            return setStandardStream((int) index);
        }

        return registry.failGoal;
    }

    /**
     * Get the filename for the stream.
     * 
     * @return true if get succeeds.
     * @exception MinervaException
     *                if an error occurs, such as a resource_error.
     */
    Literal getFilename() throws MinervaException {
        // Operate on the stream.

        Object stream = inputStreamOf(0);
        if (stream instanceof TrackingReader) {
            TrackingReader trackingStream = (TrackingReader) stream;

            registry.setCell(0, registry.encodeAtom(trackingStream.getFilename()));
        } else {
            registry.throwDomainError("named_stream", registry.derefCell(0));
        }

        return registry.unify3Goal;
    }

    /**
     * Get the stream properties.
     * 
     * @return true if get succeeds.
     * @exception MinervaException
     *                if an error occurs.
     */
    Literal streamProperty() throws MinervaException {
        // Operate on the stream.

        Object raw = streamObjectOf(registry.derefCell(0));

        // Check for stream property.

        int property = registry.derefCell(1);
        if (registry.isCompound(property)) {
            Literal prop = registry.getLiteral(property);

            Symbol atom = (Symbol) prop.deref();

            if (atom.getText().equals("stream") && prop.getArity() == 1) {
                registry.setCell(0, registry.allocNamed("stream",
                        registry.encodeGeneric(raw)));
                return registry.unify3Goal;
            }
        }

        if (raw instanceof StringWriter) {
            StringWriter writer = (StringWriter) raw;
            registry.setCell(0, registry.allocNamed("string_buffer", registry
                    .encodeAtom(writer.getBuffer().toString())));
            return registry.unify3Goal;
        }

        return registry.failGoal;

    }

}
