/*
 * Maps keys to reference-counted values in a Hashtable and keeps their counts in step: each stored
 * key holds one reference, and each value one per entry that holds it. Keys and values must be
 * RefCounted, because they are cast on retain and release.
 */
package com.cyvilin.minerva;

import java.util.Enumeration;
import java.util.Hashtable;

class RefTable extends RefCounted
{
  private Hashtable entries;

  RefTable()
  {
    entries = new Hashtable();
  }

  private void releaseAll(Enumeration elems)
  {
    while (elems.hasMoreElements())
      release(elems.nextElement());
  }

  private void release(Object obj)
  {
    if (obj != null) 
      ((RefCounted)obj).release();
  }

  /**
   * The new value is retained before the old one is released, so re-putting the same value never
   * lets its count reach zero. The key is retained only when it is new.
   */
  final void put(Object key, Object value)
  {
    retain(value);
    value = entries.put(key, value);
    if (value != null)
      release(value);
    else
      retain(key);
  }

  final Object get(Object key)
  {
    return entries.get(key);
  }

  final Enumeration elements()
  {
    return entries.elements();
  }

  final int size()
  {
    return entries.size();
  }

  final boolean containsKey(Object key)
  {
    return entries.containsKey(key);
  }

  private void retain(Object obj)
  {
    if (obj != null) 
      ((RefCounted)obj).retain();
  }

  void reset()
  {
    clearAll();
  }

  final Enumeration keys()
  {
    return entries.keys();
  }

  final void clearAll()
  {
    releaseAll(entries.elements());
    releaseAll(entries.keys());
    entries.clear();
  }

  final void remove(Object key)
  {
    Object entry;

    entry = entries.remove(key);
    if (entry != null)
    {
      release(key);
      release(entry);
    }
  }
}
