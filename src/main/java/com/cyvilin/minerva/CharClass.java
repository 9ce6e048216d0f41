/*
 * Holds a fixed table of character classes, each one int packed with 4-bit fields. Codes map to
 * entries by halving, so codes 2n and 2n+1 share entry n. toOddIndex gives the odd code for an
 * entry, and getField pulls one field out of an entry.
 */
package com.cyvilin.minerva;

final class CharClass
{
  // each entry packs several 4-bit fields, read with getField
  private final static CharClass[] classes =
  {
    new CharClass(1536),
    new CharClass(1536),
    new CharClass(1584),
    new CharClass(1584),
    new CharClass(96),
    new CharClass(1584),
    new CharClass(1584),
    new CharClass(96),
    new CharClass(96),
    new CharClass(6),
    new CharClass(99),
    new CharClass(97),
    new CharClass(97),
    new CharClass(96),
    new CharClass(100),
    new CharClass(6),
    new CharClass(1605),
    new CharClass(100),
    new CharClass(100),
    new CharClass(96),
    new CharClass(6),
    new CharClass(97),
    new CharClass(1621),
    new CharClass(99),
    new CharClass(6),
    new CharClass(97),
    new CharClass(1536),
    new CharClass(1536),
    new CharClass(1536),
    new CharClass(1536),
    new CharClass(1584),
    new CharClass(1584),
    new CharClass(1584),
    new CharClass(1584),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(24576),
    new CharClass(99),
    new CharClass(99),
    new CharClass(97),
    new CharClass(1557),
    new CharClass(1568),
    new CharClass(1568),
    new CharClass(1568),
    new CharClass(1568),
    new CharClass(98),
    new CharClass(1568),
    new CharClass(1568),
    new CharClass(1568),
    new CharClass(1568),
    new CharClass(6),
    new CharClass(100)
  };
  private int fields;

  /**
   * Inverse of forCode for odd codes: toOddIndex(3) is 7, and forCode(7) returns classes[3].
   */
  final static int toOddIndex(int code)
  {
    return (code << 1) + 1;
  }

  /**
   * Shifting right drops the low bit, so codes 6 and 7 both give classes[3]. A negative code, or
   * one of 2*count() or more, throws ArrayIndexOutOfBoundsException.
   */
  final static CharClass forCode(int code)
  {
    return classes[code >> 1];
  }

  private CharClass(int packedFields)
  {
    fields = packedFields;
  }

  /**
   * Field i sits at bits 4i to 4i+3: getField(2) shifts right by 8 and keeps the low 4 bits, so
   * the result is always 0 to 15. Indices above 7 wrap, because Java masks int shift counts to 5
   * bits.
   */
  final int getField(int i)
  {
    return (fields >> (i << 2)) & 15;
  }

  final static int count()
  {
    return classes.length;
  }

  final static CharClass byIndex(int i)
  {
    return classes[i];
  }
}
