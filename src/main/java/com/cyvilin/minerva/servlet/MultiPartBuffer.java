/*
 * Buffers a stream that delivers at most m_maxsize bytes in all, and adds line reads and a
 * one-byte unread. fill reloads the 8 KB buffer within the remaining budget and sets m_eof once
 * the budget is spent or the source ends. From then on every read returns -1. unread steps back
 * only inside the current buffer.
 */
package com.cyvilin.minerva.servlet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiPartBuffer extends FilterInputStream{
	int m_maxsize;
	byte[] m_buffer;
	int m_beginIdx;
	int m_endIdx;
	boolean m_eof;

	public MultiPartBuffer(InputStream arg_is, int arg_maxsize) throws IOException{
		super(arg_is);
		m_maxsize = arg_maxsize;
		m_buffer = new byte[8192];
		m_beginIdx = 0;
		m_endIdx = 0;
		m_eof = false;
	}

	/**
	 * Each refill discards what was buffered, so unread cannot reach bytes from an earlier fill.
	 */
	private boolean fill() throws IOException{
		if(!m_eof){
			m_beginIdx = 0;
			m_endIdx = 0;
			if(m_maxsize > 0){
				int n = m_buffer.length;
				if(n > m_maxsize){
					n = m_maxsize;
				}
				if((n = in.read(m_buffer, 0, n)) > 0){
					m_endIdx = n;
					m_maxsize -= n;
					return true;
				}
			}
			m_eof = true;
		}
		return false;
	}

	public int available() throws IOException{
		// Counts only buffered bytes, not those still in the underlying stream.
		return m_endIdx - m_beginIdx;
	}

	public int read() throws IOException{
		if(m_beginIdx >= m_endIdx){
			if(!fill()){
				return -1;
			}
		}
		return m_buffer[m_beginIdx++] & 255;
	}

	public int read(byte[] arg_buffer) throws IOException{
		return read(arg_buffer, 0, arg_buffer.length);
	}

	public int read(byte[] arg_buffer, int arg_off, int arg_len) throws IOException{
		if(!m_eof){
			int i = 0;
			while(arg_len > 0){
				if(m_beginIdx >= m_endIdx){
					if(!fill()){
						// Returns -1 only when nothing was copied; otherwise it returns the
						// partial count.
						return i == 0 ? - 1 : i;
					}
				}
				int n = m_endIdx - m_beginIdx;
				if(n > arg_len){
					n = arg_len;
				}
				System.arraycopy(m_buffer, m_beginIdx, arg_buffer, arg_off + i, n);
				m_beginIdx += n;
				arg_len -= n;
				i += n;
			}
			return i;
		}
		return -1;
	}

	public void unread() throws IOException{
		if(m_beginIdx > 0){
			--m_beginIdx;
		}else{
			throw new IOException("unread past start of buffer");
		}
	}

	/**
	 * Copies line content and leaves the line-break bytes in the buffer. A result of 0 means the
	 * next byte is a CR or LF; -1 means the end of input.
	 */
	public int fillLine(final byte[] arg_buffer, int arg_off, int arg_len) throws IOException{
		if(!m_eof){
			int i = 0;
			boolean fullLine = true;
			while(arg_len > 0 && fullLine){
				if(m_beginIdx >= m_endIdx){
					if(!fill()){
						return i == 0 ? -1 : i;
					}
				}
				if(m_buffer[m_beginIdx] == 13 || m_buffer[m_beginIdx] == 10){
					return i;
				}
				int n = m_endIdx - m_beginIdx;
				if(n > arg_len){
					n = arg_len;
				}
				for(int j = 0; j < n; j++){
					if(m_buffer[m_beginIdx + j] == 10){
						n = j;
						// For "ab\r\n", n becomes 2, so neither the CR nor the LF is copied.
						if(j > 0 && m_buffer[m_beginIdx + j - 1] == 13){
							--n;
						}
						fullLine = false;
						break;
					}
				}
				// A CR at the end of the chunk is held back, so the next pass can check whether a
				// line break starts there.
				if(m_buffer[m_beginIdx + n - 1] == 13){
					--n;
				}
				System.arraycopy(m_buffer, m_beginIdx, arg_buffer, arg_off + i, n);
				m_beginIdx += n;
				arg_len -= n;
				i += n;
			}
			return i;
		}
		return -1;
	}

	/**
	 * Decodes one character per byte (ISO-8859-1) and can span several refills. It consumes the LF
	 * and strips one trailing CR, so "ab\r\ncd" gives "ab", then "cd" at the end. It returns null
	 * only when nothing is left.
	 */
	public String readLine() throws IOException{
		if(!m_eof){
			StringBuffer sb = new StringBuffer();
			boolean fullLine = true;
			while(fullLine && !m_eof){
				if(m_beginIdx >= m_endIdx && !fill()){
					if(sb.length() == 0){
						return null;
					}else{
						fullLine = false;
					}
				}
				if(fullLine){
					int i = m_beginIdx;
					while(i < m_endIdx && m_buffer[i] != 10){
						i++;
					}
					if(i < m_endIdx){
						fullLine = false;
					}
					sb.append(new String(m_buffer, m_beginIdx, i - m_beginIdx, "ISO-8859-1"));
					m_beginIdx = i;
					if(!fullLine){
						m_beginIdx++; // skip '\n'
					}
				}
			}
			if(sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r'){
				sb.setLength(sb.length() - 1);
			}
			return sb.toString();
		}else{
			return null;
		}
	}
}
