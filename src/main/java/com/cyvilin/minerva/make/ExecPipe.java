package com.cyvilin.minerva.make;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ExecPipe extends Thread
{
	private String		type;
	private InputStream	input;
	private OutputStream	output;
	
	/**
	 * The thread starts as soon as it is constructed.
	 */
	ExecPipe(String type, InputStream input, OutputStream output)
	{
		this.type = type;
		this.input = input;
		this.output = output;
		start();
	}
	
	public void run()
	{
		int	b;
		try
		{
			// Copies byte by byte until end of stream; only the process's stdin is closed here.
			while ((b = input.read()) >= 0)
			{
				output.write(b);
			}
			if (type.equals("input"))
				output.close();
		}
		catch (IOException ioe)
		{
			//	a broken stream ends the pipe
		}
	}
}
