package com.cyvilin.minerva;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens resources: from an archive, relative to a URL, or from the first directory of the search
 * path that holds the file. The search path lists directories separated by the separator; an
 * empty one stands for the current directory.
 */
class PathResolver {
    private String base;
    private char separator;

    PathResolver(String base, char separator) {
	this.base = base;
	this.separator = separator;
    }

    /**
     * Relative to the URL when one is given (the URL itself when the name is null), otherwise
     * along the search path.
     */
    InputStream openFromLocation(URL location, String name) throws IOException {
	if (location != null)
	    return (name == null ? location : new URL(location, name)).openStream();
	int start = 0;
	for (;;) {
	    int end = base.indexOf(separator, start);
	    String dir = base.substring(start, end < 0 ? base.length() : end);
	    File file = new File(name);
	    if (dir.length() > 0 && !file.isAbsolute())
		file = new File(dir, name);
	    if (file.isFile())
		return new FileInputStream(file);
	    if (end < 0)
		throw new FileNotFoundException(name);
	    start = end + 1;
	}
    }

    /**
     * An archive entry of that name comes first.
     */
    InputStream openFromBundle(ZipResourceLoader archive, URL location, String name)
	throws FileNotFoundException {
	try {
	    InputStream in = (archive == null) ? null : archive.openEntry(name);
	    return (in != null) ? in : openFromLocation(location, name);
	} catch (FileNotFoundException e) {
	    throw e;
	} catch (IOException e) {
	    throw new FileNotFoundException(name);
	}
    }
}
