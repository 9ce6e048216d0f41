/*
 * Shared base for interned symbols: most methods return neutral defaults for subclasses to
 * override, while the static helpers intern text or characters and turn the result into a term
 * code.
 */
package com.cyvilin.minerva;

abstract class Symbol extends Literal
{
  boolean isObjectRef()
  {
    return false;
  }

  char getChar()
  {
    return ' ';
  }

  Object getValue()
  {
    return null;
  }

  static int codeForObject(Literals table, Object obj)
  {
    return ForeignObjectRef.wrapHandle(table, obj);
  }

  boolean isPinned()
  {
    return false;
  }

  /**
   * ~(order << 2) sets the low two bits to 3, the tag that writeRef decodes back to a slot through
   * ~(ref >> 2); slot 0 gives -1 and slot 1 gives -5.
   */
  static int hash(Literals table)
  {
    return (~(empty(table).order << 2));
  }

  static int hash(Literals table, String name)
  {
    return (~(fromText(table, name).order << 2));
  }

  static int hash(Literals table, char ch)
  {
    return ~(CharLiteral.fromChar(table, ch).order << 2);
  }

  boolean isCharacter()
  {
    return false;
  }

  /**
   * Symbols compare by String.compareTo on their text, and against any other literal this returns
   * -1.
   */
  int compareOrder(Literal lit)
  {
    if (this == lit)
      return 0;
    else 
    {
      if (lit instanceof Symbol)
        return getText().compareTo(((Symbol)lit).getText());
      else
        return -1;
    }
  }

  SymbolRecord getType()
  {
    return null;
  }

  int getTypeCode()
  {
    return 8;
  }

  int getSizeEstimate()
  {
    return 4;
  }

  abstract String getText();

  static Symbol empty(Literals table)
  {
    return Atom.empty(table);
  }

  static Symbol fromText(Literals table, String name)
  {
    if (name == null)
      return Atom.empty(table);
    else
      return AtomLiteral.fromText(table, name);
      
  }

  SymbolRecord ensureType(int value) throws MinervaException
  {
    throw new MinervaException("type_error", "string", value);
  }

  NamedTable getDefinition()
  {
    return null;
  }
}
