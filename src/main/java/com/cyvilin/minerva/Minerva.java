package com.cyvilin.minerva;

import java.applet.Applet;
import java.io.IOException;

/** The interface between a Java application and the Prolog engine.
 * <p>The command line arguments are split into system arguments (the options
 * understood by this class) and user arguments (everything after them, or
 * after <tt>--</tt>).</p>
 * <p>The applet is null if the engine is constructed without one. It can be set
 * later with the method <tt>setApplet(Applet)</tt>.</p>
 */
public class Minerva 
{
  private MinervaEngine engine = null;
  private String[] userArguments = null;
  private String[] systemArguments = null;
  private String encoding = null;
  private boolean classicSyntax = false;
  private boolean debug = false;
  private boolean daemon = false;

  /** Returns the arguments that follow the system options.
    */
  public String[] getUserArguments()
  {
    return userArguments;
  }
  /** Scans the leading options. With <tt>exec</tt> false only the settings needed to
   * construct the engine are collected; with <tt>exec</tt> true the options acting on the
   * engine are carried out.
   * @return the index of the first user argument.
    */
  private int parseOptions(String[] args, boolean exec)  throws IOException, MinervaSystemError
  {
    // Two passes read the same tokens. The first pass (exec false) only records settings the
    // engine constructor needs. The second pass (exec true) carries out the options that act on
    // the engine, in command line order.
    int i = 0;

    while ( i < args.length )
    {
      // An option that needs a value matches only when a value follows. A trailing "-sp" with
      // nothing after it ends the scan and becomes the first user argument.
      if ( args[i].equals("-sp") && i + 1 < args.length )
      {
	if ( exec == true )
	  engine.setLocatorBase(args[i + 1]);
	i += 2;
      }
      else
      {
	if ( args[i].equals("-p") && i + 1 < args.length )
	{
	  if ( exec == true )
	    engine.loadProperties(args[i + 1]);
	  i += 2;
	}
	else
	{
	  if ( args[i].equals("-l") && i + 1 < args.length )
	  {
	    if ( exec == true )
	      load(args[i + 1]);
	    i += 2;
	  }
	  else
	  {
	    if ( args[i].equals("-b") && i + 1 < args.length )
	    {
	      if ( exec == true )
		loadClass(args[i + 1]);
	      i += 2;
	    }
	    else
	    {
	      if ( args[i].equals("-c") && i + 1 < args.length )
	      {
		if ( exec == true )
		  engine.loadArchive(args[i + 1]);
		i += 2;
	      }
	      else
	      {
		if ( args[i].equals("-v") )
		{
		  if ( exec == true )
		    engine.setVerbose(true);
		  i++;
		}	       
		else
		if ( args[i].equals("-daemon") )
		{
		  // Set on both passes. It is applied to the engine only after the second pass.
		  daemon = true;
		  i++;
		}
		else
		if ( args[i].equals("-unicode") )
		{
		 // accepted but ignored
		 i++;
		}
		else
		if ( args[i].equals("-encoding") && i + 1 < args.length )
		{
		  // Read on both passes, but only the first-pass value reaches the engine constructor.
		  encoding = args[i+1];
		  i += 2;
		}
		else
		if ( args[i].equals("-syntax") && i + 1 < args.length )
		{
		  // Only the first pass checks the value. The second pass skips both tokens, so an unknown
		  // value throws before the engine is built.
		  if ( exec == false )
		  {
		    String what = args[i+1];
		    if ( what.equals("strict") )
		      classicSyntax = false;
		    else 
		    if ( what.equals("classic") )
		      classicSyntax = true;
		    else
		      throw new MinervaSystemError("wrong parameter: -strict " + what);
	          }
		  i+=2;
		}
		else
		if ( args[i].equals("-debug") )
		{
		  if ( exec == false )
		    debug = true;
		  i++;
		}
		else
		  break;
	      }
	    }
	  }
	}
      }

    }

    // A single "--" right after the options is consumed. Example: {"-v","--","-v"} returns 2, so
    // the user arguments are {"-v"}.
    if ( i < args.length && args[i].equals("--") )
      i++;

    return i;
  }
  /** Returns the current exit value of this Prolog session, or 1 if there is no engine.
   */
  public synchronized int getExitValue()
  {
    // Answers 1 while no engine is set.
    if ( engine != null )
      return engine.getExitValue();
    return 1;
  }
  /** Executes a predicate with no arguments. The boolean
   * result is true if the execution succeeded, false otherwise.
   * @exception MinervaSystemError If a major internal error occurred.
   */
  public boolean execute(String name) throws MinervaSystemError
  {
    return execute(name, new MinervaTerm[]{});
  }
  /** Executes a predicate with one argument.
   * @exception MinervaSystemError If a major internal error occurred.
   * @see #execute(java.lang.String)
   */
  public boolean execute(String functor, MinervaTerm term) throws MinervaSystemError
  {
    return execute(functor, new MinervaTerm[]{term});
  }
  /** Executes a predicate with two arguments.
   * @see #execute(java.lang.String)
   */
  public boolean execute(String functor, MinervaTerm term1, MinervaTerm term2) throws MinervaSystemError
  {
    return execute(functor, new MinervaTerm[]{term1, term2});
  }
  /** Executes a predicate with three arguments.
   * @see #execute(java.lang.String)
   */
  public boolean execute(String functor, MinervaTerm term1, MinervaTerm term2, MinervaTerm term3) throws MinervaSystemError
  {
    return execute(functor, new MinervaTerm[]{term1, term2, term3});
  }
  /** Constructor of this engine. Simply calls the other constructor with a null applet.
   * @param args The String array of the command line arguments.
   * @see #Minerva(java.applet.Applet, java.lang.String[])
   */
  public Minerva(String[] args) throws IOException, MinervaSystemError
  {
    this(null, args);
  }
  /** Constructor of this engine with applet.
   * @param applet a java applet associated to this Minerva engine.
   * @param args The String array of the command line arguments.
   */
  public Minerva(Applet applet, String[] args) throws IOException, MinervaSystemError
  {
    // The engine must exist before -l, -b, -c, -p, -sp or -v can act, so this pass only collects
    // the settings passed to its constructor.
    int userStart = parseOptions(args, false);
    // Example: {"-v","-l","a.pl","x"} gives userStart 3, system arguments {"-v","-l","a.pl"} and
    // user arguments {"x"}. A consumed "--" counts as a system argument.
    userArguments = new String[args.length - userStart];
    systemArguments = new String[userStart];

    for ( int i = 0; i < userStart; i++ )
      systemArguments[i] = args[i];

    for ( int i = userStart; i < args.length; i++ )
      userArguments[i -userStart] = args[i];

    engine = new MinervaEngine(applet, encoding, classicSyntax, debug, systemArguments, userArguments);

    // Both passes consume the same tokens, so the returned index equals userStart and is not
    // needed.
    parseOptions(args, true);
    if ( daemon )
      engine.setDaemon(true);
  }
  /** Sets the applet associated to the engine after its construction.
   */
  public synchronized void setApplet(Applet applet)
  {
    engine.setApplet(applet);
  }
  /** Executes a predicate with four arguments.
   * @see #execute(java.lang.String)
   */
  public boolean execute(String functor, MinervaTerm term1, MinervaTerm term2, MinervaTerm term3, MinervaTerm term4) throws MinervaSystemError
  {
    return execute(functor, new MinervaTerm[]{term1, term2, term3, term4});
  }
  /** Executes a predicate with any number of arguments. All other
   * <tt>execute</tt> methods end up here. Calls with 99 or more
   * arguments fail.
   * @param functor
   * @param args
   * @return true if the call succeeded, false otherwise.
   * @exception MinervaSystemError If an internal error occurred.
   */
  public synchronized boolean execute(String functor, MinervaTerm[] args) throws MinervaSystemError
  {
    // At most 98 arguments are accepted. Larger calls return false without reaching the engine.
    // The interned arity is one more than the argument count, as in isDefined.
    if ( args.length + 1 < 100 && 
	 engine.callForeign(Procedure.intern(engine.getLiterals(), functor, 1 + args.length), args) )
      return true;
    else
      return false;
  }

  /** Loads a Prolog file. It
   * is a shortcut for {@linkplain #execute(java.lang.String, com.cyvilin.minerva.MinervaTerm) execute("load", file)}.
   * @param file the name of the file to load.
   */
  public void load(String file) throws IOException, MinervaSystemError
  {
    // Only a MinervaSystemError reaches the caller; the success flag of the call is not returned.
    execute("load",new MinervaAtom(file));
  }
  /** Cleans up the literals held by the engine.
   */
  public synchronized void cleanupLiterals()
  {
    engine.reset();
  }
  /** Tells whether this engine runs in daemon mode.
   */
  public synchronized boolean is_daemon()
  {
    if ( (engine != null) && engine.is_daemon() )
      return true;
    else
      return false;
  }
  /** Adds a user submitted interface to the engine's builtin system.
   * @param extension
   * @see MrvaSysBip
   */
  public synchronized void addInterface(MrvaSysBip extension) throws MinervaSystemError
  {
    engine.addInterface(extension);
  }

  public String[] getSystemArguments()
  {
    return systemArguments;
  }

  /** Tells whether a functor/arity pair is defined or not.
   * @param functor The name of the functor.
   * @param arity The arity
   * @return <tt>true</tt> if this signature functor/arity is defined, <tt>false</tt> otherwise.
   */
  public synchronized boolean isDefined(String functor, int arity)
  {
    // Uses the same arity plus one as execute, so isDefined(f, n) names the procedure execute
    // would call with n arguments.
    return Procedure.intern(engine.getLiterals(), functor, 1 + arity).hasKind();
  }
  /** Extends this engine's builtins through the interface that is implemented by the
   * java class whose fully qualified name is passed as parameter. This method calls
   * internally the method <tt>addInterface</tt>.
   * @param fullClassName The package qualified name of the <b>class</b> to add.
   * @exception MinervaSystemError is thrown if some error occurred with the details in the error string.
   * @see #addInterface(com.cyvilin.minerva.MrvaSysBip)
   */
  public void loadClass(String fullClassName) throws MinervaSystemError
  {
    try
    {
      // The class needs a public no-argument constructor. Any failure here, including a class that
      // is not an MrvaSysBip, becomes a MinervaSystemError holding the exception's toString.
      Class c = Class.forName(fullClassName);
      MrvaSysBip bip = (MrvaSysBip)c.newInstance();
      addInterface(bip);
    }
    catch (MinervaSystemError mse)
    {
      // Errors from addInterface are rethrown as they are, not wrapped again.
      throw mse;
    }
    catch (Exception e)
    {
      throw new MinervaSystemError(e.toString());
    }
  }
}
