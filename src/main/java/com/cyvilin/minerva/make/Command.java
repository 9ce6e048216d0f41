/*
 * Runs one make-style command line. execute first tries the built-ins del, copy, move, mkdir, echo
 * and cat. When execute_builtin returns -1 for an empty or unknown command, execute starts an
 * external process instead. ExecPipe threads connect the process's stdin, stdout and stderr to the
 * input file, the output file or the console. execute waits for the process and both output pipes
 * before it closes the files. A non-empty working directory sends the launch through an ExecProxy
 * that is chosen once per Command from the JVM vendor URL.
 */
package com.cyvilin.minerva.make;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Command
{
	/**
	 * Holds a copy of the command line, and args[0] names the command.
	 */
	private String[]	args;
	private String		inputfile;
	private String		outputfile;
	private String		pwd;
	private boolean		append;
	/**
	 * Stays null until the first launch that has a working directory.
	 */
	private ExecProxy	complex_exec = null;
	/**
	 * A 1024-byte buffer that every stream copy of this Command shares, allocated on first use.
	 */
	private byte		filebuf[] = null;

	/**
	 * A directory is copied by creating the target and recursing into each entry. The mkdir result
	 * is ignored, so an existing target directory is reused. A plain file is streamed, and the
	 * output is closed even when the copy fails.
	 */
	private void copy_file(String oldpath, String newpath) throws IOException
	{
		File	oldfile = new File(oldpath);
		if (oldfile.isDirectory())
		{
			new File(newpath).mkdir();
			String	files[] = oldfile.list();
			for (int i=0; i<files.length; i++)
			{
				copy_file(oldpath + "/" + files[i], newpath + "/" + files[i]);
			}
		}
		else
		{
			FileOutputStream	fos = new FileOutputStream(newpath);
			try
			{
				copy_file(fos, oldpath);
			}
			finally
			{
				fos.close();
			}
		}
	}

	/**
	 * With three or more arguments and a directory as the last one, each middle argument is copied
	 * into it. An argument that starts with '*' selects entries of the current directory by
	 * suffix, so 'copy *.txt out' copies every name ending in '.txt'. With exactly three arguments
	 * and a target that is not a directory, args[1] is copied to args[2].
	 */
	private int copy_file() throws IOException
	{
		expand_filenames();
		int	size = args.length;
		if (size >= 3)
			if (getFile(args[size-1]).isDirectory())
			{
				for (int i=1; i<size-1; i++)
				{
					String arg = args[i];
					if ((arg.length() > 0) && (arg.charAt(0) == '*'))
					{
						File		dir = new File(".");
						String[]	list = dir.list(
											new PatternSelector(arg));
						int		i1;
						for (i1 = 0; i1 < list.length; i1++)
						{
							copy_file(
								list[i1], 
								args[size - 1] + "/" + list[i1]);
						}
					}
					else
					{
						// getFile supplies only the base name, so 'copy src/a.txt out' writes
						// 'out/a.txt'.
						File	file = getFile(args[i]);
						copy_file(
							args[i], 
							args[size - 1] + "/" + file.getName());
					}
				}
			}
			else if (size == 3)
			{
				copy_file(args[1], args[2]);
			}
			else
				throw new IOException("last argument of copy must be a directory");
		else
			throw new IOException("illegal parameter count for copy command");
		return 0;
	}

	private int move_file() throws IOException
	{
		expand_filenames();
		int	size = args.length;
		if (size == 3)
		{
			File	oldfile = getFile(args[1]);
			File	newfile = getFile(args[2]);
			// renameTo reports failure only by returning false, so the failure is turned into an
			// IOException here.
			if (! oldfile.renameTo(newfile))
				throw new IOException("could not rename the file");
		}
		else
			throw new IOException("illegal parameter count for move command");
		return 0;
	}

	//	execute the command

	public int execute() throws Exception
	{
		Process			process = null;
		InputStream		inputfile_strm = null;
		OutputStream		outputfile_strm = null;
		ExecPipe			outputthr = null;
		ExecPipe			errorthr = null;
		
		//	handle builtin commands: del, copy, move, mkdir, echo, cat
		
		int			exitValue;
		
		// -1 means the command was not a built-in.
		exitValue = execute_builtin();
		if (exitValue < 0)
		{
			//	handle external system commands
			
			process = execute_process();
			
			//	Connect the streams of the process to the input file,
			//	the output file or the console through ExecPipe threads.
			
			OutputStream	pos = process.getOutputStream();
			// Without an input file, stdin is closed at once, so a process that reads stdin sees
			// end of input and does not block.
			if ((inputfile == null) || (inputfile.equals("")))
			{
				if (pos != null)
					pos.close();
			}
			else
			{
				if (pos == null)
					throw new IOException("stdin of process not available");
				inputfile_strm = new FileInputStream(inputfile);
				// This thread is not joined, and it closes pos itself once it reaches the end of
				// the file.
				new ExecPipe("input", inputfile_strm, pos);
			}
			InputStream	pis = process.getInputStream();
			if ((outputfile == null) || (outputfile.equals("")))
			{
				if (pis != null)
					outputthr = new ExecPipe("output", pis, System.out);
			}
			else
			{
				if (pis == null)
					throw new IOException("stdout of process not available");
				// append picks between adding to the output file and truncating it.
				outputfile_strm = new FileOutputStream(outputfile, append);
				outputthr = new ExecPipe("output", pis, outputfile_strm);
			}
			InputStream	eis = process.getErrorStream();
			if (eis != null)
			{
				errorthr = new ExecPipe("error", eis, System.err);
			}
			// The output threads are joined after waitFor so that all of the process's output is
			// copied before the files are closed and the exit value is returned.
			exitValue = process.waitFor();
			if (outputthr != null)
				outputthr.join();
			if (errorthr != null)
				errorthr.join();
			if (inputfile_strm != null)
				inputfile_strm.close();
			if (outputfile_strm != null)
				outputfile_strm.close();
		}
		return exitValue;
	}

	private ExecProxy init_complex_exec() throws Exception
	{
		String	vendor_url = System.getProperty("java.vendor.url");
		// The MS proxy is used only when '.microsoft.' appears after position 0 of
		// java.vendor.url.
		if (vendor_url.indexOf(".microsoft.") > 0)
			return new MSExecProxy();
		else
			return new SunExecProxy();
	}
	
	/**
	 * pwd, inputfile and outputfile may be null or empty, and either one means none.
	 */
	public Command(String[] cmdline, String pwd, String inputfile, 
			String outputfile, boolean append)
	{
		// The array is copied element by element, so later changes to the caller's array do not
		// reach this command.
		this.args = new String[cmdline.length];
		for (int i = 0; i < cmdline.length; i++)
		{
			this.args[i] = cmdline[i];
		}
		this.pwd = pwd;
		this.inputfile = inputfile;
		this.outputfile = outputfile;
		this.append = append;
	}

	private int execute_builtin() throws IOException
	{
		int		exitValue;

		if (args.length == 0)
		{	
			exitValue = -1;
		}
		else
		{
			String		cmd;
			cmd = args[0];
			// Names are matched with equals, so 'DEL' is not a built-in and runs as an external
			// command.
			if (cmd.equals("del"))
			{
				exitValue = delete_file();
			}
			else if (cmd.equals("copy"))
			{
				exitValue = copy_file();
			}
			else if (cmd.equals("move"))
			{
				exitValue = move_file();
			}
			else if (cmd.equals("mkdir"))
			{
				exitValue = make_dir();
			}
			else if (cmd.equals("echo"))
			{
				exitValue = echo();
			}
			else if (cmd.equals("cat"))
			{
				exitValue = cat_file();
			}
			else
			{
				exitValue = -1;
			}
		}
		return exitValue;	
	}

	private Process execute_process() throws Exception
	{
		Process	process;
		Runtime	runtime = Runtime.getRuntime();

		// Without a working directory, Runtime.exec runs the command in the JVM's own current
		// directory.
		if ((pwd == null) || (pwd.equals("")))
		{
			process = runtime.exec(args);
		}
		else
		{
			if (complex_exec == null)
			{
				try
				{
					// Load and setup failures are both rethrown as IOException, so callers handle
					// one exception type.
					complex_exec = init_complex_exec();
				}
				catch (ClassNotFoundException e)
				{
					throw new IOException("could not load command-execute-proxy");
				}
				catch (Exception e)
				{
					throw new IOException("could not initialize command-execute-proxy");
				}
			}
			process = complex_exec.execute_process(pwd, args);
		}
		return process;
	}

	/**
	 * Files are concatenated in argument order. With an output file but no arguments, the file is
	 * still created or truncated.
	 */
	private int cat_file() throws IOException
	{
		expand_filenames();
		if ((outputfile != null) && (! outputfile.equals("")))
		{
			//	cat to outputfile

			FileOutputStream	fos = new FileOutputStream(outputfile, 
					append);
			for (int i = 1; i < args.length; i++)
			{
				copy_file(fos, args[i]);
			}
			fos.flush();
			fos.close();
		}
		else
		{
			//	cat to System.out
			
			for (int i = 1; i < args.length; i++)
			{
				copy_file(System.out, args[i]);
			}
		}
		return 0;
	}

	private int make_dir() throws IOException
	{
		for (int i = 1; i < args.length; i++)
		{
			File	newdir = getFile(args[i]);
			// mkdirs also returns false when the directory already exists, so an existing
			// directory raises the IOException.
			if (! newdir.mkdirs())
				throw new IOException("could not create the directory "
						+ args[i]);
		}
		return 0;
	}

	/**
	 * Contents are deleted before the directory because File.delete fails on a non-empty
	 * directory. The delete results are ignored.
	 */
	private void delete_file(String path)
	{
		File	file = getFile(path);
		if (file.isDirectory())
		{
			String[] files = file.list();
			for (int j = 0; j < files.length; j++)
			{
				delete_file(path + "/" + files[j]);
			}
		}
		file.delete();
	}

	/**
	 * Always returns 0, including when a file could not be deleted or did not exist.
	 */
	private int delete_file()
	{
		expand_filenames();
		for (int i = 1; i < args.length; i++)
		{
			String	arg = args[i];
			if ((arg.length() > 0) && (arg.charAt(0) == '*'))
			{
				File		dir = getFile(".");
				String[]	list = dir.list(new PatternSelector(arg));
				int		i1;
				for (i1 = 0; i1 < list.length; i1++)
				{
					delete_file(list[i1]);
				}
			}
			else
			{
				delete_file(args[i]);
			}
		}
		return 0;
	}

	private int echo() throws IOException
	{
		// Each argument is followed by a space, so 'echo a b' prints 'a b ' and then a newline.
		for (int i = 1; i < args.length; i++)
		{
			System.out.print(args[i]);
			System.out.print(" ");
		}
		System.out.println();
		return 0;
	}

	//	hook for filename expansion; currently does nothing

	private void expand_filenames()
	{
	}

	//	get file object while handling slashes and backslashes
	
	private File getFile(String filename)
	{
		// On a platform whose separator is a backslash, each '/' becomes '\', so 'out/lib' turns
		// into 'out\lib'.
		if (File.separatorChar == '\\')
		{
			//	we are running under WIN32
			//	change / to \
			char[]	pathname = new char[filename.length()];
			for (int i = 0; i < filename.length(); i++)
			{
				char	ch = filename.charAt(i);
				if (ch == '/')
				{
					pathname[i] = '\\';
				}
				else
				{
					pathname[i] = ch;
				}
			}
			filename = new String(pathname);
		}
		return new File(filename);
	}

	/**
	 * fos is left open so that cat can append several files to one stream. The loop stops when
	 * read returns -1 at end of file.
	 */
	private void copy_file(OutputStream fos, String path) throws IOException
	{
		InputStream	fis = new FileInputStream(path);
		if (filebuf == null)
			filebuf = new byte[1024];
		int		readcount;
		while ((readcount = fis.read(filebuf)) > 0)
		{
			fos.write(filebuf, 0, readcount);
		}	
		fis.close();
	}
}
