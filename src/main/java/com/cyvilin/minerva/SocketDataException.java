/*
 * Reports malformed term data read from a socket, as an IOException.
 */
package com.cyvilin.minerva;

import java.io.IOException;

final class SocketDataException extends IOException
{
  SocketDataException(String mesg)
  {
    super(mesg);
  }
}
