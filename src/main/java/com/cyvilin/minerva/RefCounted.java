package com.cyvilin.minerva;

abstract class RefCounted
{
  // bit 0 is the mark, the remaining bits count references in steps of 2
  private int refFlags;

  final void unmark()
  {
    refFlags = (refFlags & ~1);
  }

  final boolean isMarked()
  {
    return ((refFlags & 1) != 0);
  }

  boolean isPinned()
  {
    return false;
  }

  final void mark()
  {
    if ((refFlags & 1) == 0)
      refFlags |= 1;
  }

  void reset()
  {
    // default is to do nothing
  }

  void release()
  {
    refFlags -= 2;
  }

  final boolean isFree()
  {
    return ((refFlags == 0) && (! isPinned()));
  }

  void retain()
  {
    refFlags += 2;
  }

  RefCounted()
  {
    refFlags = 0;
  }
}
