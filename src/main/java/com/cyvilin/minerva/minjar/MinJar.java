/*
 * Builds a zip archive from one or more properties files named on the command line. checkArguments
 * reads the options and input names, loadProperties merges the inputs, and generate opens the
 * archive before addfiles walks every key. Keys starting with "file." copy a file into the
 * archive. Keys starting with "package." copy a compiled file as "<name>.mbc" and record its
 * predicates in a temporary index, which becomes the "system.index" entry. All other keys are
 * gathered and written last as the "properties" entry.
 */
package com.cyvilin.minerva.minjar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MinJar{
	/**
	 * Holds every key that has neither the "file." nor the "package." prefix and is not
	 * "system.index".
	 */
	private Properties m_others = new Properties();
	private ZipOutputStream m_zipfile;
	/**
	 * Open only inside addfiles; readLiterals writes to it, so package entries can be added only
	 * while it is open.
	 */
	private DataOutputStream m_indexfile;
	/**
	 * Set by "-p"; it prefixes files named inside the properties and the temporary index, but not
	 * the properties files given on the command line.
	 */
	private String m_home = null;
	private String m_destination_filename = null;
	private Vector m_input_filenames = new Vector();

	private void saveproperties() throws IOException{
		ZipEntry entry = new ZipEntry("properties");
		System.out.println("add: properties");
		m_zipfile.putNextEntry(entry);
		m_others.save(m_zipfile, "minerva properties");
		m_zipfile.closeEntry();
	}

	private void addfiles(Properties arg_properties) throws IOException{
		m_indexfile = new DataOutputStream(new FileOutputStream(qualifiedFilename("index.tmp")));
		Enumeration keys = arg_properties.keys();
		// Entries are added in the Properties enumeration order, which is not sorted.
		while(keys.hasMoreElements()){
			String k = (String)keys.nextElement();
			String v = arg_properties.getProperty(k);
			addfile(k, v);
		}
		// A zero count ends the index; each earlier block is a count, the package name, then one
		// name and arity pair per predicate.
		m_indexfile.writeInt(0);
		m_indexfile.close();
		// The index is closed before it is copied, so the entry holds all of it, and it comes
		// after every package so nothing more is added to it.
		addfile("system.index", "index.tmp");
		(new File(qualifiedFilename("index.tmp"))).delete();
		// Written last, so it holds every plain property gathered while the entries above were
		// added.
		saveproperties();
	}

	public void generate(String[] arg_args) throws Exception{
		checkArguments(arg_args);
		Properties properties = loadProperties();
		// The output is created only after the arguments and all input properties were read, so
		// those errors leave no archive behind.
		m_zipfile = new ZipOutputStream(new FileOutputStream(m_destination_filename));
		addfiles(properties);
		m_zipfile.close();
	}

	private void addfile(String arg_key, String arg_value) throws IOException{
		String key = arg_key;
		String value = arg_value;
		if(key.equals("system.index")){
			System.out.println("add index file");
		}else
		if(key.startsWith("file.")){
			// For example "file.img/a.png" becomes the entry "img/a.png".
			key = key.substring(5);
			System.out.println("add file: " + value + " as " + key);
		}else
		if(key.startsWith("package.")){
			String pkgname = key.substring(8);
			System.out.println("add package: " + value + " as " + pkgname + ".mbc");
			// The package file is read twice: here for its literal table, then below as a whole
			// for the archive.
			collectExternals(pkgname, value);
			key = pkgname + ".mbc";
		}else{
			System.out.println("add property: " + key + " = " + value);
			m_others.put(key, value);
			// Returns before any file is opened, so plain properties never become entries of their
			// own.
			return;
		}
		InputStream infile = new FileInputStream(qualifiedFilename(value));
		ZipEntry zipEntry = new ZipEntry(key);
		m_zipfile.putNextEntry(zipEntry);
		byte[] b = new byte[1024];
		int l;
		// Copies in 1 KB chunks until read reports the end of the file.
		while((l = infile.read(b, 0, 1024)) > 0){
			m_zipfile.write(b, 0, l);
		}
		infile.close();
		m_zipfile.closeEntry();
	}

	private String qualifiedFilename(String arg_filename){
		if(m_home != null){
			return m_home + File.separator + arg_filename;
		}else{
			return arg_filename;
		}
	}

	private Properties loadProperties() throws Exception{
		Properties r = new Properties();
		for(int i = 0; i < m_input_filenames.size(); i++){
			String filename = (String)m_input_filenames.elementAt(i);
			InputStream in = new FileInputStream(filename);
			// A key found in a later file replaces the same key from an earlier file.
			r.load(in);
			in.close();
		}
		return r;
	}

	private void checkArguments(String[] arg_args) throws IllegalArgumentException{
		// "-p" and "-o" count as options only when another argument follows; a trailing "-o" is
		// taken as an input name. With "a.msp -o b.mca", a.msp first sets "a.mca", then "-o"
		// replaces it with "b.mca".
		for(int i = 0; i < arg_args.length; ){
			if(i + 1 < arg_args.length){
				if(arg_args[i].equals("-p")){
					m_home = arg_args[i + 1];
					i += 2;
				}else
				if(arg_args[i].equals("-o")){
					m_destination_filename = arg_args[i + 1];
					i += 2;
				}else{
					setOptionalResultFile(arg_args[i]);
					m_input_filenames.addElement(arg_args[i]);
					i++;
				}
			}else{
				setOptionalResultFile(arg_args[i]);
				m_input_filenames.addElement(arg_args[i]);
				i++;
			}
		}
		if(m_input_filenames.size() == 0){
			throw new IllegalArgumentException("missing names of input files");
		}
		if(m_destination_filename == null){
			throw new IllegalArgumentException("missing name of output file");
		}
	}

	public static void main(String[] arg_args){
		try{
			(new MinJar()).generate(arg_args);
			// Exit status 0 on success, 1 after printing the exception.
			System.exit(0);
		}catch(Exception e){
			System.err.println(e);
			System.exit(1);
		}
	}

	private void readLiterals(DataInputStream arg_infile, String arg_filename) throws IOException{
		int i;
		// The table starts with the literal count, then an offset.
		int size = arg_infile.readInt();
		int offset = arg_infile.readInt();
		String[] literals = new String[size];
		Vector predicates = new Vector();
		// Each literal is a tag byte and a payload; payloads of tags that are not indexed are
		// still read, so the next tag is read at the right place.
		for(i = 0; i < size; i++){
			int tag = arg_infile.readByte();
			switch(tag){
				case 0: // string
					literals[i] = arg_infile.readUTF();
					break;
				case 1:
					break;
				case 2: // functor
					String functor_name = arg_infile.readUTF();
					break;
				case 3: // integer
					long value = arg_infile.readLong();
					break;
				case 4: // real
					double rval = arg_infile.readDouble();
					break;
				case 5: // built-in predicate
					int BIPindex = arg_infile.readInt();
					int BIPfkt_index = arg_infile.readUnsignedByte();
					break;
				case 6: // predicate
					int p_index = arg_infile.readInt();
					// Only the low 8 bits of the arity are kept, as the index stores it in one
					// byte.
					int p_arity = arg_infile.readInt() & 255;
					// A predicate is recorded only when its name index points to a string literal
					// read earlier in this table.
					if(literals[p_index] != null){
						predicates.addElement(new PredicateInfo(literals[p_index], p_arity));
					}
					break;
				case 7:
					int name_index = arg_infile.readInt();
					int arity = arg_infile.readUnsignedByte();
					int label_index = arg_infile.readInt();
					break;
				default:
					throw new IOException("illegal file format");
			}
		}
		// Packages without predicates add nothing to the index.
		if(predicates.size() > 0){
			m_indexfile.writeInt(predicates.size());
			m_indexfile.writeUTF(arg_filename);
			for(i = 0; i < predicates.size(); i++){
				PredicateInfo p = (PredicateInfo)predicates.elementAt(i);
				m_indexfile.writeUTF(p.getName());
				m_indexfile.writeByte(p.getArity());
			}
		}
	}

	private void collectExternals(String arg_pkgname, String arg_filename) throws IOException{
		DataInputStream infile = new DataInputStream(new FileInputStream(qualifiedFilename(arg_filename)));
		try{
			if(infile.readInt() != 0x15061963){
				throw new IOException("not a minerva executable");
			}
			short version = infile.readShort();
			short revision = infile.readShort();
			// accepted: version 6 up to revision 0, or version 5
			if(!(version == 6 && revision <= 0 || version == 5)){
				throw new IOException("wrong minerva-version " + version + "." + revision + " (6.0 expected)");
			}
			// The package name, not the file name, is what the index stores.
			readLiterals(infile, arg_pkgname);
		}finally{
			infile.close();
		}
	}

	private void setOptionalResultFile(String arg_srcName){
		if(m_destination_filename == null && arg_srcName.endsWith(".msp")){
			// Only if no output name is set yet: "app.msp" becomes "app." plus "mca", which is
			// "app.mca".
			m_destination_filename = arg_srcName.substring(0, arg_srcName.length() - 3) + "mca";
		}
	}

	private String sourceName(final String[] arg_args){
		return arg_args[0] + ".msp";
	}

	private String destName(final String[] arg_args){
		if(arg_args.length == 1){
			return arg_args[0] + ".mca";
		}else{
			return arg_args[arg_args.length - 1] + ".mca";
		}
	}
}
