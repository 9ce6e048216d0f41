/*
 * Runs a background thread that passes its term to builtin.callback whenever an armed deadline
 * falls due. setDeadline arms the timer relative to now, clearDeadline disarms it and stop ends
 * the loop, and each of them wakes the thread through notifyAll on this monitor. run waits in
 * awaitDeadline, then takeDueTerm claims the term and zeroes the deadline, so each arming fires at
 * most once. A MinervaException from the callback is caught, so the loop keeps running.
 */
package com.cyvilin.minerva;

public class MrvaTimer implements Runnable
{

	private MinervaTerm term;
	private MinervaBuiltin builtin;
	private Thread thread;
	
	private long deadline = 0;

	
	synchronized void clearDeadline()
	{
		deadline = 0;
		
		notifyAll();
	}
	
	synchronized void stop()
	{
		thread = null;
		term = null;
		deadline = 0;
		notifyAll();
	}

	MrvaTimer(MinervaBuiltin builtin, MinervaTerm term)
	{
		this.builtin = builtin;
		this.term = term;
		
		thread = new Thread(this);
		thread.start();	
	}
	
	synchronized void setDeadline(long delay)
	{
		
		deadline = System.currentTimeMillis() + delay;
		
		
		notifyAll();
	}

	
	synchronized MinervaTerm takeDueTerm()
	{
		if ( term == null )
		{
			return null;
		}
		// The 50 ms slack lets a deadline fire slightly early, which matches awaitDeadline ending
		// its wait once the deadline is within 50 ms.
		if ( deadline > 0 && deadline <= System.currentTimeMillis() + 50 )
		{	
			deadline = 0;
			
			return term;
		}
		return null;
	}

	public void run()
	{
		while ( thread != null )
		{
			awaitDeadline();
			MinervaTerm dueTerm = takeDueTerm();
			if ( dueTerm != null )
			{
				try 
				{
					builtin.callback(dueTerm, this);
				} 
				catch (MinervaException e) 
				{
				}
			}
		}
	}



	synchronized void awaitDeadline()
	{
		try
		{
			// With no deadline, sleeps until setDeadline, clearDeadline or stop notifies; a timer
			// already stopped does not wait.
			if ( deadline == 0 && thread != null )
			{
				wait();
				
			}
			else
			{
				long now = System.currentTimeMillis();
				while ( deadline > now + 50 )
				{
					wait(deadline - now);
					now = System.currentTimeMillis();
				}
			}
		}
		catch (InterruptedException e)
		{
		}
		
	}

	synchronized boolean isArmed()
	{
		return deadline > 0;
	}
}
