/*
 * Provides eight socket builtins, selected by code in evaluate: start and stop a server thread,
 * open and close a client socket, start and stop a stream reader thread, and send or receive one
 * term. Terms travel in a tagged binary form: 0 list cell, 1 new variable, 2 compound, 3 atom, 4
 * to 7 integers of 1, 2, 4 or 8 bytes, 8 double, and 9 to 11 back references to an earlier
 * variable. writeTerm encodes machine cells, readTermId decodes into machine cells, and readTerm
 * decodes into MinervaTerm objects. Variable-tracking stacks are pooled, with one spare of each
 * kind.
 */
package com.cyvilin.minerva;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.Vector;

final class SocketBuiltin extends MinervaBuiltin
{
  /**
   * Set in the constructor and passed to getObject to check argument types.
   */
  Class outputStreamClass, inputStreamClass, socketClass;
  /**
   * Set by register. send and receive depend on it, so register must run before them.
   */
  private AbstractMachine machine;
  /**
   * One pooled stack of each kind, handed out by the take methods and put back by the release
   * methods.
   */
  private TermStack spareReadContext = null;
  private IntStack spareWriteContext = null;
  static final int SERVER_START = 0,
                   SERVER_STOP = 1,
                   CLIENT_START = 2,
                   CLIENT_STOP = 3,
                   LISTENER_START = 4,
                   LISTENER_STOP = 5,
                   SEND = 6,
                   RECEIVE = 7;
  /**
   * Tags 0 to 7 appear as literals in writeTerm and the read methods; these constants name the
   * rest.
   */
  static final int DOUBLE_TAG = 8, 
                   BYTE_REF_TAG = 9,
                   SHORT_REF_TAG = 10,
                   INT_REF_TAG = 11;
  static MrvaBipDescr[] descriptors = 
  { new MrvaBipDescr("server_start", 4),
    new MrvaBipDescr("server_stop", 1),
    new MrvaBipDescr("client_start", 3),
    new MrvaBipDescr("client_stop", 1),
    new MrvaBipDescr("listener_start", 3),
    new MrvaBipDescr("listener_stop", 1),
    new MrvaBipDescr("send", 2),
    new MrvaBipDescr("receive", 2) };
  
  Literal closeSocket() throws Exception
  {
    ((Socket)getObject(0, socketClass)).close();
    return trueGoal(1);
  }
  
  Literal startReceiver() throws Exception
  {
    StreamReaderThread reader;
    
    // The reader thread starts before the builtin returns, so reading begins at once.
    reader = new StreamReaderThread
                 (this, freezeTerm(1),
                  (DataInputStream)getObject(0, inputStreamClass));
    reader.start();
    return assignObject(3, reader);
  }
  
  SocketBuiltin()
  {
    super(descriptors);
    try
    {
      // A failed lookup is ignored and leaves that field null.
      outputStreamClass = Class.forName("java.io.DataOutputStream");
      inputStreamClass = Class.forName("java.io.DataInputStream");
      socketClass = Class.forName("java.net.Socket");
    }
    catch (Exception e) {}
  }
  
  /**
   * Only one spare is kept. A concurrent caller that finds it taken gets a fresh stack, and a
   * reused stack is reset so no earlier variables carry into this term.
   */
  final synchronized IntStack takeWriteContext()
  {
    IntStack context;
    
    context = spareWriteContext;
    spareWriteContext = null;
    if (context == null)
      context = new IntStack();
    else
      context.reset();
    return context;
  }
  
  final MinervaTerm readTerm(DataInputStream data) throws Exception
  {
    TermStack context;
    MinervaTerm term;

    // If reading throws, the stack is not given back, and a later call allocates a new one.
    context = takeReadContext();
    term = readTerm(data, context);
    releaseReadContext(context);
    return term;
  }
  
  final MinervaTerm readTerm(DataInputStream data, TermStack context)
        throws Exception
  {
    int argCount;
    String name;
    MinervaTerm head;
    short len;
    MinervaTerm[] args;
    
    switch (data.readByte())
    {
      case 0:
        // writeTerm sends a list's cells one after another, so they are read in a loop; the tag
        // that ends it is handed back for the tail.
        Vector heads = new Vector();
        byte tag;
        do
          heads.addElement(readTerm(data, context));
        while ((tag = data.readByte()) == 0);
        // Example: [1,2|T] arrives as 0, 4 1, 0, 4 2, then T's tag. That tag ends the loop and is
        // pushed back, so the tail read starts at it. The tail read always consumes the
        // pushed-back byte first, so nothing from data is lost.
        PushbackInputStream rest = new PushbackInputStream(data);
        rest.unread(tag);
        head = readTerm(new DataInputStream(rest), context);
        // Cells are built from the last head backward, giving MinervaList(1, MinervaList(2, T))
        // for the example above.
        for (int i = heads.size(); --i >= 0; )
          head = new MinervaList((MinervaTerm)heads.elementAt(i), head);
        return head;
      case 1:
        // Each new variable takes the next stack index, which matches the order in which writeTerm
        // pushed it.
        return context.push(new MinervaVariable());
      case 2:
        len = data.readShort();
        // readShort is signed, so an arity above 32767 written by writeShort comes back negative
        // and is rejected.
        if (len < 0)
          throw new SocketDataException("invalid term length");
        name = data.readUTF();
        args = new MinervaTerm[len];
        for (argCount = 0;
             argCount < len;
             argCount++)
          args[argCount] = readTerm(data, context);
        return new MinervaCompound(name, args);
      case 3:
        return new MinervaAtom(data.readUTF());
      case 4:
        return new MinervaLong((long)data.readByte());
      case 5:
        return new MinervaLong((long)data.readShort());
      case 6:
        return new MinervaLong((long)data.readInt());
      case 7:
        return new MinervaLong(data.readLong());
      case DOUBLE_TAG:
        return new MinervaDouble(data.readDouble());
      case BYTE_REF_TAG:
        // Unsigned reads mirror the writer: index 200 written as a byte reads back as 200, not
        // -56.
        return termAtIndex(context, data.readUnsignedByte());
      case SHORT_REF_TAG:
        return termAtIndex(context, data.readUnsignedShort());
      case INT_REF_TAG:
        return termAtIndex(context, data.readInt());
      // An unknown tag yields the atom ?? instead of an error.
      default: return new MinervaAtom("??");
    }
  }

  /**
   * A negative or out-of-range index becomes SocketDataException, so a malformed stream surfaces
   * as an IOException.
   */
  private static MinervaTerm termAtIndex(TermStack context, int index)
        throws IOException
  {
    if (index < 0)
      throw new SocketDataException("invalid back reference");
    try
    {
      return context.termAt(index);
    }
    catch (IndexOutOfBoundsException err)
    {
      throw new SocketDataException("invalid back reference");
    }
  }

  /**
   * Same checks as termAtIndex. On the receive path the resulting IOException becomes a read
   * resource error.
   */
  private static int idAtIndex(IntStack context, int index)
        throws IOException
  {
    if (index < 0)
      throw new SocketDataException("invalid back reference");
    try
    {
      return context.get(index);
    }
    catch (IndexOutOfBoundsException err)
    {
      throw new SocketDataException("invalid back reference");
    }
  }
  
  final synchronized void releaseWriteContext(IntStack context)
  {
    spareWriteContext = context;
  }
  
  final void writeTerm(DataOutputStream data, int term)
              throws Exception
  {
    IntStack context;

    context = takeWriteContext();
    writeTerm(data, term, context);
    releaseWriteContext(context);
  }
 
  private final void writeTerm
    (DataOutputStream data, int term, IntStack context)
    throws Exception
  {
    Literal compound, name;
    int arity, index;
    long value;

    // The last argument of a compound and the tail of a list are handled by looping, not
    // recursion, so long lists do not deepen the Java stack. Only heads and earlier arguments
    // recurse.
    for (;;)
      if (machine.isList(term))
      {
        data.writeByte(0);
        writeTerm(data, machine.getListHead(term), context);
        term = machine.nextListCell(term);
      }
      else if (machine.isCompound(term))
      {
        compound = machine.getLiteral(term);
        name = compound.deref();
        arity = compound.getArity();
        data.writeByte(2);
        // Example: f(a,b) writes 2, arity 2, "f", then a recursively; b is written by the next
        // pass of the loop.
        data.writeShort(arity);
        data.writeUTF(((Symbol)name).getText());
        for (index = 0, arity--;
             index < arity;
             index++)
          writeTerm(data, machine.getArgRef(index, term), context);
        term = machine.getArgRef(arity, term);
      }
      else
        break; 
    // Reached with the term that ended the loop. Anything that is not an atom, integer or double
    // is treated as a variable below.
    if (TermMachine.isAtomTag(term))
    {
      data.writeByte(3);
      data.writeUTF(machine.getAtomName(term));
    }
    else if (machine.isInteger(term))
    {
      value = machine.toLongChecked(term);
      // Picks the smallest size that holds the value: 100 uses tag 4 and one byte, 200 uses tag 5
      // and two bytes, and 70000 uses tag 6 and four bytes.
      if ((-128L <= value) && (value <= 127L))
      {
        data.writeByte(4);
        data.writeByte((int)value);
      }
      else if ((-32768L <= value) && (value <= 32767L))
      {
        data.writeByte(5);
        data.writeShort((int)value);
      }
      else if ((-2147483648L <= value) && (value <= 2147483647L))
      {
        data.writeByte(6);
        data.writeInt((int)value);
      }
      else
      {
        data.writeByte(7);
        data.writeLong(value);
      }
    }
    else if (machine.isDouble(term))
    {
      data.writeByte(DOUBLE_TAG);
      data.writeDouble(machine.toDoubleChecked(term));
    }
    else
    {
      // a variable already sent is written as a back reference
      index = context.indexOf(term);
      if (index >= 0)
      {
        // Example: f(X, Y, X) writes 1 for X (index 0), 1 for Y (index 1), then 9 and byte 0 for
        // the second X. Indices above 255 need a short, and those above 65535 an int.
        if (index <= 255)
        {
          data.writeByte(BYTE_REF_TAG);
          data.writeByte(index);
        }
        else
        {
          if (index <= 65535)
          {
            data.writeByte(SHORT_REF_TAG);
            data.writeShort(index);
          }
          else
          {
            data.writeByte(INT_REF_TAG);
            data.writeInt(index);
          }
        }
      }
      else
      {
        // Pushing records the variable's index for later back references; the reader pushes in the
        // same order.
        context.push(term);
        data.writeByte(1);
      }
    }
  }
  
  private final int readTermId(DataInputStream data)
        throws Exception
  {
    IntStack context;
    int term;

    // Reuses the write-side IntStack pool, because decoding into cells also records cell ids.
    context = takeWriteContext();
    term = readTermId(data, context);
    releaseWriteContext(context);
    return term;
  }
  
  private final int readTermId(DataInputStream data, IntStack context)
        throws Exception
  {
    int str, head;
    String name;
    short len;

    switch (data.readByte())
    {
      case 0:
        // Read in a loop as in readTerm.
        Vector heads = new Vector();
        byte tag;
        do
          heads.addElement(new Integer(readTermId(data, context)));
        while ((tag = data.readByte()) == 0);
        PushbackInputStream rest = new PushbackInputStream(data);
        rest.unread(tag);
        head = readTermId(new DataInputStream(rest), context);
        for (int i = heads.size(); --i >= 0; )
          head = machine.newListCell(((Integer)heads.elementAt(i)).intValue(), head);
        return head;
      case 1:
        return context.push(machine.newVar());
      case 2:
        len = data.readShort();
        if (len < 0)
          throw new SocketDataException("invalid term length");
        name = data.readUTF();
        // The structure is allocated first, and each argument is set in order as it is read.
        str = machine.allocStructure(name, len);
        for (int i = 0; i < len; i++)
          machine.setArg(i, str, readTermId(data, context));
        return str;
      case 3:
        return machine.encodeAtom(data.readUTF());
      case 4:
        return machine.fromLong((long)data.readByte());
      case 5:
        return machine.fromLong((long)data.readShort());
      case 6:
        return machine.fromLong((long)data.readInt());
      case 7:
        return machine.fromLong(data.readLong());
      case DOUBLE_TAG:
        return machine.fromDouble(data.readDouble());
      case BYTE_REF_TAG:
        return idAtIndex(context, data.readUnsignedByte());
      case SHORT_REF_TAG:
        return idAtIndex(context, data.readUnsignedShort());
      case INT_REF_TAG:
        return idAtIndex(context, data.readInt());
      default: return machine.encodeAtom("??");
    }
  }
  
  Literal startServer() throws Exception
  {
    ServerThread server;
    
    // Port and backlog come from arguments 0 and 1, and the callback term from argument 2. The
    // ServerThread constructor binds the socket, so a bind failure throws here before any thread
    // starts.
    server = 
        new ServerThread
                (this, freezeTerm(2),
                 (int)getInteger(0), (int)getInteger(1));
    server.start();    
    return assignObject(4, server);
  }
  
  Literal connectClient() throws Exception
  {
    String host;
    int port;
    
    host = getString(0);
    port = (int)getInteger(1);
    // The Socket constructor connects, blocking until the connection succeeds or throws.
    return assignObject(3, new Socket(host, port));
  }
  
  public Literal evaluate(int code) throws Exception
  {
    switch (code)
    {
      case SERVER_START: return startServer();
      case SERVER_STOP: return stopServer();
      case CLIENT_START: return connectClient();
      case CLIENT_STOP: return closeSocket();
      case LISTENER_START: return startReceiver();
      case LISTENER_STOP: return stopListener();
      case SEND: return send();
      case RECEIVE: return receive();
      // Unknown codes return null.
      default: return null;
    }
  }
  
  final synchronized TermStack takeReadContext()
  {
    TermStack context;
    
    context = spareReadContext;
    spareReadContext = null;
    if (context == null)
      context = new TermStack();
    else
      context.reset();
    return context;
  }
 
  Literal stopServer() throws Exception
  {
    Object server;
    
    // A null argument fails instanceof and so gets the type error as well.
    server = getObject(0);
    if (server instanceof ServerThread)
    {
      if (server != null)
        ((ServerThread)server).requestStop();
      return trueGoal(1);
    }
    else
    {
      typeError("server_socket", 0);
      return assignBoolean(1, false);
    }
  }
  
  Literal stopListener() throws Exception
  {
    Object listener;
    
    listener = getObject(0);
    if (listener instanceof StreamReaderThread)
    {
      if (listener != null)
        ((StreamReaderThread)listener).stopReading();
      return trueGoal(1);
    }
    else
    {
      typeError("socket_listener", 0);
      return assignBoolean(1, false);
    }
  }
  
  void register(AbstractMachine machine, int builtinIndex)
           throws MinervaSystemError
  {
    super.register(machine, builtinIndex);
    this.machine = machine;
  }

  Literal send() throws Exception
  {
    DataOutputStream stream;
    
    stream = (DataOutputStream)getObject(0, outputStreamClass);
    try
    {
      // Flushing sends the whole term now instead of leaving it in the stream's buffer. Any
      // IOException becomes a write resource error.
      writeTerm(stream, getTerm(1));
      stream.flush();
      machine.copyCell(2, 0);
      return machine.trueGoal;
    }
    catch (IOException err)
    {
      throw new MinervaException("resource_error", "write");
    }
  }
  
  Literal receive() throws Exception
  {
    DataInputStream stream;

    stream = (DataInputStream)getObject(0, inputStreamClass);
    try
    {
      // The decoded term goes into cell 0 before unify3Goal is returned. An IOException, including
      // malformed data, becomes a read resource error.
      machine.setCell(0, readTermId(stream));
      return machine.unify3Goal;
    }
    catch (IOException err)
    {
      throw new MinervaException("resource_error", "read");
    }
  }
  
  final synchronized void releaseReadContext(TermStack context)
  {
    spareReadContext = context;
  }
}
