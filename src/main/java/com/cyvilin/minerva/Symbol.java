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

  static int codeForObject(LiteralTable2 table, Object obj)
  {
    return ForeignObjectRef.wrapHandle(table, obj);
  }

  boolean isPinned()
  {
    return false;
  }

  static int hash(LiteralTable2 table)
  {
    return (~(empty(table).order << 2));
  }

  static int hash(LiteralTable2 table, String name)
  {
    return (~(fromText(table, name).order << 2));
  }

  static int hash(LiteralTable2 table, char ch)
  {
    return ~(CharLiteral.fromChar(table, ch).order << 2);
  }

  boolean isCharacter()
  {
    return false;
  }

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

  static Symbol empty(LiteralTable2 table)
  {
    return Atom.empty(table);
  }

  static Symbol fromText(LiteralTable2 table, String name)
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
