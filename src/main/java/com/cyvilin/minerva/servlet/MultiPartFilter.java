package com.cyvilin.minerva.servlet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Presents one part of a multipart body as a stream that ends at the next "\r\n--boundary".
 * m_buffer holds that delimiter and also replays delimiter bytes that matched only partly.
 */
public class MultiPartFilter extends FilterInputStream{
	MultiPartBuffer m_stream;
	byte[] m_buffer;
	int m_beginIdx;
	int m_endIdx;
	boolean m_eof;
	boolean m_cleanup;
	Hashtable m_arguments;

	public MultiPartFilter(MultiPartBuffer arg_stream, String arg_boundary) throws IOException{
		super(arg_stream);
		m_stream = arg_stream;
		// For example, boundary "xyz" gives the 7 bytes "\r\n--xyz".
		m_buffer = new byte[arg_boundary.length() + 4]; // "\r\n--" followed by the boundary string
		m_buffer[0] = '\r';
		m_buffer[1] = '\n';
		m_buffer[2] = '-';
		m_buffer[3] = '-';
		for(int i = 0; i < arg_boundary.length(); i++){
			m_buffer[i + 4] = (byte)arg_boundary.charAt(i);
		}
		m_beginIdx = 0; // next buffered byte to hand out
		m_endIdx = 0; // length of valid part of the buffer
		m_eof = false;
		m_cleanup = false;
		m_arguments = null;
		skipBoundary();
	}

	private void skipBoundary() throws IOException{
		// The body opens with "--boundary" and no preceding line break, so matching starts at
		// index 2.
		for(int i = 2; i < m_buffer.length; i++){
			if(read() != m_buffer[i]){
				throw new IOException("multipart/form-data: boundary expected");
			}
		}
		// skip to end of line sequence
		int c;
		while((c = read()) != '\n' && c >= 0);
	}

	/**
	 * Header lines of the next part are parsed once and cached, so repeated calls do not skip a
	 * part.
	 */
	public boolean hasMoreElements() throws IOException{
		if(m_arguments == null && cleanupSection()){
			m_arguments = parseParameter();
		}
		return m_arguments != null;
	}

	public Hashtable nextElement(){
		Hashtable arguments = m_arguments;
		m_arguments = null;
		return arguments;
	}

	public void close() throws IOException{
		cleanupSection();
	}

	private boolean cleanupSection() throws IOException{
		if(m_cleanup){
			m_cleanup = false;
			// Drains the rest of the current part, then skips what remains of the delimiter line
			// (such as "--" after the last part) directly on the wrapped stream.
			while(!m_eof){ // throw away remaining bytes of this multipart-element
				read();
			}
			while(true){
				int c = in.read();
				if(c < 0){
					m_eof = true;
					return false;
				}
				if(c == '\n'){
					break; // skip '\n'
				}
			}
		}
		m_eof = false;
		m_beginIdx = 0;
		m_endIdx = 0;
		return true;
	}

	private Hashtable parseParameter() throws IOException{
		// Set before the headers are read, so the body is drained even if the caller never reads
		// it.
		m_cleanup = true;
		// Header lines bypass delimiter matching, and an empty line ends the headers.
		String line = readLine();
		if(line != null){
			Hashtable arguments = new Hashtable();
			do{
				int idx = line.indexOf(':'); // cut off parameter name
				if(idx >= 0){
					// Names are lower-cased; values are kept as they follow ':', including leading
					// blanks.
					arguments.put(line.substring(0, idx).toLowerCase(), line.substring(idx + 1));
				}else{
					arguments.put(line.toLowerCase(), "");
				}
				line = readLine();
			}while(line != null && line.length() > 0);
			return arguments;
		}
		return null;
	}

	public String readLine() throws IOException{
		return m_stream.readLine();
	}

	public int available() throws IOException{
		return m_endIdx - m_beginIdx;
	}

	public int read() throws IOException{
		int i;
		if(!m_eof){
			if(m_beginIdx < m_endIdx){ // compare characters in buffer
				return m_buffer[m_beginIdx++] & 255;
			}else
			if((i = in.read()) == '\r' || i == '\n'){ // might be end of multipart-element
				if(i == '\r'){ // look for "\r\n--boundary\r\n" where boundary is specified in m_buffer
					m_beginIdx = 0;
					m_endIdx = 1;
				}else{ // a bare '\n' is accepted as line break as well
					m_beginIdx = 1;
					m_endIdx = 2;
				}
				while(true){
					if((i = in.read()) < 0){ // eof detected -> this is the last multipart-element...
						m_beginIdx = 0;
						m_endIdx = 0;
						m_eof = true;
						return -1;
					}else
					if(i == m_buffer[m_endIdx]){ // next character inside buffer matches?
						// The whole delimiter has matched; the rest of its line is left for
						// cleanupSection.
						if(++m_endIdx >= m_buffer.length){ // end of multipart-element detected
							m_eof = true;
							return -1;
						}
					}else{
						break;
					}
				}
				// The byte that broke the match goes back to the buffer, and the matched prefix is
				// replayed. For example, "\r\nA" yields CR and LF from m_buffer, then 'A'.
				m_stream.unread();
				return m_buffer[m_beginIdx++] & 255;
			}else
			if(i < 0){ // unexpected end of file
				m_beginIdx = 0;
				m_endIdx = 0;
				m_eof = true;
				return -1;
			}else{
				return i;
			}
		}
		return -1;
	}

	public int read(byte[] arg_buffer) throws IOException{
		return read(arg_buffer, 0, arg_buffer.length);
	}

	public int read(byte[] arg_buffer, int arg_off, int arg_len) throws IOException{
		if(!m_eof){
			int i = 0;
			while(arg_len > 0 && !m_eof){
				if(m_beginIdx >= m_endIdx){
					// fillLine stops before CR and LF, so line breaks always pass through read()
					// for delimiter matching.
					int n = m_stream.fillLine(arg_buffer, arg_off + i, arg_len);
					if(n < 0){
						return i == 0 ? -1 : i;
					}else
					if(n == 0){ // try to continue with call to read()
						int m;
						if((m = read()) < 0){
							return i == 0 ? -1 : i;
						}
						arg_buffer[arg_off + i] = (byte)m; // store the byte read
						n = 1;
					}
					i += n;
					arg_len -= n;
				}else{
					int n = m_endIdx - m_beginIdx;
					if(n > arg_len){
						n = arg_len;
					}
					System.arraycopy(m_buffer, m_beginIdx, arg_buffer, arg_off + i, n);
					m_beginIdx += n;
					arg_len -= n;
					i += n;
				}
			}
			return i;
		}
		return -1;
	}
}
