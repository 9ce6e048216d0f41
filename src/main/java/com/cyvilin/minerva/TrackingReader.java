package com.cyvilin.minerva;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that keeps track of line and column. A buffer is kept to account
 * for pushback.
 *
 */
class TrackingReader extends Reader {

	/**
	 * Closes the buffer.
	 */
	public void close() throws IOException {
		// After this, reads throw IOException because fillBuffer finds no source. A second
		// close does nothing.
		if (source == null)
			return;
		source.close();
		source = null;
		buffer = null;
		bufferLength = 0;
		bufferPos = 0;
	}

	/**
	 * Number of line the stream is positioned at.
	 */
	public int getLine() {
		return line;
	}

	/**
	 * Pushback.
	 */
	public void unread(int ch) {
		// Only moves the position back, so ch must be the char just read; EOF (-1) is ignored.
		// Line and column are restored only across the most recent newline.
		if (bufferPos >= 0 && ch != -1) {
			// assume the char was last read
			--bufferPos;
			if (buffer[bufferPos] == '\n') {
				// was at start of line
				line = prevLine;
				column = prevColumn;
			} else
				--column;
		}
	}

	public void reset() {
	}

	/**
	 * Creates a reader for the given source and filename.
	 */
	public TrackingReader(Reader reader, String filename) {
		source = reader;
		this.filename = filename;
		// The extra 10 slots hold the last 10 chars kept across refills, so unread can step back
		// over a chunk boundary.
		buffer = new char[CHUNK_SIZE + 10];
		prevColumn = prevLine = column = line = 1;
		bufferLength = bufferPos = 0;
	}

	public int read() throws IOException {
		if (bufferPos >= bufferLength) {
			// attempt to fill buffer
			fillBuffer();
			if (bufferPos >= bufferLength)
				return -1;
		}
		char ch = buffer[bufferPos++];

		// advance kursor
		if (ch == '\n') {
			prevLine = line;
			prevColumn = column;
			++line;
			// Set to 0 so the increment below leaves column at 1, the 1-based column of the next
			// char to read.
			column = 0;
		}
		++column;

		// return char
		return ch;
	}

	/**
	 * Reads from source into an array, line and column are not updated.
	 */
	public int read(char cbuf[], int off, int len) throws IOException {
		int i = 0;
		while (i < len) {
			if (bufferPos >= bufferLength) {
				// attempt to fill buffer
				fillBuffer();
				if (bufferPos >= bufferLength)
					return i == 0 ? -1 : i;
			}
			// chars available
			int avail = bufferLength - bufferPos;
			if (i + avail > len)
				avail = len - i;
			System.arraycopy(buffer, bufferPos, cbuf, off + i, avail);
			bufferPos += avail;
			i += avail;
		}
		return i;
	}

	/**
	 * Fills the buffer making sure that 10 chars pushback is available.
	 */
	private void fillBuffer() throws IOException {
		if (source == null)
			throw new IOException("stream_closed");

		// Example: with 8202 chars buffered, the last 10 move to slots 0..9 and new input lands at
		// slot 10. With 10 or fewer buffered, all of them are kept.
		int start = bufferLength;
		if (start > 10) {
			start = 10;
			System.arraycopy(buffer, bufferLength - 10, buffer, 0, 10);
		}

		int avail;
		// A read returning 0 is retried. At end of input the state is left unchanged, so callers
		// see bufferPos >= bufferLength.
		while ((avail = source.read(buffer, start, CHUNK_SIZE)) == 0)
			/* skip */;
		if (avail > 0) {
			bufferLength = start + avail;
			bufferPos = start;
		}
	}

	/**
	 * Marking is not supported.
	 */
	public void mark(int readAheadLimit) {
	}

	private static final int CHUNK_SIZE = 8192;

	private char buffer[];

	private int bufferLength;

	private int bufferPos;

	private int column;

	private String filename;

	private int line;

	private int prevColumn;

	private int prevLine;

	private Reader source;

	/**
	 * Returns the source filename or null.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Reads a line. A line is terminated by a newline (\n) or by a carriage
	 * return followed by a linefeed (\r\n).
	 */
	public String readLine() throws IOException {
		// Line and column are not updated. Returns null only when no chars remain; a last line
		// without a terminator is returned as is.
		if (bufferPos >= bufferLength) {
			// attempt to read more
			fillBuffer();
			if (bufferPos >= bufferLength)
				return null;
		}

		StringBuffer line = null;
		boolean discardCR = false;

		for (;;) {

			// scan for eol
			for (int i = bufferPos; i < bufferLength; ++i) {
				char c = buffer[i];
				if (c == '\n') {
					// eol found
					int len = i - bufferPos;
					int off = bufferPos;

					if (i > bufferPos && buffer[i - 1] == '\r')
						--len;

					bufferPos = i + 1;

					if (line == null)
						return new String(buffer, off, len);

					// A held-back \r followed by more text was not part of a \r\n pair, so it is
					// restored. When i == off it was part of one and is dropped.
					if (discardCR && i != off)
						line.append('\r');

					line.append(buffer, off, len);
					return new String(line);
				}
			}

			// no end of line, line must be filled first
			if (line == null)
				line = new StringBuffer();

			// append cr if ignored last time
			if (discardCR) {
				line.append('\r');
				discardCR = false;
			}

			// A \r at the end of a chunk is held back until the next chunk shows whether \n
			// follows. A trailing \r at end of input is dropped.
			if (buffer[bufferLength - 1] == '\r') {
				// exclude cr at end of buffer
				line.append(buffer, bufferPos, bufferLength - bufferPos - 1);
				discardCR = true;
			} else {
				// append complete buffer
				line.append(buffer, bufferPos, bufferLength - bufferPos);
			}

			bufferPos = bufferLength;

			// read again
			fillBuffer();
			if (bufferPos >= bufferLength) {
				// end of source
				return new String(line);
			}
		}
	}

	/**
	 * Always returns false.
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * Skips n chars from stream.
	 */
	public long skip(long n) throws IOException {
		long i = 0;
		while (i < n) {
			if (bufferPos >= bufferLength) {
				// attempt to fill buffer
				fillBuffer();
				if (bufferPos >= bufferLength)
					return i;
			}
			// chars available
			int avail = bufferLength - bufferPos;
			if (i + avail > n)
				avail = (int) (n - i);
			bufferPos += avail;
			i += avail;
		}
		return i;
	}

	/**
	 * Returns true if the stream is ready for input.
	 */
	public boolean ready() throws IOException {
		return source != null && (bufferPos < bufferLength || source.ready());
	}

	/**
	 * Column number the stream is positioned at.
	 */
	public int getColumn() {
		return column;
	}
}
