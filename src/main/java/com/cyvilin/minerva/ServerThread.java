/*
 * Accepts connections on a server socket in a background thread and passes each one, with the
 * stored term, to the builtin's callback until asked to stop.
 */
package com.cyvilin.minerva;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

final class ServerThread extends Thread
{
  MinervaBuiltin builtin;
  MinervaTerm callbackTerm;
  ServerSocket serverSocket;
  volatile boolean stopped;
  
  ServerThread(MinervaBuiltin builtin,
               MinervaTerm term, int port, int backlog)
       throws IOException
  {
    this.builtin = builtin;
    callbackTerm = term;
    stopped = false;
    serverSocket = new ServerSocket(port, backlog);
  };
  
  public void run()
  {
    Socket s;
    
    try
    {
      while (!stopped)
      {
        s = serverSocket.accept();
        // A connection accepted after requestStop is closed instead of passed on.
        if (! stopped)
          builtin.callback(callbackTerm, s);
        else
          s.close();
      }
    }
    catch (Exception e) {}
    try {serverSocket.close();}
    catch (IOException err) {}
  } 
  
  /**
   * Closing the socket makes a blocked accept throw, which ends the loop in run.
   */
  void requestStop()
  {
    stopped = true;
    try {serverSocket.close();}
    catch (IOException err) {}
  }
}
