package com.cyvilin.minerva.gui;

import java.awt.TextArea;
import java.io.Writer;

//
//	The TextAreaOutputStream is a Writer that buffers characters
//	and appends them to the given TextArea when flushed.
//

class TextAreaOutputStream extends Writer
{
	private StringBuffer	buffer = new StringBuffer();
	private TextArea	textarea;
	
	public void close()
	{
		flush();
	}
	TextAreaOutputStream(TextArea ta)
	{
		textarea = ta;
	}
	/**
	 * A newline flushes, so complete lines reach the TextArea as soon as they are written.
	 */
	public void	write(int c)
	{
		buffer.append((char)c);
		if (c == '\n')
			flush();
	}
	/**
	 * Array writes only buffer; the text appears at the next newline write or explicit flush.
	 */
	public void	write(char cbuf[], int off, int len)
	{
		buffer.append(cbuf, off, len);
	}
	public void	flush()
	{
		// Skips appending when nothing is buffered.
		if (buffer.length() != 0)
		{
			textarea.append(buffer.toString());
			buffer.setLength(0);
		}
	}
}
