package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

class CharLiteral extends EntryHolder
{
  private char value;
  private static CharLiteral cache = null;

  char getChar()
  {
    return value;
  }

  CharLiteral(char c)
  {
    value = c;
  }

  boolean isCharacter()
  {
    return true;
  }

  int compareOrder(Literal lit)
  {
    if (this == lit)
      return 0;
    else if (lit instanceof CharLiteral)
      return (value < ((CharLiteral)lit).value ?
              -1 : 1);
    else if (lit instanceof Literal2)
    {
      String name2 = ((Literal2)lit).getText();
      if (name2.length() == 0)
        return 1;
      else
        return (value <= name2.charAt(0) ? -1 : 1);
    }      
    else
      return -1;
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof CharLiteral)
      return (value == ((CharLiteral)obj).value);
    else 
      return false;
  }

  String getText()
  {
    return String.valueOf(value);
  }

  synchronized static Literal2 fromChar
      (LiteralTable2 table, char chartype)
  {
    Literal lit;
    
    if ((chartype <= 255) &&
        (table.charLiterals[chartype] != null))
      return (Literal2)table.charLiterals[chartype];
    else
    {
      if (cache == null)
        cache = new CharLiteral(chartype);
      cache.value = chartype;
      cache.position = chartype;
      lit = table.charTable.intern(table, cache);
      if (lit == cache)
        cache = null;
      if (chartype <= 255)
      {
        lit.retain();
        table.charLiterals[chartype] = lit;
      }
      return (Literal2)lit;
    }
  }

  static void writeChar(char c, Writer writer, boolean writtenAs)
              throws IOException
  {
    if (writtenAs && 
        (! LiteralTable2.isSymbolOrLower(c)))
    {
      writer.write('\'');
      LiteralTable2.writeEscapedChar(writer, c);
      writer.write('\'');
    }
    else
      writer.write(c);
  }

  void writeTo(Writer writer, boolean writtenAs)
              throws IOException
  {
    writeChar(value, writer, writtenAs);
  }

  LiteralTable toCode(LiteralTable2 table)
  {
    if (value > 255)
      return table.charTable;
    else
      return null;
  }
}
