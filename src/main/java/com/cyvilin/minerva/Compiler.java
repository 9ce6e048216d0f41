/*
 * Command-line compiler driver whose last argument names the source file. It runs the engine's
 * compile goal on that file and, unless -compile ends the arguments, assembles the produced .ass
 * into .mbc and loads it. compile strips a .min/.mss suffix, calls init and then start, then
 * assembleAndLoad, and deletes the intermediate files. An .mss source first passes through
 * mss_to_min, which runs only if the mss flag query succeeds. Errors go to the given writer and
 * are reported as false.
 */
package com.cyvilin.minerva;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Compiler {
	/**
	* Reference to the engine object.
	*/
	private Minerva minerva = null;

	/**
	* Returns a copy of the array without its last element.
	*/
	private static String[] dropLast(String[] old) {
		// An empty array would make a negative size, and the only caller passes at least two
		// elements.
		String[] new_args = new String[old.length - 1];
		for (int i = 0; i < old.length - 1; ++i) {
			new_args[i] = old[i];
		}
		return new_args;
	}

	/**
	* Compile with a console error output and an appropriate encoding.
	*/
	public boolean compile(String[] args) throws IOException {
		return compile(createWriter(System.err, args), args);
	}

	/**
	* Compile a Minerva program.
	*
	*/
	public boolean compile(Writer err_stream, String[] args) {
		boolean _assemble = true;

		// -compile counts only as the last of two or more arguments. It is dropped so the file
		// name becomes last; {"a.min","-compile"} gives {"a.min"}.
		if ((args.length > 1) && (args[args.length - 1].equals("-compile"))) {
			_assemble = false;
			args = dropLast(args);
		}

		try {
			if (args.length > 0) {
				String filename = args[args.length - 1];
				boolean _mss = false;

				// Other suffixes leave the name and the arguments unchanged.
				if (filename.endsWith(".min") || filename.endsWith(".mss")) {
					_mss = filename.endsWith(".mss");

					// Strip the .min or .mss suffix and store the stripped
					// name back into the arguments.
					filename = filename.substring(0, filename.length() - 4);
					args[args.length - 1] = filename;
				}

				// init receives the rewritten array, so the engine is built with the stripped
				// name.
				init(args);
				boolean _result = start(err_stream, _mss);

				if (_assemble && _result) {
					_result = assembleAndLoad(err_stream, filename);
					// cleanup
					new File(filename + ".ass").delete();
					// The .min file exists only as mss_to_min output for an .mss source; both
					// deletions run even if assembling failed.
					if (_mss) {
						new File(filename + ".min").delete();
					}
				} else if (!_result) {
					err_stream.write("** compiler failed.\n");
				}

				err_stream.flush();
				return _result;
			} else {
				throw new MinervaException("filename expected");
			}
		} catch (MinervaException e) {
			try {
				err_stream.write("** compiler: " + e.toString() + "\n");
				err_stream.flush();
			} catch (IOException _e) {
			}
		} catch (Exception e) {
			try {
				err_stream.write("** compiler: " + e.toString() + "\n");
				err_stream.flush();
			} catch (IOException _e) {
			}
		}

		// Reached only after an exception was reported.
		return false;
	}

	/**
	* Main.
	*/
	static public void main(String argv[]) {
		try {
			// The two-argument compile catches every Exception itself, so only createWriter errors
			// reach this catch, and then no exit code is set.
			System.exit(new Compiler().compile(argv) ? 0 : 1);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	* Starts the compiler.
	*/
	public boolean start(Writer err_stream, boolean mss)
		throws IOException, MinervaSystemError {

		if (!minerva.isDefined("compile", 1)) {
			minerva.load("system_compiler");
		}

		// Runs before the mss check, so the engine is fully set up even when the license check
		// fails.
		minerva.execute("system__banner", new MinervaAtom("noprompt"));
		minerva.execute("set_error", new MinervaObject(err_stream));

		if (mss) {
			// mss sources need this get_prolog_flag query to succeed before conversion.
			if (!minerva.execute("get_prolog_flag",
						new MinervaAtom(""), new MinervaAtom("mss"))) {
				// no license
				err_stream.write("** mss compiler: no valid license\n");
				err_stream.write("** mss compiler failed.\n");
				err_stream.flush();
				return false;
			}

			if (!minerva.isDefined("mss_to_min", 1)) {
				minerva.load("mss_compiler");
			}
			if (!minerva.execute("mss_to_min",
						MinervaList.create(minerva.getUserArguments()))) {
				err_stream.write("** mss compiler failed.\n");
				return false;
			}
		}

		return minerva.execute("compile",
				MinervaList.create(minerva.getUserArguments()));
	}

	public void addInterface(MrvaSysBip b) throws MinervaSystemError {
		minerva.addInterface(b);
	}

	/**
	* Initializes the compiler.
	*/
	public void init(String argv[]) throws IOException, MinervaSystemError {
		minerva = new Minerva(argv);
	}

	/**
	* Creates a writer to the given output stream.
	*
	* Determines the encoding from arguments (if any).
	*/
	private Writer createWriter(OutputStream stream, String[] args)
		throws IOException {

		// Search for an encoding argument.
		String _encoding = null;
		// The bound stops before the last argument, so a trailing -encoding has no value and is
		// ignored; the first occurrence wins.
		for (int i = 0; i < args.length - 1; ++i) {
			if (args[i].equals("-encoding")) {
				_encoding = args[i + 1];
				break;
			}
		}
		if (_encoding == null) {
			return new OutputStreamWriter(stream);
		} else {
			// An unknown encoding name throws UnsupportedEncodingException, an IOException.
			return new OutputStreamWriter(stream, _encoding);
		}
	}

	/**
	* Assemble and load the resulting code.
	*/
	private boolean assembleAndLoad(Writer err_stream, String filename) {
		// Reads filename.ass and writes filename.mbc, then returns whether compile_dynamic_data on
		// the .mbc succeeds.
		Assembler a = new Assembler();
		try {
			a.assemble(filename + ".ass", filename + ".mbc");
			return minerva.execute("compile_dynamic_data",
				new MinervaAtom(filename + ".mbc"));
		} catch (Exception e) {
			try {
				err_stream.write("** assemble: ");
				err_stream.write(e.toString());
				err_stream.write('\n');
			} catch (IOException io_e) {
			}
			return false;
		}
	}
}
