/*
 * Represents a single character as a literal, orders it against other literals and writes it out,
 * quoted and escaped when needed. fromChar hands one out. Characters up to 255 come from the
 * table's charLiterals array, while others are interned through the table's charTable using a
 * reusable probe object.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Writer;

class CharLiteral extends EntryHolder
{
  private char value;
  /**
   * Probe reused by fromChar across calls and shared by all tables, which is why fromChar is
   * synchronized on the class.
   */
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

  /**
   * Equal characters in distinct objects give 1, not 0. Against a symbol only its first character
   * counts: 'a' against "abc" gives -1, and any character against an empty name gives 1.
   */
  int compareOrder(Literal lit)
  {
    if (this == lit)
      return 0;
    else if (lit instanceof CharLiteral)
      return (value < ((CharLiteral)lit).value ?
              -1 : 1);
    else if (lit instanceof Symbol)
    {
      String name2 = ((Symbol)lit).getText();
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

  synchronized static Symbol fromChar
      (Literals table, char ch)
  {
    Literal lit;
    
    if ((ch <= 255) &&
        (table.charLiterals[ch] != null))
      return (Symbol)table.charLiterals[ch];
    else
    {
      // The probe is kept only while intern returns an existing entry. Once intern stores it, it
      // belongs to the table and the next call makes a new probe.
      if (cache == null)
        cache = new CharLiteral(ch);
      cache.value = ch;
      cache.position = ch;
      lit = table.charTable.intern(table, cache);
      if (lit == cache)
        cache = null;
      // Storing the literal in the array, with an extra retain, lets later calls for this
      // character take the direct path above.
      if (ch <= 255)
      {
        lit.retain();
        table.charLiterals[ch] = lit;
      }
      return (Symbol)lit;
    }
  }

  static void writeChar(char c, Writer writer, boolean quoted)
              throws IOException
  {
    // Quotes and escapes are added only for characters that isSymbolOrLower rejects. Unquoted
    // output writes the raw char.
    if (quoted && 
        (! Literals.isSymbolOrLower(c)))
    {
      writer.write('\'');
      Literals.writeEscapedChar(writer, c);
      writer.write('\'');
    }
    else
      writer.write(c);
  }

  void writeTo(Writer writer, boolean quoted)
              throws IOException
  {
    writeChar(value, writer, quoted);
  }

  LiteralTable getInternTable(Literals table)
  {
    if (value > 255)
      return table.charTable;
    else
      return null;
  }
}
