/*
 * Groups a fixed array of list nodes under one reference count: retaining or releasing the array
 * does the same to every node, and removeAt passes a node to the owning resolver for removal.
 */
package com.cyvilin.minerva;

class RefArray extends RefCounted
{
  private MethodResolver parent;
  private RefListNode[] items;

  RefArray(MethodResolver parentObj, RefListNode[] array)
  {
    parent = parentObj;
    items = array;
  }

  int size()
  {
    return items.length;
  }

  RefListNode get(int index)
  {
    return items[index];
  }

  void release()
  {
    super.release();
    for (int i = 0; i < items.length; i++)
    {
      items[i].release();
    }
  }

  void removeAt(int index)
  {
    parent.remove(items[index]);
  }

  RefListNode[] items()
  {
    return items;
  }

  void retain()
  {
    super.retain();
    for (int i = 0; i < items.length; i++)
    {
      items[i].retain();
    }
  }
}
