/*
 * Opens named entries of a zip archive, held either as a ZipFile on disk or as the whole content
 * of a stream copied into a byte array. For a stream, readChunks gathers 1024-byte chunks and
 * sizes zipData, copyChunks then fills it, and indexEntries records every entry name. When zipFile
 * is null, openEntry checks that table and then rescans the bytes from the start.
 */
package com.cyvilin.minerva;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

class ZipResourceLoader {

	private byte[] zipData = null;
	private Hashtable entryTable = null;
	private ZipFile zipFile = null;

	private ByteChunk readChunks(InputStream inStream) throws IOException {
		byte[] buffer = new byte[1024];
		ByteChunk firstChunk = null;
		ByteChunk lastChunk = null;
		int bytesRead;
		int totalBytesRead = 0;
		while ((bytesRead = inStream.read(buffer, 0, 1024)) > 0) {
			totalBytesRead += bytesRead;
			if (lastChunk == null)
				lastChunk = firstChunk = new ByteChunk(buffer, bytesRead);
			else
				lastChunk = lastChunk.setNext(new ByteChunk(buffer, bytesRead));
			buffer = new byte[1024];
		}
		// This only sizes the array; copyChunks must run afterwards to fill it. An empty stream
		// gives a zero-length array and a null chunk list.
		zipData = new byte[totalBytesRead];
		return firstChunk;
	}

	InputStream openEntry(String name) throws IOException {
		if (zipFile == null) {
			// The name table spares a full scan for names that are absent.
			if (entryTable.get(name) == null)
				return null;
			ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(zipData));
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				if (entry.getName().equals(name))
					return new BufferedInputStream(zipStream);
				zipStream.closeEntry();
			}
			zipStream.close();
			return null;
			}
		else {
			ZipEntry entry = zipFile.getEntry(name);
			// A missing entry or stream returns null rather than throwing an exception.
			if (entry == null)
				return null;
			InputStream inStream = zipFile.getInputStream(entry);
			if (inStream == null)
				return null;
			return new BufferedInputStream(inStream);
		}
	}

	ZipResourceLoader(InputStream inStream) throws IOException {
		// Buffers the whole stream in memory, then indexes its entries.
		copyChunks(readChunks(inStream));
		indexEntries();
	}

	ZipResourceLoader(String zipFileName) throws IOException {
		zipFile = new ZipFile(zipFileName);
	}

	private void copyChunks(ByteChunk chunk) {
		int nextIndex = 0;
		while (chunk != null) {
			System.arraycopy(chunk.data, 0, zipData, nextIndex, chunk.length);
			nextIndex += chunk.length;
			chunk = chunk.next;
		}
	}

	private void indexEntries() throws IOException {
		ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(zipData));
		entryTable = new Hashtable();
		ZipEntry entry;
		while ((entry = zipStream.getNextEntry()) != null) {
			entryTable.put(entry.getName(), entry);
			zipStream.closeEntry();
		}
		zipStream.close();
	}

}
