/*
 * Feeds a multipart/form-data body with boundary xyz through MultiPartBuffer and MultiPartFilter.
 * nextElement gives a part's headers, and read gives its content until it returns -1. The tests
 * check header parsing and that a part ends only at CRLF--boundary. They also check that a body
 * not opening with the boundary is refused when the filter is constructed.
 */
package com.cyvilin.minerva.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class MultiPartFilterTest {
	private static MultiPartFilter filter(String body) throws IOException {
		byte[] b = body.getBytes("ISO-8859-1");
		// The buffer is given the body's exact length, and the filter looks for the opening
		// boundary here, in its constructor.
		return new MultiPartFilter(new MultiPartBuffer(new ByteArrayInputStream(b), b.length), "xyz");
	}

	/** Reads the current part as MrvaServletBips does, in blocks, up to its delimiter. */
	private static String content(MultiPartFilter f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 5-byte buffer makes the delimiter span several read calls.
		byte[] buf = new byte[5];
		for (int n; (n = f.read(buf, 0, buf.length)) >= 0; ) out.write(buf, 0, n);
		return out.toString("ISO-8859-1");
	}

	@Test
	public void readsTwoPartsOneAFile() throws Exception {
		MultiPartFilter f = filter("--xyz\r\n"
				+ "Content-Disposition: form-data; name=\"a\"\r\n\r\n"
				+ "four\r\n"
				+ "--xyz\r\n"
				+ "Content-Disposition: form-data; name=\"f\"; filename=\"t.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "one\r\ntwo\n--xy\r\n"
				+ "--xyz--\r\n");
		assertTrue(f.hasMoreElements());
		// Header names come back lower-cased, and each value keeps the space after the colon.
		assertEquals("{content-disposition= form-data; name=\"a\"}", f.nextElement().toString());
		assertEquals("four", content(f));
		assertTrue(f.hasMoreElements());
		// HttpHeader splits the disposition into its main value and options such as filename.
		HttpHeader h = new HttpHeader((String) f.nextElement().get("content-disposition"));
		assertEquals("form-data", h.getValue());
		assertEquals("t.txt", h.getOption("filename"));
		// a delimiter matched only in part is content; the part ends at CRLF--boundary
		assertEquals("one\r\ntwo\n--xy", content(f));
		// The closing --xyz-- leaves no further part.
		assertFalse(f.hasMoreElements());
	}

	@Test
	public void refusesABodyThatDoesNotOpenWithTheBoundary() throws Exception {
		try {
			// --xya differs from --xyz only in its last letter.
			filter("--xya\r\n\r\nhello\r\n--xyz--\r\n");
			fail("malformed body accepted");
		} catch (IOException e) {
			assertEquals("multipart/form-data: boundary expected", e.getMessage());
		}
	}
}
