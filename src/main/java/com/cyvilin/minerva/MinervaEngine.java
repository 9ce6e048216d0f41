/*
 * Runs compiled logic-program byte code. callForeign is the interpreter loop: it keeps argument
 * registers in the low 256 cells of the shared stack array, heap cells above them, and a separate
 * choice-point stack, trail and unify stack. Calls use continuation passing, so the last register
 * of every call holds the goal term to run next, and success means jumping into that term.
 * Built-ins from bipDescriptors and from modules added with addInterface are reached through
 * opcodes 44 and 90; each one loads the next goal's arguments into the registers and returns a
 * Literal whose code address the loop jumps to. Calls to procedures without code load the package
 * named for them in the system index, and bindings of constrained variables queue handler goals
 * that run before the next call. Licence properties read from an archive or property file are
 * checked before execution starts.
 */
package com.cyvilin.minerva;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Methods that touch registers or heap share one cell encoding. A nonnegative value is a reference
 * to a cell, and a cell holding its own index is an unbound variable. Negative values are tagged:
 * low two bits 0 for a functor header, 1 for a number literal, 2 for a small integer, 3 for an
 * atom or foreign object (see decodeTerm). callForeign and actionPerformed are both synchronized
 * on the engine.
 */
final class MinervaEngine extends AbstractMachine implements ActionListener
{
    /**
     * Addresses of cells bound while at or below the heap mark of the newest choice point.
     * Backtracking pops entries down to the choice point's saved trail index and resets each cell
     * to its own index, which unbinds it. growTrail enlarges this array by 10000 entries.
     */
    private int[] trail = new int[20000];
    /**
     * Choice points. A four-word header at index c holds the previous header index, the heap top,
     * the trail index and the retry code address. The argument registers saved when it was pushed
     * sit from the previous header plus 4 up to c - 1. growChoiceStack enlarges the array by 10000
     * words.
     */
    private int[] choiceStack = new int[20000];
    /**
     * Work stack for the general unification in callForeign. Each entry is a triple: the saved
     * offset, then the one-past-last argument address of each of the two structures. Nested
     * arguments are therefore walked without Java recursion; growUnifyStack adds 5000 words.
     */
    private int[] unifyStack = new int[1000];

    /**
     * Trail write index used only by unifyTerms and notUnifiable; the interpreter loop keeps its
     * own trail pointer and hands it in as the starting value.
     */
    private int trailTop = 0;

    /**
     * Created lazily by getLocator with an empty base; setLocatorBase replaces it.
     */
    private PathResolver locator = null;

    /**
     * When set, archives, packages and resources resolve against the applet's document base,
     * pathSeparator returns ':' and host names for the licence check come from that base.
     */
    private Applet applet = null;

    private Reader input;

    private Writer output;

    /**
     * Autoflushing writer on System.err that receives warnings, verbose load and resize messages,
     * gc statistics and debug printouts.
     */
    private PrintWriter logWriter;

    /**
     * Read at procedure-entry hooks (opcodes 84-87). At 1 the next entry calls system__debugger;
     * at 3 a breakpointed entry calls system__breakpoint. Levels 2 and 4 drop to 1 and 3 on the
     * next entry, so the hook fires one entry later. Any nonzero level wraps the continuation in
     * system__parent. Errors turned into throw/2 reset it to 0.
     */
    private int debugLevel = 0;

    /**
     * Stored by setTraceLevel and by set_prolog_flag(trace, N); nothing in this class reads it
     * back.
     */
    private int traceLevel = 0;

    /**
     * Reaction to an undefined procedure in handleUnknownGoal: 0 throws an existence error, 1
     * prints a warning and fails, 2 fails silently; set through the "unknown" flag.
     */
    private int unknownAction = 0;

    private boolean verbose = false;

    /**
     * Exposed through is_daemon and readable and writable as the "daemon" flag.
     */
    private boolean daemon = false;

    /**
     * Licence state used when checkLicense runs without a module. It holds whichever value
     * storeState last recorded; callForeign masks it with 0x3cc5 and compares the result with 9344
     * before running.
     */
    private int mode = 0;

    /* license state per module */
    private Hashtable stateMarks = null;

    /**
     * Zip archive opened by loadArchive. It is searched first for package files and passed to the
     * locator for resources; it is null until an archive is loaded.
     */
    private ZipResourceLoader archive = null;

    /**
     * Set by actionPerformed, which also wakes threads waiting on this engine's monitor.
     */
    private boolean eventFired = false;

    /**
     * Result reported to the embedding program. callForeign sets it to 1 while starting, to 0 once
     * running, to the halt/1 argument on halt, and to 0 or 1 from the result of opcode 42.
     */
    private int exitValue = 0;

    /**
     * Filled from the archive's "properties" entry or from loadProperties. It supplies
     * "package.<name>" load paths, translateName lookups and the licence entries.
     */
    private Properties properties = new Properties();

    /**
     * Returned as a list of atoms by user_parameter/1 (built-in 36).
     */
    private String[] mainOptions = null;
    /**
     * Returned as a list of atoms by system_parameter/1 (built-in 37).
     */
    private String[] programArgs = null;

    /**
     * Filled in by checkLicense from the applet's document base or the local host; stays "unknown"
     * until a check runs.
     */
    String hostName = "unknown";

    /**
     * Copied from the licence properties by checkLicense, as is licenseKey below.
     */
    String expiryDate = "unknown";

    String licenseKey = "unknown";

    /**
     * Mode for double-quoted text; set_prolog_flag only accepts chars, codes or atom.
     */
    private String doubleQuotes = "chars";

    /**
     * cutAtom lets callGoal recognise a called '!' and append the cut choice point as its
     * argument.
     */
    private Literal haltPredicate, cutAtom, parentPredicate;

    /**
     * Called from the entry hooks with the goal term in register 0 and the continuation in
     * register 1.
     */
    private Literal debuggerPredicate, breakpointPredicate;

    /**
     * Goals built by linkFrame to run constraint handlers: co_check for a constrained variable
     * that became bound, co_merge for one still unbound.
     */
    private Literal coCheckPredicate, coMergePredicate;

    /**
     * Interned and retained by the constructor; no other method here reads it.
     */
    private Symbol eventAtom;

    /**
     * Functor header words, each ~order << 2, ready to store in heap cells. parentFunctor heads
     * system__parent wrappers, constraintMarker is placed just before a constrained variable's
     * cell, and callFunctor2 and catchFunctor head the continuations callForeign builds.
     */
    private int parentFunctor, constraintMarker, callFunctor2, catchFunctor;

    /**
     * Package names that are loaded or being loaded, each mapped to itself. loadPackage marks a
     * name before reading it, so a recursive request does not load it twice.
     */
    private Hashtable loadedPackages = new Hashtable();

    /**
     * Interface modules, indexed by the number addInterface gave each one. Opcode 90 picks an
     * entry with bits 7-14 of the instruction; the table doubles when full.
     */
    private MrvaSysBip[] bipTable = new MrvaSysBip[15];

    private int bipCount = 0;

    /**
     * Head of the chain of constrained variables whose bindings still have to run their handlers.
     * Each link is the index of a constraint-marker cell, and the chain is followed through marker
     * + 2. A negative value, nilCode when empty, ends it.
     */
    private int pendingFrame;

    /**
     * Core built-ins. Each array index is the case number opcode 44 switches on, and each arity
     * excludes the continuation, which registerBips adds when interning the procedure.
     */
    static MrvaBipDescr[] bipDescriptors = new MrvaBipDescr[]{
            /* 0*/ new MrvaBipDescr("arg", 3),
            /* 1*/ new MrvaBipDescr("call", 1),
            /* 2*/ new MrvaBipDescr("system__call", 2),
            /* 3*/ new MrvaBipDescr("functor", 3),
            /* 4*/ new MrvaBipDescr("=..", 2),
            /* 5*/ new MrvaBipDescr("copy_term", 2),
            /* 6*/ new MrvaBipDescr("expand_array", 2),
            /* 7*/ new MrvaBipDescr("halt", 1),
            /* 8*/ new MrvaBipDescr("load", 1),
            /* 9*/ new MrvaBipDescr("system__gc", 0),
            /* 10*/ new MrvaBipDescr("set_prolog_flag", 2),
            /* 11*/ new MrvaBipDescr("get_prolog_flag", 2),
            /* 12*/ new MrvaBipDescr("system__set_breakpoint", 3),
            /* 13*/ new MrvaBipDescr("co_add", 2),
            /* 14*/ new MrvaBipDescr("co_get", 2),
            /* 15*/ new MrvaBipDescr("var", 1),
            /* 16*/ new MrvaBipDescr("nonvar", 1),
            /* 17*/ new MrvaBipDescr("atom", 1),
            /* 18*/ new MrvaBipDescr("atomic", 1),
            /* 19*/ new MrvaBipDescr("number", 1),
            /* 20*/ new MrvaBipDescr("compound", 1),
            /* 21*/ new MrvaBipDescr("float", 1),
            /* 22*/ new MrvaBipDescr("integer", 1),
            /* 23*/ new MrvaBipDescr("==", 2),
            /* 24*/ new MrvaBipDescr("\\==", 2),
            /* 25*/ new MrvaBipDescr("@<", 2),
            /* 26*/ new MrvaBipDescr("@>", 2),
            /* 27*/ new MrvaBipDescr("@=<", 2),
            /* 28*/ new MrvaBipDescr("@>=", 2),
            /* 29*/ new MrvaBipDescr("system__getchoice", 1),
            /* 30*/ new MrvaBipDescr("system__setchoice", 1),
            /* 31*/ new MrvaBipDescr("\\=", 2),
            /* 32*/ new MrvaBipDescr("system__debug", 2),
            /* 33*/ new MrvaBipDescr("system__parent", 1),
            /* 34*/ new MrvaBipDescr("system__set_flag", 2),
            /* 35*/ new MrvaBipDescr("system__get_flag", 2),
            /* 36*/ new MrvaBipDescr("user_parameter", 1),
            /* 37*/ new MrvaBipDescr("system_parameter", 1),
            /* 38*/ new MrvaBipDescr("unload", 1)
    };

    /**
     * Opens the archive as a local path when there is no applet, otherwise relative to the
     * applet's document base. It then reads the optional "properties" and "system.index" entries.
     * An IOException while reading those entries is dropped, leaving whatever was loaded up to
     * that point.
     */
    void loadArchive(String archivePath)
            throws IOException, MinervaSystemError {
        if (this.applet == null) {
            this.archive = new ZipResourceLoader(archivePath);
        } else {
            URL documentBase = this.applet.getDocumentBase();
            this.archive = new ZipResourceLoader(getLocator().openFromLocation(documentBase, archivePath));
        }

        try {
            InputStream in = this.archive.openEntry("properties");
            if (in != null) {
                this.properties.load(in);
                in.close();
                // Runs the module-less licence check as soon as the properties exist, so mode
                // reflects them before callForeign inspects it.
                checkLicense(null, 1397, 557);
            }

            InputStream index = this.archive.openEntry("system.index");
            if (index != null) {
                DataInputStream din = new DataInputStream(index);

                // Labels every still-undefined procedure listed in the index with its package
                // name, so a later call can load that package on demand.
                readIndex(din);
                din.close();
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Plain lookup in the loaded properties; returns null for a name that is absent.
     */
    String translateName(String name) {
        return this.properties.getProperty(name);
    }

    /**
     * Handles a call of a procedure without code: loads the package that
     * defines it or reacts according to the "unknown" flag.
     */
    private Literal handleUnknownGoal(Procedure actGoal)
            throws MinervaSystemError {
        // The label is the package name recorded by readIndex. A procedure without one falls back
        // to system_stdlib, but only while that library is not yet loaded.
        String packageName = actGoal.getLabel();

        if ((packageName == null)
                && (this.loadedPackages.get("system_stdlib") == null)) {
            packageName = "system_stdlib";
        }

        if (packageName != null) {
            // system__init/1 is cleared before loading, so hasKind afterwards shows whether the
            // package just loaded defined an initialiser of its own.
            Procedure loadPred = Procedure.intern(this, "system__init", 1);

            loadPred.setKind(0, 0);

            ExecutableLoader loader = null;
            try {
                // An IOException leaves loader null; since loadPackage removes the mark on
                // failure, the package is tried again on the next undefined call.
                loader = loadPackage(packageName);
            } catch (IOException e) {
            } catch (MinervaSystemError msex) {
                throw msex;
            }

            // When there is an initialiser or debug information, the call is diverted to
            // system__init_package(Name, Init, DebugInfo) before the original goal runs.
            if ((loadPred.hasKind())
                    || (loader != null)
                            && (loader.getDebugInfo() != null)) {
                // Register 3 is the continuation slot of system__init_package/4. It holds the
                // interrupted call rebuilt as a term, including its own continuation, so it runs
                // once initialisation finishes.
                this.stack[3] = pushLiteral(actGoal);
                this.stack[0] = encodeAtom(packageName);

                if (loadPred.hasKind()) {
                    // The package's initialiser code is moved to a procedure interned under
                    // Symbol.empty(this) and system__init is cleared again, so the next package
                    // can define its own; register 1 names the moved procedure.
                    Procedure savedInit = Procedure.intern(this, Symbol.empty(this),
                            1);

                    savedInit.setKind(loadPred.getAddress(), 1);
                    loadPred.setKind(0, 0);
                    this.stack[1] = encodeAtom((Symbol) savedInit.deref());
                } else {
                    this.stack[1] = encodeAtom("true");
                }

                if ((loader != null) && (loader.getDebugInfo() != null)) {
                    this.stack[2] = encodeGeneric(loader.getDebugInfo());
                } else {
                    this.stack[2] = encodeAtom("null");
                }
                return getFunctor("system__init_package", 4);
            }

            // Without an initialiser, a package that supplied the missing code lets the original
            // goal be retried directly with its registers untouched.
            if (actGoal.hasKind()) {
                return actGoal;
            }
        }

        // Leaves room for the warning output and for the error term the default branch builds on
        // the heap.
        ensureCapacity(this.stackTop + 256);

        // Reached when no package could define the goal. actGoal's arity includes the
        // continuation, so the arity printed or reported is one less.
        switch (this.unknownAction) {
        case 1: // warning
            try {
                this.logWriter.print("** warning: undefined procedure ");
                actGoal.deref().writeTo(this.logWriter, true);
                this.logWriter.print(" / "
                        + (actGoal.getArity() - 1));
                this.logWriter.println();
            } catch (IOException ioex) {
            }
            return failGoal;
        case 2: // fail
            return failGoal;
        default: // error
        {
            // Saved before the registers are reused, because throw/2 needs the original
            // continuation in register 1.
            int cont = this.stack[(actGoal.getArity() - 1)];

            // Builds Name/Arity on the heap, for example foo/2 for a call with three registers
            // (two arguments plus the continuation). stackTop - 2 then addresses its header and
            // becomes the culprit.
            this.stack[(++this.stackTop)] = Procedure.keyOf(this, "/", 2);
            this.stack[(++this.stackTop)] = (~(actGoal.deref().order << 2));
            this.stack[(++this.stackTop)] = IntegerTerm.encode(this,
                    actGoal.getArity() - 1);

            // buildErrorTerm copies the goal's argument registers, so this runs before registers 0
            // and 1 are overwritten.
            this.stack[0] = buildErrorTerm(new MinervaException(
                    "existence_error", "procedure", this.stackTop - 2),
                    (Symbol) actGoal.deref(),
                    actGoal.getArity() - 1);
            this.stack[1] = cont;

            Procedure throwGoal = Procedure.intern(this, "throw", 2);
            // When throw/2 itself is the undefined goal, raising the error would call it again, so
            // the term is printed and the engine stops with a system error.
            if ((!throwGoal.hasKind()) && (actGoal == throwGoal)) {
                this.logWriter.println();
                writeTerm(this.logWriter, derefCell(0), true);
                this.logWriter.println();

                throw new MinervaSystemError("throw_is_undefined");
            }
            // Clearing the debug level keeps the debugger hook from intercepting the throw.
            this.debugLevel = 0;
            return throwGoal;
        }
        }
    }

    /**
     * Copies the first arity registers, including the continuation, above stackTop under actGoal's
     * functor header and returns the header's index. Example: a literal of arity 3 with stackTop
     * 500 writes the header at 501 and registers 0..2 at 502..504, then sets stackTop to 504.
     */
    private int pushLiteral(Literal actGoal) throws MinervaSystemError {
        int stBase = this.stackTop + 1;
        int arity = actGoal.getArity();
        int[] stk = ensureCapacity(stBase + arity);
        stk[stBase] = ~actGoal.order << 2;

        for (int i = 0; i < arity; i++) {
            stk[(stBase + 1 + i)] = stk[i];
        }

        this.stackTop = (stBase + arity);

        return stBase;
    }

    /**
     * Descriptor arities exclude the continuation, while interning uses the arity stored in the
     * descriptor directly.
     */
    private int pushBip(MrvaBipDescr bip) throws MinervaSystemError {
        return pushLiteral(Procedure.intern(this, bip.getName(), bip.getArity()));
    }

    /**
     * co_get(Var, Handler): when register 0 is a constrained variable, its handler, stored two
     * cells after the variable, is unified with register 1; anything else fails.
     */
    private Literal getConstraint() throws MinervaException {
        int term = derefCell(0);

        if ((isVar(term)) && (this.stack[(term - 1)] == this.constraintMarker)) {
            this.stack[0] = this.stack[(term + 2)];

            return unify3Goal;
        }

        return failGoal;
    }

    /**
     * copy_term. compactCell writes a copy of register 0 starting at base with references relative
     * to base, and restoreCell undoes the marks made on the original. The loop turns every
     * reference in the copy into an absolute index. Register 0 then addresses the copy and
     * unify3Goal unifies it with register 1, continuing with register 2.
     */
    private Literal renameVariables() throws MinervaException {
        int base = ++this.stackTop;

        compactCell(0, base, base);
        restoreCell(0, base);

        int[] stk = this.stack;

        for (int i = base; i <= this.stackTop; i++) {
            if (stk[i] >= 0) {
                stk[i] += base;
            }
        }

        stk[0] = base;

        return unify3Goal;
    }

    /**
     * Encodes the term above stackTop and returns its first cell. When fewer than 256 words would
     * remain free, the stack is enlarged and encoding restarts, after reset, because the partial
     * result may have been cut off. stackTop ends on the last written cell.
     */
    int encodeTerm(MinervaTerm term) throws MinervaSystemError {
        term.reset();

        int pos;
        int end;
        for (;;) {
            pos = this.stackTop + 1;
            end = term.encode(this, this.stack, pos, pos + 1);

            if (end + 256 <= this.stack.length) {
                break;
            }

            this.stack = ensureCapacity(end + 256);
        }
        this.stackTop = (end - 1);

        return pos;
    }

    /* license check; results are remembered per module */
    private final boolean checkLicense(String module, int fnc, int act) {
        // Results are cached: without a module the answer lives in mode, and with one it lives in
        // stateMarks. A module already recorded returns at once, true only for 9344; with no
        // module the check runs only while mode is 0.
        if (module == null) {
            if (this.mode != 0) {
                return false;
            }
        } else if (this.stateMarks != null) {
            Integer oldMode = (Integer) this.stateMarks.get(module);

            if (oldMode != null) {
                if (oldMode.intValue() != 9344)
                    return false;
                return true;
            }
        }

        // The state is first set to 4984, so any early return below leaves it at that value rather
        // than a success.
        storeState(module, 4984);
        if (this.properties == null)
            return false;

        // Property names are assembled from decodeString results, with ".<module>." inserted for
        // module checks.
        String key = decodeString("wcqblub.");
        if (module != null) {
            key = key + module + ".";
        }

        String expirydate = getLicenseProperty(key, "bphcmaxctl");
        String company = getLicenseProperty(key, "wcqblubb");
        String doc = getLicenseProperty(key, "ytdacl");
        String port = getLicenseProperty(key, "ztuxu");
        String midkey = getLicenseProperty(key, "sbg");

        // These fields are updated before validation, so they show what was read even when the
        // check fails.
        this.expiryDate = expirydate;
        this.licenseKey = company;
        this.hostName = "";
        try {
            if (this.applet != null) {
                this.hostName = this.applet.getDocumentBase().getHost();
                if (this.hostName.equals("")) {
                    this.hostName = InetAddress.getLocalHost().getHostName();
                }
            } else {
                this.hostName = InetAddress.getLocalHost().getHostName();
            }
        } catch (Exception e) {
        }

        // The expiry date, company, site and stored hash are required; the port list is optional.
        if ((expirydate == null) || (company == null) || (doc == null)
                || (midkey == null)) {
            return false;
        }

        int expiry;
        int midval;
        try {
            expiry = Integer.parseInt(expirydate);
            midval = Integer.parseInt(midkey);
        } catch (NumberFormatException exx) {
            return false;
        }

        // With a port list the site string is "<site>#<ports>", so the hash covers both parts.
        String site = doc;
        if (port != null) {
            site = doc + "#" + port;
        }

        // The stored number must equal hashTriple over the hashed expiry date, the hashed site and
        // the hashed company, each string hash being salted with one of the numeric arguments fnc
        // or act.
        if (hashTriple(hashDate(expiry),
                hashString(module, fnc, site),
                hashString(module, act, company)) != midval) {
            return false;
        }

        // Builds today's date as yyyymmdd from Calendar fields YEAR, zero-based MONTH (hence +1)
        // and DAY_OF_MONTH. For example, 7 March 2004 gives 2004*10000 + 3*100 + 7 = 20040307,
        // which is compared with the expiry number.
        Calendar cal = Calendar.getInstance();
        int nowdate = cal.get(1)
                * 10000
                + (cal.get(2) + 1)
                * 100
                + cal.get(5);

        if ((nowdate < 19971230) || (nowdate > expiry)) {
            return false;
        }

        // An empty site with no port list records 9602 and fails; callForeign turns that state
        // into 9344 after showing the licence splash.
        if (doc.equals("") && (port == null)) {
            storeState(module, 9602);

            return false;
        }

        // Under an applet the document base host must end with the site text, compared without
        // case; a base without a host is accepted.
        if (this.applet != null) {
            URL codebase = this.applet.getDocumentBase();

            if ((codebase == null) || (codebase.getHost().equals(""))) {
                storeState(module, 9344);
                return true;
            }
            String host = codebase.getHost();

            if (!host.regionMatches(true, host.length() - doc.length(), doc,
                    0, doc.length())) {
                return false;
            }

            if (port == null) {
                storeState(module, 9344);
                return true;
            }

            // The port list is split on ':' and each piece is compared with the host until one
            // matches; the do-while runs once more for the text after the last colon.
            int startPos = 0;
            int stopPos;

            do {
                stopPos = port.indexOf(':', startPos);

                String address;

                if (stopPos < 0) {
                    address = port.substring(startPos);
                } else {
                    address = port.substring(startPos, stopPos);
                }
                startPos = stopPos + 1;
                if (hostMatches(address, host)) {
                    storeState(module, 9344);
                    return true;
                }
            } while (stopPos >= 0);

            return false;
        }

        // As an application, a host name containing a dot must end with the site; the pieces of
        // the port list are then compared with the local address by addressMatches.
        try {
            InetAddress hostAddress = InetAddress.getLocalHost();
            String host = hostAddress.getHostName();

            if ((host != null) && (host.indexOf('.') > 0)
                    && (!host.regionMatches(true, host.length() - doc.length(),
                            doc, 0, doc.length()))) {
                return false;
            }

            int startPos = 0;
            int stopPos;

            do {
                stopPos = port.indexOf(':', startPos);

                String address;

                if (stopPos < 0) {
                    address = port.substring(startPos);
                } else {
                    address = port.substring(startPos, stopPos);
                }
                startPos = stopPos + 1;
                if (addressMatches(hostAddress, address)) {
                    storeState(module, 9344);
                    return true;
                }
            } while (stopPos >= 0);

            return false;
        } catch (Exception err) {
            storeState(module, 9344);
            return true;
        }
    }

    /**
     * Resets every argument, then chains each one's extend, starting from an empty list atom. A
     * chain that is never extended gives null. Each argument is encoded into the register with its
     * own index and the chain, if any, into register args.length; the whole encoding restarts with
     * a larger stack until 256 words stay free.
     */
    private MinervaTerm buildTermList(MinervaTerm[] args)
            throws MinervaSystemError {
        MinervaTerm list = new MinervaAtom("[]");
        MinervaTerm listEnd = list;

        for (int i = 0; i < args.length; i++) {
            args[i].reset();
        }
        for (int i = 0; i < args.length; i++) {
            listEnd = args[i].extend(listEnd);
        }
        if (listEnd == list) {
            listEnd = null;
        }
        for (;;) {
            int stackPtr = this.stackTop + 1;

            for (int index = 0; index < args.length; index++) {
                args[index].reset();
            }
            for (int index = 0; index < args.length; index++) {
                stackPtr = args[index].encode(this, this.stack, index, stackPtr);
            }
            if (listEnd != null) {
                stackPtr = listEnd.encode(this, this.stack, args.length, stackPtr);
            }
            if (stackPtr + 256 <= this.stack.length) {
                this.stackTop = (stackPtr - 1);

                return listEnd;
            }
            this.stack = ensureCapacity(stackPtr + 256);
        }
    }

    /**
     * Mask syntax is "*mask-address". With a '-' after the first character, the dotted bytes
     * between the leading '*' and the '-' form the mask; otherwise every byte is 0xFF, an exact
     * match.
     */
    private final byte[] parseMask(String address, int limit) {
        int endPos = address.indexOf('-', 0);

        if (endPos > 0) {
            return parseDottedBytes(address, limit, 1, endPos);
        }

        byte[] result = new byte[limit];

        for (int i = 0; i < limit; i++) {
            result[i] = -1;
        }
        return result;
    }

    /**
     * Writes the message to the log writer unconditionally, unlike logMessage, which is gated by
     * verbose.
     */
    void reportFatal(String message) {
        this.logWriter.println(message);
    }

    /**
     * Uses the platform default encoding when none is given; TermScanner.create wraps the reader
     * with a source name and the UTF-8 check flag.
     */
    Reader openReader(InputStream source, String srcId,
            String encoding, boolean checkUtf8) throws IOException {
        return TermScanner.create(encoding == null ? new InputStreamReader(source)
                : new InputStreamReader(source, encoding), srcId, checkUtf8);
    }

    /**
     * Identity test used by == and \==. Values or addresses that are equal match immediately, and
     * negative tags that differ never match. Structures must have the same header word; all
     * arguments but the last are compared recursively, and the last is followed in the loop, so
     * long lists do not deepen the Java stack.
     */
    boolean structurallyEqual(int left, int right) {
        while (left != right) {
            if ((left < 0) || (right < 0) || (this.stack[left] != this.stack[right])) {
                return false;
            }
            Literal goal = getLiteral(left);
            int arity = goal.getArity() - 1;

            for (int index = 0; index < arity; index++) {
                if (!structurallyEqual(getArgRef(index, left),
                        getArgRef(index, right))) {
                    return false;
                }
            }
            left = getArgRef(arity, left);
            right = getArgRef(arity, right);
        }

        return true;
    }

    private final byte[] parseDottedBytes(String address, int limit,
            int startPos, int endPos) {
        byte[] result = new byte[limit];
        int index = 0;
        int value = 0;

        for (int i = startPos; i < endPos; i++) {
            char chr = address.charAt(i);

            if (chr == '.') {
                result[(index++)] = (byte) value;
                value = 0;
            } else {
                value = value * 10 + Character.digit(chr, 10);
            }
        }
        result[index] = (byte) value;

        return result;
    }

    /**
     * Adds the handler of one pending constrained variable to the goal chain and returns the
     * chain's new head. frame is the marker cell: frame + 1 is the variable, frame + 2 its queue
     * link, frame + 3 its handler. outTop is the stack top when processing started, which
     * separates cells from earlier execution from cells made in this pass.
     */
    private int linkFrame(int outTop, int frame, int goal)
            throws MinervaSystemError {
        int ref = frame + 1;
        int cell;

        // Dereferences the variable, stopping at a self-reference (still unbound) or at a tagged
        // value.
        do {
            cell = ref;
            ref = this.stack[ref];
        } while ((ref >= 0) && (ref != cell));

        // Still unbound: the handlers are gathered into the second argument of a co_merge goal
        // attached to the variable.
        if (ref >= 0) {
            int rs = this.stackTop;

            // For a variable older than this pass, a co_merge(NewVar, [], Goal) term is pushed,
            // the variable is bound to NewVar, and NewVar becomes the cell that later handlers
            // attach to. A variable already bound to such a NewVar skips this and only gets its
            // handler added.
            if (ref <= outTop) {
                int[] stk = ensureCapacity(rs + 4);

                stk[(rs + 1)] = ~coMergePredicate.order << 2;
                stk[(rs + 2)] = rs + 2;
                stk[(rs + 3)] = this.nilCode;
                stk[(rs + 4)] = goal;
                stk[ref] = rs + 2;
                ref = rs + 2;
                goal = rs + 1;
                rs += 4;
            }
            int[] stk = ensureCapacity(rs + 3);

            // Conses the handler onto the list held in the cell after the variable, which is the
            // list argument of its co_merge.
            stk[(rs + 1)] = this.listCode;
            stk[(rs + 2)] = stk[(frame + 3)];
            stk[(rs + 3)] = stk[(ref + 1)];
            stk[(ref + 1)] = (rs + 1);

            this.stackTop = rs + 3;
        } else {
            // Bound variable: push co_check(Value, Handler, Goal). A structure is passed by the
            // address of its header cell, because a header word cannot be copied as a value.
            int rs = this.stackTop;
            int[] stk = ensureCapacity(rs + 4);

            stk[(rs + 1)] = ~coCheckPredicate.order << 2;
            stk[(rs + 2)] = (ref < 0) && ((ref & 0x3) == 0) ? cell : ref;
            stk[(rs + 3)] = stk[(frame + 3)];
            stk[(rs + 4)] = goal;
            goal = this.stackTop + 1;

            this.stackTop = rs + 4;
        }

        return goal;
    }

    /**
     * Follows register 0's reference chain and reports true only when it ends at an unbound cell,
     * not at a tagged value.
     */
    private boolean isFirstArgVar() {
        int ref = 0;
        int cell;

        do {
            cell = ref;
            ref = this.stack[ref];
        } while ((ref >= 0) && (ref != cell));

        if (ref < 0)
            return false;

        return true;
    }

    /**
     * Applets always get ':', whatever platform they run on.
     */
    char pathSeparator() {
        if (this.applet != null)
            return ':';

        return File.pathSeparatorChar;
    }

    /**
     * minCapacity is ignored; each call adds a fixed 10000 words. A null from copyArray is
     * reported as choicestack_overflow.
     */
    int[] growChoiceStack(int minCapacity) throws MinervaSystemError {
        int[] enlargedStack = TermMachine.copyArray(this.choiceStack,
                this.choiceStack.length + 10000);

        if (enlargedStack != null) {
            if (this.verbose) {
                this.logWriter.println("resize choice stack: "
                        + enlargedStack.length);
            }
            this.choiceStack = enlargedStack;

            return enlargedStack;
        }
        throw new MinervaSystemError("choicestack_overflow");
    }

    /**
     * Walks the pending chain from the most recently scheduled variable, passing the stack top at
     * entry so linkFrame can tell older cells from those it creates.
     */
    private int processFrames(int goalTerm) throws MinervaSystemError {
        int goal = goalTerm;
        int rs = this.stackTop;

        for (int frame = this.pendingFrame; frame >= 0; frame = this.stack[(frame + 2)]) {
            goal = linkFrame(rs, frame, goal);
        }

        return goal;
    }

    void setTraceLevel(int level) {
        this.traceLevel = level;
    }

    /**
     * Reflection wraps the real error, so its target is reported instead of the wrapper.
     */
    private String describeException(Exception err) {
        if (err instanceof InvocationTargetException) {
            return ((InvocationTargetException) err).getTargetException()
                    .toString();
        }
        return err.toString();
    }

    /**
     * When the second argument starts with '*' and has more characters, the first is resolved and
     * tested with wildcardAddressMatch; a failed lookup returns false.
     */
    private final boolean hostMatches(String address, String hostName) {
        if ((hostName.length() > 1) && (hostName.charAt(0) == '*')) {
            try {
                InetAddress addr = InetAddress.getByName(address);

                return wildcardAddressMatch(addr, hostName);
            } catch (Exception err) {
            }
            return false;
        }

        return address.regionMatches(true, address.length(), hostName, 0,
                address.length());
    }

    /**
     * A leading '*' selects a masked compare. Otherwise every address the name resolves to is
     * tested for equality, and a lookup failure counts as no match.
     */
    private final boolean addressMatches(InetAddress addr, String address) {
        try {
            if ((address.length() > 1) && (address.charAt(0) == '*')) {
                return wildcardAddressMatch(addr, address);
            }
            InetAddress[] allAddresses = InetAddress.getAllByName(address);

            for (int index = 0; index < allAddresses.length; index++) {
                if (allAddresses[index].equals(addr)) {
                    return true;
                }
            }
        } catch (Exception err) {
        }
        return false;
    }

    /**
     * expand_array: register 0 must wrap a Java array, which is re-encoded as a term in register 0
     * and unified with register 1. A non-array raises a type error.
     */
    private Literal unifyObjectArray() throws MinervaException {
        Object wrappedObject = toObject(derefCell(0));

        if ((!wrappedObject.getClass().isArray())
                && (!(wrappedObject instanceof Object[]))) {
            throwTypeError("array_of_object", derefCell(0));

            return failGoal;
        }

        setCell(0, encodeJavaArray(wrappedObject, false));

        return unify3Goal;
    }

    public int getExitValue() {
        return this.exitValue;
    }

    /**
     * Runs the byte code interpreter for the given goal. If parameters are
     * given they are passed as arguments of the goal and bound to the
     * results on success.
     *
     * @param goal
     *            name and arity of the initial goal
     * @param parameters
     *            a list of parameters to the initial goal (if supplied)
     */
    synchronized boolean callForeign(Literal goal, MinervaTerm[] parameters)
            throws MinervaSystemError {
        // Registers 0..255 sit at the bottom of stk, so the heap starts at 256. Arrays are cached
        // in locals for speed and must be reloaded from the fields after any call that can
        // reallocate them: built-ins, package loading, gc and the grow methods.
        int[] stk = this.stack;
        int top = 256;
        int[] code = this.code;
        int[] trail = this.trail;
        int[] chs = this.choiceStack;
        int[] unif = this.unifyStack;
        // 127 selects write mode. A matching get_structure sets 126, read mode, in which the odd
        // opcodes of the unify instructions act as their even variants and consume arguments
        // through u instead of pushing new cells.
        int modeMask = 127;
        int u = 0;
        // Bindings of cells at or below heapMark predate the newest choice point and must be
        // trailed; newer cells vanish on backtracking anyway.
        int heapMark = 256;
        int trptr = 0;
        // Set when a cut is met while constraint handlers are pending, so the cut is delayed until
        // they have run.
        int condCut = 0;
        MinervaTerm paramVars = null;

        // Stays 1 if the licence gate below throws before execution starts.
        this.exitValue = 1;

        checkLicense(null, 1397, 557);
        if (this.verbose) {
            try {
                this.logWriter.print("execute ");
                goal.deref().writeTo(this.logWriter, true);
                this.logWriter.println(" / " + (goal.getArity() - 1));
            } catch (IOException e) {
            }
        }

        int pc = goal.getAddress();

        // A 9602 state from checkLicense is promoted to 9344 after the licence splash is shown.
        if (this.mode == 9602) {
            this.mode = 9344;
            showLicense();
        }

        // No constrained variable is queued at the start.
        this.pendingFrame = nilCode;

        int cutChoice = 1;
        int choiceTop = 1;

        // The bottom choice point sits at index 1, with a heap top of 256, the current trail index
        // and a retry address of 2, which is where failure past every alternative resumes.
        chs[0] = nilCode;

        chs[choiceTop] = -4;
        chs[(choiceTop + 3)] = 2;
        chs[(choiceTop + 2)] = trptr;
        chs[(choiceTop + 1)] = top;
        // The goal's continuation register points at heap cell 256: a term of the predefined
        // procedure whose code address is 1, with nil as its only argument. Running that
        // continuation therefore jumps to address 1.
        stk[(goal.getArity() - 1)] = top;
        stk[top] = callFunctor2;
        top++;
        stk[top] = nilCode;

        if ((this.mode & 0x3cc5) != 9344) {
            showLicense();
        }

        // With parameters, the goal's user arity must equal their count, because they are encoded
        // into registers 0..n-1.
        if (parameters != null) {
            int contReg = goal.getArity() - 1;
            int cont = stk[contReg];
            if (contReg != parameters.length) {
                throw new MinervaSystemError(
                        "illegal minerva execution call");
            }
            this.stackTop = top;
            paramVars = buildTermList(parameters);
            stk = this.stack;
            top = this.stackTop;

            // When the parameters produce a list term, the continuation is wrapped as
            // catchFunctor(List, OldCont). Opcode 42 with result 2 then uses paramVars to copy the
            // found values back into the caller's terms.
            if (paramVars != null) {
                int arg = stk[contReg];
                top++;
                stk[contReg] = top;
                stk[top] = this.catchFunctor;
                top++;
                stk[top] = arg;
                top++;
                stk[top] = cont;
            } else {
                stk[contReg] = cont;
            }
        }

        // Execution refuses to start unless the masked licence state equals 9344.
        if ((this.mode & 0x3cc5) != 9344) {
            throw new MinervaSystemError(decodeString("wcqblub bmmtm"));
        }

        this.exitValue = 0;

        // Instruction words keep the opcode in the low 7 bits. Operands are register numbers in
        // bits 7-14, 15-22 and 23 up, or immediate values and indices into ints taken from bit 7
        // or bit 15 upward. Opcodes mostly come in even/odd pairs that share one case.
        dispatch: while (true) {
            int instr = code[pc++];
            // Code that breaks out of the fail block backtracks. Breaking out of unify runs the
            // general unification of the cells named by left and right. Breaking out of the switch
            // itself diverts the call into pending constraint handlers with frameTerm as the goal.
            fail: {
                int left;
                int right;
                unify: {
                    int frameTerm;
                    switch (instr & modeMask) {
                    // Register move: the register in bits 7-14 is copied to the one in bits 15 and
                    // up.
                    case 0:
                    case 1:
                        stk[instr >> 15] = stk[instr >> 7 & 0xff];
                        continue;
                    // Unifies two registers through the general unification below.
                    case 2:
                    case 3:
                        left = instr >> 15;
                        right = instr >> 7 & 0xff;
                        break unify;
                    // get_constant with a value from ints. An unbound register is bound, trailed
                    // when old, and its handlers queued if it is constrained; a bound register
                    // must hold exactly the constant.
                    case 4:
                    case 5: {
                        int ref = instr >> 7 & 0xff;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        int value = ints[instr >>> 15];
                        if (ref >= 0) {
                            stk[cell] = value;
                            if (cell <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell;
                            }
                            // The cell just before a variable holds constraintMarker when the
                            // variable is constrained.
                            if (stk[ref - 1] == this.constraintMarker) {
                                scheduleConstraint(ref);
                            }
                            continue;
                        }
                        if (ref != value) {
                            break fail;
                        }
                        continue;
                    }
                    // get_structure with a functor from ints. An unbound register gets a new
                    // structure and switches to write mode; a matching header enters read mode
                    // with u at the header, so the following unify instructions step through the
                    // arguments.
                    case 6:
                    case 7: {
                        int ref = instr >> 7 & 0xff;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        int value = ints[instr >>> 15];
                        if (ref >= 0) {
                            if (stk[ref - 1] == this.constraintMarker) {
                                scheduleConstraint(ref);
                            }
                            modeMask = 127;
                            // When the variable is the topmost heap cell, the header is written
                            // into it directly and no separate reference cell is needed.
                            if (cell == top) {
                                stk[top] = value;
                            } else {
                                top++;
                                stk[top] = value;
                                stk[cell] = top;
                            }
                            if (cell <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell;
                            }
                            continue;
                        }
                        if (ref == value) {
                            u = cell;
                            modeMask = 126;
                            continue;
                        }
                        break fail;
                    }
                    // Creates a fresh unbound heap cell and points the register (all bits from 7
                    // up) at it.
                    case 8:
                    case 9:
                        top++;
                        stk[instr >> 7] = top;
                        stk[top] = top;
                        continue;
                    // put_structure: pushes a functor header from ints and points the register at
                    // it; the following write-mode instructions push its arguments.
                    case 10:
                    case 11:
                        top++;
                        stk[top] = ints[instr >>> 15];
                        stk[instr >> 7 & 0xff] = top;
                        modeMask = 127;
                        continue;
                    // put_constant: stores the tagged constant from ints straight into the
                    // register.
                    case 12:
                    case 13:
                        stk[instr >> 7 & 0xff] = ints[instr >>> 15];
                        continue;
                    // Read-mode unify_variable: the next argument cell goes into the register. An
                    // inline structure header is replaced by the header's address, because a
                    // header word is not a value.
                    case 14: {
                        u++;
                        int cell = stk[u];
                        stk[instr >> 7] = cell < 0 && (cell & 3) == 0 ? u : cell;
                        continue;
                    }
                    // Write-mode unify_variable: pushes a fresh variable as the next argument and
                    // lets the register refer to it.
                    case 15:
                        top++;
                        stk[instr >> 7] = top;
                        stk[top] = top;
                        continue;
                    // Read-mode unify_value: the next argument is unified with the register
                    // through the general unification.
                    case 16:
                        u++;
                        left = u;
                        right = instr >> 7;
                        break unify;
                    // Write-mode unify_value: pushes the register's value as the next argument.
                    case 17:
                        top++;
                        stk[top] = stk[instr >> 7];
                        continue;
                    // Read-mode unify_void skips one argument; 19 is its write form, which pushes
                    // a fresh variable.
                    case 18:
                        u++;
                        continue;
                    case 19:
                        top++;
                        stk[top] = top;
                        continue;
                    // Read-mode unify_constant, constant from ints. It binds an unbound argument
                    // (trail and constraint rules as in get_constant) or requires exactly that
                    // constant.
                    case 20: {
                        u++;
                        int ref = u;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        if (ref >= 0) {
                            stk[cell] = ints[instr >>> 7];
                            if (cell <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell;
                            }
                            if (stk[ref - 1] == this.constraintMarker) {
                                scheduleConstraint(ref);
                            }
                            continue;
                        }
                        if (ref != ints[instr >>> 7]) {
                            break fail;
                        }
                        continue;
                    }
                    // Write-mode unify_constant: pushes the constant as the next argument.
                    case 21:
                        top++;
                        stk[top] = ints[instr >>> 7];
                        continue;
                    // Pushes a reference to a cell the given distance ahead, used to link an
                    // argument to a structure laid out later.
                    case 22:
                    case 23:
                        top++;
                        stk[top] = top + (instr >> 7);
                        continue;
                    // Ensures room for the number of heap words named by the operand before
                    // building starts; ensureCapacity may hand back a new array.
                    case 24:
                    case 25:
                        stk = ensureCapacity(top + (instr >> 7));
                        continue;
                    // Calls the goal term held in the register, as when a clause body ends by
                    // running its continuation.
                    case 26:
                    case 27: {
                        int ref = stk[instr >> 7];
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        // With handlers pending, the goal term itself is diverted to run after
                        // them.
                        if (this.pendingFrame >= 0) {
                            this.stackTop = top;
                            frameTerm = cell;
                            break;
                        }
                        // Only a structure can be called here: its procedure's code becomes the
                        // target and its arguments are loaded into registers 0..arity-1. The last
                        // argument is loaded first, using the address of an inline header.
                        if (ref < 0 && (ref & 3) == 0) {
                            goal = literals[~(ref >> 2)];
                            int argc = goal.getArity();
                            pc = goal.getAddress();
                            cell++;
                            argc--;
                            int last = stk[cell + argc];
                            stk[argc] = last < 0 && (last & 3) == 0 ? cell + argc : last;
                            while (--argc >= 0) {
                                stk[argc] = stk[cell + argc];
                            }
                            // A cut inside the called procedure will drop choice points back to
                            // the current one.
                            cutChoice = choiceTop;
                            // Collection happens only at call boundaries, where the live registers
                            // are exactly the callee's arguments.
                            if (top >= stackSize) {
                                trptr = garbageCollect(goal.getArity(), 1024, top, choiceTop, trptr);
                                heapMark = chs[choiceTop + 1];
                                top = this.stackTop;
                                stk = this.stack;
                            }
                            continue;
                        }
                        break fail;
                    }
                    // Direct jump into a procedure's code, patched in by opcode 46.
                    case 28:
                    case 29: {
                        pc += instr >> 7;
                        // Pending handlers force the callee to be rebuilt as a term from its
                        // registers, using the literal recorded in the entry hook at the target,
                        // so the handlers run first.
                        if (this.pendingFrame >= 0) {
                            goal = findCallerLiteral(pc);
                            if (goal != null) {
                                this.stackTop = top;
                                frameTerm = pushLiteral(goal);
                                break;
                            }
                        }
                        cutChoice = choiceTop;
                        if (top >= stackSize) {
                            // The live-register count comes from the callee's hook literal;
                            // without one, 0 is passed and gc keeps pendingFrame in register 255
                            // instead.
                            goal = findCallerLiteral(pc);
                            trptr = garbageCollect(goal != null ? goal.getArity() : 0, 1024, top, choiceTop, trptr);
                            heapMark = chs[choiceTop + 1];
                            top = this.stackTop;
                            stk = this.stack;
                        }
                        continue;
                    }
                    // Explicit failure. A delayed cut is applied first, so backtracking skips the
                    // choice points it would have removed.
                    case 30:
                    case 31:
                        if (condCut != 0) {
                            condCut = 0;
                            choiceTop = cutChoice;
                        }
                        break fail;
                    case 32:
                    case 33: {
                        // push a choice point and save the argument registers
                        int argc = instr >> 7 & 0xff;
                        // New header at choiceTop + 4 + argc. The saved registers occupy the words
                        // between the old header plus 4 and the new one. The retry address is the
                        // next instruction, and execution jumps ahead by bits 15 and up to the
                        // first clause.
                        int newTop = choiceTop + 4 + argc;
                        if (newTop + 4 > chs.length) {
                            chs = growChoiceStack(argc);
                        }
                        chs[newTop] = choiceTop;
                        chs[newTop + 3] = pc;
                        chs[newTop + 2] = trptr;
                        chs[newTop + 1] = top;
                        pc += instr >> 15;
                        heapMark = top;
                        choiceTop += 4;
                        int reg = 0;
                        do {
                            chs[choiceTop++] = stk[reg++];
                        } while (choiceTop < newTop);
                        continue;
                    }
                    // retry: restores the saved registers and records the next instruction as the
                    // new retry address, then jumps by the offset to the clause. The cut point
                    // becomes the choice point below.
                    case 34:
                    case 35: {
                        int src = chs[choiceTop] + 4;
                        chs[choiceTop + 3] = pc;
                        pc += instr >> 7;
                        int reg = 0;
                        do {
                            stk[reg++] = chs[src++];
                        } while (src < choiceTop);
                        cutChoice = chs[choiceTop];
                        continue;
                    }
                    // trust: restores the registers, then pops the choice point, so the last
                    // clause runs without an alternative and its heap mark goes back to the
                    // previous choice point's heap top.
                    case 36:
                    case 37: {
                        int prev = chs[choiceTop];
                        int src = prev + 4;
                        pc += instr >> 7;
                        heapMark = chs[prev + 1];
                        int reg = 0;
                        do {
                            stk[reg++] = chs[src++];
                        } while (src < choiceTop);
                        choiceTop = prev;
                        cutChoice = prev;
                        continue;
                    }
                    // Stores the current cut choice point as a small integer. For example,
                    // cutChoice 13 becomes (~13 << 3) + 2 = -110, and decoding -110 gives back 13.
                    case 38:
                    case 39:
                        stk[instr >> 7] = cutChoice >= 0 ? (~cutChoice << 3) + 2 : (cutChoice << 3) + 6;
                        continue;
                    // cut: drops every choice point above cutChoice, unless constraint handlers
                    // are pending, in which case the cut is delayed through condCut.
                    case 40:
                    case 41:
                        if (this.pendingFrame >= 0) {
                            condCut = 1;
                            continue;
                        }
                        choiceTop = cutChoice;
                        heapMark = chs[choiceTop + 1];
                        continue;
                    // Ends execution with the result in bits 7 and up, after flushing both output
                    // streams.
                    case 42:
                    case 43: {
                        int result = instr >> 7;
                        try {
                            this.output.flush();
                            this.logWriter.flush();
                        } catch (IOException ioex) {
                        }
                        // Result 2 with parameters copies the values found in register 0 back into
                        // the caller's terms via paramVars and succeeds.
                        if (result == 2 && paramVars != null) {
                            this.stackTop = top;
                            MinervaTerm values = termAt(derefCell(0));
                            try {
                                values.append3(paramVars);
                                this.exitValue = 0;
                                return true;
                            } catch (IllegalArgumentException exx) {
                                throw new MinervaSystemError(exx.toString());
                            }
                        }
                        // Result 0 is failure, with exit value 1; any other result is success,
                        // with exit value 0.
                        this.exitValue = result != 0 ? 0 : 1;
                        if (result == 0) {
                            return false;
                        }
                        return true;
                    }
                    // Core built-in. Its index in bits 7-14 selects a bipDescriptors entry, and
                    // bits 15 and up hold the arity including the continuation. Each case leaves
                    // the next goal in goal with its arguments in the registers.
                    case 44:
                    case 45: {
                        this.stackTop = top;
                        int bipIndex = instr >> 7 & 0xff;
                        // With handlers pending, the built-in is not run; its call is rebuilt as a
                        // term to run after them.
                        if (this.pendingFrame >= 0) {
                            frameTerm = pushBip(bipDescriptors[bipIndex]);
                            break;
                        }
                        try {
                            switch (bipIndex) {
                            case 0:
                                goal = argPredicate();
                                break;
                            case 1:
                                goal = callGoal(choiceTop);
                                break;
                            case 2:
                                goal = callPredicate();
                                break;
                            case 3:
                                goal = buildCompound();
                                break;
                            case 4:
                                goal = univ();
                                break;
                            case 5:
                                goal = renameVariables();
                                break;
                            case 6:
                                goal = unifyObjectArray();
                                break;
                            // halt/1 returns false at once, with the exit value taken from
                            // register 0.
                            case 7:
                                try {
                                    this.output.flush();
                                    this.logWriter.flush();
                                } catch (IOException ioex) {
                                }
                                this.exitValue = (int) toLongChecked(derefCell(0));
                                return false;
                            // Loading can extend the code array, so the cached reference is
                            // refreshed.
                            case 8: {
                                goal = initPackage();
                                code = this.code;
                                break;
                            }
                            // Explicit gc keeps only register 0, the continuation of system__gc/0,
                            // as a live register.
                            case 9:
                                trptr = garbageCollect(1, 1024, top, choiceTop, trptr);
                                heapMark = chs[choiceTop + 1];
                                goal = trueGoal;
                                break;
                            case 10:
                                goal = setPrologFlag();
                                break;
                            case 11:
                                goal = getPrologFlag();
                                break;
                            case 12:
                                goal = setBreakpoint();
                                break;
                            case 13:
                                goal = attachConstraint();
                                break;
                            case 14:
                                goal = getConstraint();
                                break;
                            // Type tests share one pattern: the argument is in register 0 and the
                            // continuation in register 1, which on success moves to register 0 for
                            // trueGoal. The bit masks passed to hasTypeBits are 8 for atom, 14 for
                            // atomic, 6 for number, 16 for compound, 2 for float and 4 for
                            // integer.
                            case 15:
                                if (isFirstArgVar()) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 16:
                                if (!isFirstArgVar()) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 17:
                                if (hasTypeBits(8)) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 18:
                                if (hasTypeBits(14)) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 19:
                                if (hasTypeBits(6)) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 20:
                                if (hasTypeBits(16)) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 21:
                                if (hasTypeBits(2)) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 22:
                                if (hasTypeBits(4)) {
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            // Two-argument comparisons keep their continuation in register 2.
                            case 23:
                                if (areIdentical()) {
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 24:
                                if (!areIdentical()) {
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            // Standard-order tests, based on compareTerms' sign: negative for @<,
                            // positive for @>, and so on.
                            case 25:
                                if (compareArgs() < 0) {
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 26:
                                if (compareArgs() > 0) {
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 27:
                                if (compareArgs() <= 0) {
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            case 28:
                                if (compareArgs() >= 0) {
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            // system__getchoice(C): the current choice point is encoded as a small
                            // integer in register 1 and unified with the argument.
                            case 29:
                                stk[2] = stk[1];
                                stk[1] = choiceTop >= 0 ? (~choiceTop << 3) + 2 : (choiceTop << 3) + 6;
                                goal = unify3Goal;
                                break;
                            // system__setchoice(C): a small-integer argument cuts back to that
                            // choice point and resets the heap mark; any other value fails.
                            case 30: {
                                int cell = 0;
                                int prev;
                                do {
                                    prev = cell;
                                    cell = stk[cell];
                                } while (cell >= 0 && cell != prev);
                                if (cell < 0 && (cell & 3) == 2) {
                                    choiceTop = (cell & 4) == 0 ? ~(cell >> 3) : cell >> 3;
                                    heapMark = chs[choiceTop + 1];
                                    stk[0] = stk[1];
                                    goal = trueGoal;
                                    break;
                                }
                                break fail;
                            }
                            // \= succeeds when the two terms cannot unify. The test runs on the
                            // engine's trail field and undoes its bindings, so the local trail
                            // reference is refreshed afterwards.
                            case 31:
                                if (notUnifiable(trptr)) {
                                    trail = this.trail;
                                    stk[0] = stk[2];
                                    goal = trueGoal;
                                    break;
                                }
                                // unifyTerms may have grown the trail
                                trail = this.trail;
                                break fail;
                            // system__debug(Goal, Level): sets the debug level from register 1,
                            // then calls the goal with the continuation moved into register 1.
                            case 32:
                                this.debugLevel = (int) toLongChecked(derefCell(1));
                                stk[1] = stk[2];
                                goal = callGoal(choiceTop);
                                break;
                            // system__parent: only passes on the continuation.
                            case 33:
                                stk[0] = stk[1];
                                goal = trueGoal;
                                break;
                            case 34:
                                goal = setPrologFlag();
                                break;
                            case 35:
                                goal = getPrologFlag();
                                break;
                            case 36:
                                goal = unifyStringList(this.mainOptions);
                                break;
                            case 37:
                                goal = unifyStringList(this.programArgs);
                                break;
                            case 38:
                                goal = unloadPackage();
                                break;
                            // An index with no case fails.
                            default:
                                stk = this.stack;
                                break fail;
                            }
                        } catch (Exception err) {
                            // Any exception becomes error(Info, [goal=Call]) built from the
                            // current registers and is raised through throw/2. The continuation is
                            // read from the register given by the instruction's arity field.
                            code = this.code;
                            int[] errStk = this.stack;
                            int cont = errStk[(instr >> 15 & 0xff) - 1];
                            MrvaBipDescr bip = bipDescriptors[bipIndex];

                            errStk[0] = buildErrorTerm(err,
                                    AtomLiteral.fromText(this, bip.getName()),
                                    bip.getArity());
                            errStk[1] = cont;
                            goal = Procedure.intern(this, "throw", 2);
                            this.debugLevel = 0;
                        }
                        // All built-ins continue here: reload the possibly reallocated arrays, set
                        // the callee's cut point, jump to the returned goal and collect if the
                        // heap passed the threshold.
                        stk = this.stack;
                        top = this.stackTop;
                        cutChoice = choiceTop;
                        pc = goal.getAddress();
                        if (top >= stackSize) {
                            trptr = garbageCollect(goal.getArity(), 1024, top, choiceTop, trptr);
                            heapMark = chs[choiceTop + 1];
                            top = this.stackTop;
                            stk = this.stack;
                        }
                        continue;
                    }
                    // Call through a procedure key from ints. Unless handlers are pending, the
                    // call site is rewritten after the first call to save the lookup next time.
                    case 46:
                    case 47: {
                        int key = ints[instr >>> 7];
                        goal = literals[~(key >> 2)];
                        Procedure proc = (Procedure) goal;
                        if (this.pendingFrame >= 0) {
                            this.stackTop = top;
                            frameTerm = pushLiteral(proc);
                            break;
                        }
                        cutChoice = choiceTop;
                        int callSite = pc;
                        pc = proc.getAddress();
                        // patch the call site to jump directly to the code
                        switch (proc.getKind()) {
                        // Kind 1: the call becomes opcode 28 with the distance from the call site
                        // to the procedure code, a relative jump.
                        case 1:
                            if (this.altMode) {
                                code[callSite - 1] = 28 + (pc - callSite << 7);
                                continue;
                            }
                            code[callSite - 1] = 28 + (pc - callSite << 7);
                            continue;
                        // Kind 2: outside alternate mode the procedure's first instruction is
                        // copied into the call site so it runs in place.
                        case 2:
                            if (this.altMode) {
                                code[callSite - 1] = 28 + (pc - callSite << 7);
                                continue;
                            }
                            code[callSite - 1] = code[goal.getAddress()];
                            continue;
                        default:
                            continue;
                        }
                    }
                    // Entry of a procedure without code: handleUnknownGoal loads its package or
                    // applies the unknown-procedure policy and returns the goal to run next.
                    case 48:
                    case 49: {
                        this.stackTop = top;
                        if (this.pendingFrame >= 0) {
                            frameTerm = pushLiteral(goal);
                            break;
                        }
                        goal = handleUnknownGoal((Procedure) goal);
                        code = this.code;
                        top = this.stackTop;
                        pc = goal.getAddress();
                        continue;
                    }
                    // Switch on register 0 through a table of (value, offset) pairs placed after
                    // the instruction. An unbound argument skips the table; a listed constant
                    // jumps by its offset, counted from the table start; anything else fails.
                    case 50:
                    case 51: {
                        int ref = 0;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        int span = 2 * (instr >> 7);
                        if (ref >= 0) {
                            pc += span;
                            continue;
                        }
                        for (int i = 0; i < span; i += 2) {
                            if (ref == code[pc + i]) {
                                pc += code[pc + i + 1];
                                continue dispatch;
                            }
                        }
                        break fail;
                    }
                    // Instructions 52-83 and 102-109 push two or three argument cells at once.
                    // Each operand either becomes a fresh variable that a register then refers to,
                    // or copies a register's value or a constant, in the order of the opcode's
                    // variant.
                    case 52:
                    case 53:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[instr >> 15] = top;
                        stk[top] = top;
                        continue;
                    case 54:
                    case 55:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = stk[instr >> 15];
                        continue;
                    case 56:
                    case 57:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[instr >> 15] = top;
                        stk[top] = top;
                        continue;
                    case 58:
                    case 59:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[top] = stk[instr >> 15];
                        continue;
                    case 60:
                    case 61:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = ints[instr >>> 15];
                        continue;
                    case 62:
                    case 63:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[top] = ints[instr >>> 15];
                        continue;
                    case 64:
                    case 65:
                        top++;
                        stk[top] = ints[instr >>> 15];
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        continue;
                    case 66:
                    case 67:
                        top++;
                        stk[top] = ints[instr >>> 15];
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        continue;
                    case 68:
                    case 69:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[instr >> 15 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[instr >> 23] = top;
                        stk[top] = top;
                        continue;
                    case 70:
                    case 71:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[instr >> 15 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = stk[instr >> 23];
                        continue;
                    case 72:
                    case 73:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = stk[instr >> 15 & 0xff];
                        top++;
                        stk[instr >> 23] = top;
                        stk[top] = top;
                        continue;
                    case 74:
                    case 75:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = stk[instr >> 15 & 0xff];
                        top++;
                        stk[top] = stk[instr >> 23];
                        continue;
                    case 76:
                    case 77:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[instr >> 15 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[instr >> 23] = top;
                        stk[top] = top;
                        continue;
                    case 78:
                    case 79:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[instr >> 15 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = stk[instr >> 23];
                        continue;
                    case 80:
                    case 81:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[top] = stk[instr >> 15 & 0xff];
                        top++;
                        stk[instr >> 23] = top;
                        stk[top] = top;
                        continue;
                    case 82:
                    case 83:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[top] = stk[instr >> 15 & 0xff];
                        top++;
                        stk[top] = stk[instr >> 23];
                        continue;
                    // Breakpoint entry hook: at level 3 the call is handed to
                    // system__breakpoint(GoalTerm, Cont) with the level reset to 0. Otherwise it
                    // falls through to the ordinary hook.
                    case 86:
                    case 87:
                        if (this.debugLevel == 3) {
                            this.stackTop = top;
                            int argc = arityOf(instr);
                            int goalTerm = buildGoalTerm(instr);
                            top = this.stackTop;
                            stk[1] = stk[argc];
                            stk[0] = goalTerm;
                            goal = this.breakpointPredicate;
                            this.debugLevel = 0;
                            pc = this.breakpointPredicate.getAddress();
                            continue;
                        }
                    case 84:
                    case 85:
                        // debugger hooks at procedure entry
                        if (this.debugLevel != 0) {
                            // Level 1 hands the call to system__debugger(GoalTerm, Cont) instead
                            // of running the procedure.
                            if (this.debugLevel == 1) {
                                this.stackTop = top;
                                int argc = arityOf(instr);
                                int goalTerm = buildGoalTerm(instr);
                                top = this.stackTop;
                                stk[1] = stk[argc];
                                stk[0] = goalTerm;
                                goal = this.debuggerPredicate;
                                this.debugLevel = 0;
                                pc = this.debuggerPredicate.getAddress();
                                continue;
                            }
                            // Levels 2 and 4 step down so that the next entry reacts.
                            if (this.debugLevel == 2) {
                                this.debugLevel = 1;
                            } else if (this.debugLevel == 4) {
                                this.debugLevel = 3;
                            }
                            // For any other nonzero level the continuation is wrapped as
                            // system__parent(GoalTerm, OldCont), which records the caller in the
                            // continuation chain.
                            this.stackTop = top;
                            int argc = arityOf(instr);
                            int goalTerm = buildGoalTerm(instr);
                            top = this.stackTop;
                            stk[top + 1] = this.parentFunctor;
                            stk[top + 2] = goalTerm;
                            stk[top + 3] = stk[argc];
                            stk[argc] = top + 1;
                            top += 3;
                        }
                        continue;
                    // Bits 7 and up give the number of two-word slots. An unbound argument skips
                    // the table.
                    case 88:
                    case 89: {
                        // hashed switch on the first argument
                        int ref = 0;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        int size = instr >> 7;
                        if (ref >= 0) {
                            pc += 2 * size;
                            continue;
                        }
                        // Start slot = (ref >>> 2) mod size, times 2. The second word of a slot
                        // holds the jump offset above bit 14 and, in the low 14 bits, the next
                        // slot plus 2 (0 ends the chain). For example, with size 4 and (ref >>> 2)
                        // mod 4 = 2, the search starts at word 4.
                        int slot = (ref >>> 2) % size << 1;
                        while (true) {
                            if (code[pc + slot] == ref) {
                                pc += code[pc + slot + 1] >>> 14;
                                continue dispatch;
                            }
                            slot = code[pc + slot + 1] & 0x3fff;
                            if (slot == 0) {
                                break fail;
                            }
                            slot -= 2;
                        }
                    }
                    // Built-in from an interface module. Bits 7-14 pick the module and bits 15 and
                    // up its predicate; errors become throw/2 goals exactly as for opcode 44.
                    case 90:
                    case 91: {
                        MrvaSysBip bipModule = this.bipTable[instr >> 7 & 0xff];
                        this.stackTop = top;
                        if (this.pendingFrame >= 0) {
                            frameTerm = pushBip(bipModule.getDescriptor(instr >> 15));
                            break;
                        }
                        try {
                            goal = bipModule.evaluate(instr >> 15);
                        } catch (Exception err) {
                            int[] errStk = this.stack;
                            code = this.code;
                            MrvaBipDescr descr = bipModule.getDescriptor(instr >> 15);
                            int cont = errStk[descr.getArity()];
                            errStk[0] = buildErrorTerm(err,
                                    Symbol.fromText(this, descr.getName()),
                                    descr.getArity());
                            errStk[1] = cont;
                            goal = Procedure.intern(this, "throw", 2);
                            this.debugLevel = 0;
                        }
                        stk = this.stack;
                        top = this.stackTop;
                        cutChoice = choiceTop;
                        pc = goal.getAddress();
                        if (top >= stackSize) {
                            trptr = garbageCollect(goal.getArity(), 1024, top, choiceTop, trptr);
                            heapMark = chs[choiceTop + 1];
                            top = this.stackTop;
                            stk = this.stack;
                        }
                        continue;
                    }
                    // Like 4/5, but the constant is the immediate value in bits 15 and up rather
                    // than an ints entry.
                    case 92:
                    case 93: {
                        int ref = instr >> 7 & 0xff;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        int value = instr >> 15;
                        if (ref >= 0) {
                            stk[cell] = value;
                            if (cell <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell;
                            }
                            if (stk[ref - 1] == this.constraintMarker) {
                                scheduleConstraint(ref);
                            }
                            continue;
                        }
                        if (ref != value) {
                            break fail;
                        }
                        continue;
                    }
                    // Like 6/7, with the functor header taken from the immediate operand.
                    case 94:
                    case 95: {
                        int ref = instr >> 7 & 0xff;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        int value = instr >> 15;
                        if (ref >= 0) {
                            if (stk[ref - 1] == this.constraintMarker) {
                                scheduleConstraint(ref);
                            }
                            modeMask = 127;
                            if (cell == top) {
                                stk[top] = value;
                            } else {
                                top++;
                                stk[top] = value;
                                stk[cell] = top;
                            }
                            if (cell <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell;
                            }
                            continue;
                        }
                        if (ref == value) {
                            u = cell;
                            modeMask = 126;
                            continue;
                        }
                        break fail;
                    }
                    // Like 10/11 with an immediate header.
                    case 96:
                    case 97:
                        top++;
                        stk[top] = instr >> 15;
                        stk[instr >> 7 & 0xff] = top;
                        modeMask = 127;
                        continue;
                    // Like 12/13 with an immediate constant.
                    case 98:
                    case 99:
                        stk[instr >> 7 & 0xff] = instr >> 15;
                        continue;
                    // Like 20/21 with the constant as the immediate in bits 7 and up.
                    case 100: {
                        u++;
                        int ref = u;
                        int cell;
                        do {
                            cell = ref;
                            ref = stk[ref];
                        } while (ref >= 0 && ref != cell);
                        if (ref >= 0) {
                            stk[cell] = instr >> 7;
                            if (cell <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell;
                            }
                            if (stk[ref - 1] == this.constraintMarker) {
                                scheduleConstraint(ref);
                            }
                            continue;
                        }
                        if (ref != instr >> 7) {
                            break fail;
                        }
                        continue;
                    }
                    case 101:
                        top++;
                        stk[top] = instr >> 7;
                        continue;
                    case 102:
                    case 103:
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        top++;
                        stk[top] = instr >> 15;
                        continue;
                    case 104:
                    case 105:
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        top++;
                        stk[top] = instr >> 15;
                        continue;
                    case 106:
                    case 107:
                        top++;
                        stk[top] = instr >> 15;
                        top++;
                        stk[instr >> 7 & 0xff] = top;
                        stk[top] = top;
                        continue;
                    case 108:
                    case 109:
                        top++;
                        stk[top] = instr >> 15;
                        top++;
                        stk[top] = stk[instr >> 7 & 0xff];
                        continue;
                    // Procedure backed by a Java method: the call is rebuilt as a term in register
                    // 0 with its continuation in register 1, and the handler produces the goal to
                    // run next.
                    case 110:
                    case 111: {
                        Procedure basicBip = (Procedure) goal;
                        this.stackTop = top;
                        int goalTerm = buildGoal(basicBip);
                        stk[1] = stk[basicBip.getArity() - 1];
                        stk[0] = goalTerm;
                        goal = ((MethodResolver) basicBip.getHandler()).emitCall(this);
                        stk = this.stack;
                        top = this.stackTop;
                        cutChoice = choiceTop;
                        pc = goal.getAddress();
                        if (top >= stackSize) {
                            trptr = garbageCollect(goal.getArity(), 1024, top, choiceTop, trptr);
                            heapMark = chs[choiceTop + 1];
                            top = this.stackTop;
                            stk = this.stack;
                        }
                        continue;
                    }
                    // Unconditional relative jump.
                    case 112:
                    case 113:
                        pc += instr >> 7;
                        continue;
                    default:
                        throw new MinervaSystemError("illegal_instruction");
                    }

                    // pending constraint frames: call them before the goal
                    int base = this.stackTop;
                    // A cut delayed by condCut becomes a '!' goal whose only argument is the
                    // diverted goal, so it takes effect after the handlers have run.
                    if (condCut != 0) {
                        condCut = 0;
                        stk[base + 1] = ~Procedure.intern(this, "!", 1).order << 2;
                        stk[base + 2] = frameTerm;
                        frameTerm = base + 1;
                        base += 2;
                    }
                    stk = this.stack;
                    this.stackTop = base;
                    // Register 0 receives the chain of handler goals ending in the diverted call;
                    // trueGoal then runs it as it runs any continuation.
                    stk[0] = processFrames(frameTerm);
                    // Empties the queue by resetting every link to itself. A variable that
                    // linkFrame bound to a new co_merge cell is trailed when it is older than the
                    // heap mark, because linkFrame bound it without trailing.
                    while (this.pendingFrame >= 0) {
                        int slot = this.pendingFrame + 1;
                        if (stk[slot] >= 0 && stk[slot] > base && slot <= heapMark) {
                            if (trptr >= trail.length) {
                                trail = growTrail();
                            }
                            trail[trptr++] = slot;
                        }
                        int next = stk[this.pendingFrame + 2];
                        stk[this.pendingFrame + 2] = this.pendingFrame + 2;
                        this.pendingFrame = next;
                    }
                    top = this.stackTop;
                    pc = trueGoal.getAddress();
                    continue;
                }

                // general unification of the cells left and right
                int sp = 0;
                // offset counts the remaining arguments of the innermost open structure as a
                // negative number, rising toward 0.
                int offset = 0;
                while (true) {
                    // Dereferences both sides; an unbound end stays at its own index and a tag is
                    // negative.
                    int cell1 = left;
                    left = stk[cell1];
                    if (left >= 0 && left != cell1) {
                        continue;
                    }
                    int cell2;
                    do {
                        cell2 = right;
                        right = stk[cell2];
                    } while (right >= 0 && right != cell2);
                    // Unbound left side. Between two plain variables the younger cell is bound to
                    // the older one, so no reference points into heap that backtracking discards.
                    // A plain variable is bound to a constrained one, two constrained variables
                    // both get their handlers queued, and a constrained one bound to a value
                    // queues its handler.
                    if (left >= 0) {
                        if (left != right) {
                            if (stk[left - 1] == this.constraintMarker) {
                                if (right >= 0) {
                                    if (stk[right - 1] == this.constraintMarker) {
                                        scheduleConstraint(left);
                                        scheduleConstraint(right);
                                        if (cell1 < cell2) {
                                            stk[cell2] = left;
                                            cell1 = cell2;
                                        } else {
                                            stk[cell1] = right;
                                        }
                                    } else {
                                        stk[cell2] = left;
                                        cell1 = cell2;
                                    }
                                } else {
                                    scheduleConstraint(left);
                                    // A structure is bound by the address of its header; other
                                    // tags are copied.
                                    stk[cell1] = (right & 3) == 0 ? cell2 : right;
                                }
                            } else if (right >= 0) {
                                if (stk[right - 1] == this.constraintMarker) {
                                    stk[cell1] = right;
                                } else if (cell1 < cell2) {
                                    stk[cell2] = left;
                                    cell1 = cell2;
                                } else {
                                    stk[cell1] = right;
                                }
                            } else {
                                stk[cell1] = (right & 3) == 0 ? cell2 : right;
                            }
                            // Only bindings of cells that predate the newest choice point need
                            // undoing on backtracking.
                            if (cell1 <= heapMark) {
                                if (trptr >= trail.length) {
                                    trail = growTrail();
                                }
                                trail[trptr++] = cell1;
                            }
                        }
                    } else if (right >= 0) {
                        if (stk[right - 1] == this.constraintMarker) {
                            scheduleConstraint(right);
                        }
                        // Unbound right side against a value: same binding rules mirrored.
                        stk[cell2] = (left & 3) == 0 ? cell1 : left;
                        if (cell2 <= heapMark) {
                            if (trptr >= trail.length) {
                                trail = growTrail();
                            }
                            trail[trptr++] = cell2;
                        }
                    } else {
                        // Two values: different tags fail; equal atoms, numbers or small integers
                        // succeed; equal headers continue with the arguments.
                        if (left != right) {
                            break;
                        }
                        if ((right & 3) == 0) {
                            int argc = literals[~(right >> 2)].getArity();
                            cell1++;
                            left = cell1;
                            cell2++;
                            right = cell2;
                            // Structures with more than one argument push a triple and begin with
                            // the first argument. For arity 3, offset starts at -2, each later
                            // step takes cell1 + 3 + offset (the second, then the third argument),
                            // and the frame is popped when offset reaches 0.
                            if (argc > 1) {
                                if (sp >= unif.length) {
                                    unif = growUnifyStack();
                                }
                                unif[sp++] = offset;
                                unif[sp++] = cell1 + argc;
                                unif[sp++] = cell2 + argc;
                                offset = 1 - argc;
                            }
                            continue;
                        }
                    }
                    // No open structure is left: unification succeeded and the next instruction
                    // runs.
                    if (sp <= 0) {
                        continue dispatch;
                    }
                    left = unif[sp - 2] + offset;
                    right = unif[sp - 1] + offset;
                    if (++offset >= 0) {
                        sp -= 3;
                        offset = unif[sp];
                    }
                }
            }

            // backtrack to the last choice point
            int trailMark = chs[choiceTop + 2];
            // Backtracking: the heap is cut back to the choice point's top, trailed bindings are
            // undone, queued handlers are discarded, and execution resumes at the retry address.
            // The choice point itself stays until a retry or trust instruction moves past it.
            heapMark = top = chs[choiceTop + 1];
            while (trptr > trailMark) {
                trptr--;
                int cell = trail[trptr];
                stk[cell] = cell;
            }
            while (this.pendingFrame >= 0) {
                int next = stk[this.pendingFrame + 2];
                stk[this.pendingFrame + 2] = this.pendingFrame + 2;
                this.pendingFrame = next;
            }
            pc = chs[choiceTop + 3];
        }
    }

    /**
     * The resolver is built on first use with the current path separator, which depends on whether
     * an applet is set.
     */
    PathResolver getLocator() {
        if (this.locator == null) {
            this.locator = new PathResolver("", pathSeparator());
        }
        return this.locator;
    }

    void setLocatorBase(String base) {
        this.locator = new PathResolver(base, pathSeparator());
    }

    public void setApplet(Applet a) {
        this.applet = a;
    }

    Applet getApplet() {
        return this.applet;
    }

    /**
     * set_prolog_flag (Key, Value) . <br>
     * mdebug, trace: integer <br>
     * unknown: error | warning | fail <br>
     * double_quotes: chars | codes | atom <br>
     * daemon: true | false <br>
     */
    private Literal setPrologFlag() throws MinervaException {
        // Each flag consumes Key in register 0 and Value in register 1, and on success moves the
        // continuation from register 2 to register 0. An unknown key raises a domain error.
        String flag = getAtomName(derefCell(0));
        if (flag.equals("mdebug")) {
            // A negative level is clamped to 0, which turns the debugger hooks off.
            int val = (int) toLongChecked(derefCell(1));

            if (val < 0) {
                val = 0;
            }
            this.debugLevel = val;

            this.stack[0] = this.stack[2];

            return trueGoal;
        }

        if (flag.equals("trace")) {
            this.traceLevel = ((int) toLongChecked(derefCell(1)));

            this.stack[0] = this.stack[2];

            return trueGoal;
        }

        if (flag.equals("unknown")) {
            String value = getAtomName(derefCell(1));

            if (value.equals("error")) {
                this.unknownAction = 0;
            } else if (value.equals("warning")) {
                this.unknownAction = 1;
            } else if (value.equals("fail")) {
                this.unknownAction = 2;
            } else {
                // Invalid values are reported with Key+Value as the culprit.
                throwDomainError("flag_value",
                        allocNamed("+", derefCell(0), derefCell(1)));
            }
            this.stack[0] = this.stack[2];

            return trueGoal;
        }
        if (flag.equals("double_quotes")) {
            String value = getAtomName(derefCell(1));

            if ((value.equals("chars")) || (value.equals("codes"))
                    || (value.equals("atom"))) {
                this.doubleQuotes = value;

                this.stack[0] = this.stack[2];

                return trueGoal;
            }
            throwDomainError("flag_value",
                    allocNamed("+", derefCell(0), derefCell(1)));
        }

        if (flag.equals("daemon")) {
            this.daemon = toBoolean(derefCell(1));

            this.stack[0] = this.stack[2];

            return trueGoal;
        }
        throwDomainError("prolog_flag", derefCell(0));

        return failGoal;
    }

    /**
     * Returns the value in register 0 for unify3Goal to unify with the caller's register 1; the
     * continuation stays in register 2.
     */
    private Literal getPrologFlag() throws MinervaException {
        String flag = getAtomName(derefCell(0));
        if (flag.equals("mdebug")) {
            this.stack[0] = IntegerTerm.encode(this, this.debugLevel);

            return unify3Goal;
        }
        if (flag.equals("unknown")) {
            String value;
            switch (this.unknownAction) {
            case 1:
                value = "warning";

                break;
            case 2:
                value = "fail";

                break;
            default:
                value = "error";
            }
            this.stack[0] = encodeAtom(value);

            return unify3Goal;
        }
        // 125 matches the limits enforced by functor/3, =../2 and setBreakpoint.
        if (flag.equals("max_arity")) {
            this.stack[0] = IntegerTerm.encode(this, 125L);

            return unify3Goal;
        }
        if (flag.equals("double_quotes")) {
            this.stack[0] = encodeAtom(this.doubleQuotes);

            return unify3Goal;
        }
        if (flag.equals("daemon")) {
            this.stack[0] = encodeBoolean(this.daemon);

            return unify3Goal;
        }
        // An empty flag name is a licence query: register 1 names a module, which succeeds only
        // when checkLicense accepts it.
        if (flag.equals("")) {
            String key = getAtomName(derefCell(1));
            if ((key != null) && (checkLicense(key, 4973, 857))) {
                this.stack[0] = this.stack[2];

                return trueGoal;
            }

            return failGoal;
        }
        throwDomainError("prolog_flag", derefCell(0));

        return failGoal;
    }

    /**
     * getTypeSize returns a bit set for register 0; any overlap with the requested bits passes.
     */
    private boolean hasTypeBits(int bits) {
        if ((getTypeSize(derefCell(0)) & bits) == 0)
            return false;

        return true;
    }

    /**
     * Substitution on characters: four letters have fixed replacements, every other lowercase
     * letter at alphabet index i maps to 97 + (i >> 3) + ((i & 7) << 2), and other characters pass
     * through unchanged.
     */
    private final String decodeString(String encrypted) {
        char[] result = new char[encrypted.length()];

        for (int i = 0; i < encrypted.length(); i++) {
            int chr = encrypted.charAt(i);

            switch (chr) {
            case 'h':
                chr = 112;

                break;
            case 'p':
                chr = 120;

                break;
            case 'w':
                chr = 108;

                break;
            case 'x':
                chr = 116;

                break;
            default:
                if (('a' <= chr) && (chr <= 'z')) {
                    chr -= 97;
                    chr = 97 + (chr >> 3) + ((chr & 0x7) << 2);
                }
            }

            result[i] = ((char) chr);
        }
        return new String(result);
    }

    void throwInstantiationError() throws MinervaException {
        throw new MinervaException("instantiation_error");
    }

    /**
     * Non-compound terms are decoded directly. A compound is first copied above stackTop with
     * references relative to the copy start, decoded into Java term objects, and then the
     * temporary copy is released and the original's marks restored.
     */
    MinervaTerm termAt(int term) throws MinervaSystemError {
        if (!isCompound(term)) {
            return decodeTerm(term);
        }
        int rs = ++this.stackTop;

        compactCell(term, rs, rs);
        MinervaTerm[] terms = new MinervaTerm[this.stackTop - rs + 1];

        decodeTermTree(this.stack, rs, terms, 0);
        this.stackTop = (rs - 1);
        restoreCell(term, rs);

        return terms[0];
    }

    /**
     * Properties are resolved through the locator, the archive and the applet's base. A missing
     * file and an unreadable file give different system errors; on success the module-less licence
     * check runs again.
     */
    void loadProperties(String location) throws MinervaSystemError {
        try {
            URL registryLocation = this.applet != null ? this.applet.getDocumentBase() : null;

            InputStream ras = getLocator().openFromBundle(this.archive,
                    registryLocation, location);
            try {
                this.properties.load(ras);
                ras.close();
            } catch (IOException e) {
                throw new MinervaSystemError(
                        "could not load properties: " + location);
            }
            checkLicense(null, 1397, 557);
        } catch (FileNotFoundException e) {
            throw new MinervaSystemError("could not open " + location);
        }
    }

    /**
     * arg(N, T, A): N below 1 or beyond T's arity fails. Otherwise register 0 refers to the chosen
     * argument and unify3Goal unifies it with A, with the continuation shifted into register 2.
     */
    private Literal argPredicate() throws MinervaException {
        int term = derefCell(1);

        if (isCompound(term)) {
            Literal actualPred = getLiteral(term);
            int index = toNonNegativeInt(derefCell(0));

            if ((1 <= index) && (index <= actualPred.getArity())) {
                this.stack[0] = getArgRef(index - 1, term);
                this.stack[1] = this.stack[2];
                this.stack[2] = this.stack[3];

                return unify3Goal;
            }
            return failGoal;
        }
        throwTypeError("compound", term);

        return null;
    }

    void setVerbose(boolean val) {
        this.verbose = val;
    }

    /**
     * system__call(Goal, Cut): the cut choice point comes from register 1, and the continuation is
     * moved there before callGoal runs.
     */
    Literal callPredicate() throws MinervaException {
        long cutChoice = toLongChecked(derefCell(1));

        this.stack[1] = this.stack[2];

        return callGoal((int) cutChoice);
    }

    /**
     * Builds error(Info, [goal = Call]) above stackTop and returns the address of its header. Info
     * is ErrorName(Domain, Type, Culprit) or ErrorName(Domain, Culprit), depending on which fields
     * are set, or just the error atom when there is no domain. Call is copied from registers
     * 0..goalArity-1, so it must be built before those registers change.
     */
    private int buildErrorTerm(Exception err, Symbol goalName,
            int goalArity) throws MinervaSystemError {
        int si = this.stackTop;
        int[] stk = ensureCapacity(si + 256);
        MinervaException mex;

        if (!(err instanceof MinervaException)) {
            // Errors that are not MinervaException become system_error with the message from
            // describeException.
            mex = new MinervaException("system_error", describeException(err));
        } else {
            mex = (MinervaException) err;
        }
        int info;
        if (mex._domain != null) {
            Symbol errorName = AtomLiteral.fromText(this, mex._error);

            if (mex._culprit != 0) {
                if (mex._type != null) {
                    stk[(++si)] = Procedure.keyOf(this, errorName, 3);
                    stk[(++si)] = Symbol.hash(this, mex._domain);
                    stk[(++si)] = Symbol.hash(this, mex._type);
                    stk[(++si)] = mex._culprit;
                    info = si - 3;

                } else {
                    stk[(++si)] = Procedure.keyOf(this, errorName, 2);
                    stk[(++si)] = Symbol.hash(this, mex._domain);
                    stk[(++si)] = mex._culprit;
                    info = si - 2;

                }
            } else {
                stk[(++si)] = Procedure.keyOf(this, errorName, 1);
                stk[(++si)] = Symbol.hash(this, mex._domain);
                info = si - 1;
            }
        } else {
            info = Symbol.hash(this, mex._error);
        }
        int goalPair = si + 1;

        stk[(++si)] = Procedure.keyOf(this, "=", 2);
        stk[(++si)] = Symbol.hash(this, "goal");
        if (goalArity > 0) {
            stk[(++si)] = Procedure.keyOf(this, goalName,
                    goalArity);
            for (int i = 0; i < goalArity; i++) {
                stk[(++si)] = stk[i];
            }
        } else {
            // Arity 0 is encoded as a plain atom, not as a zero-argument structure.
            stk[(++si)] = ~(goalName.order << 2);
        }
        stk[(++si)] = this.listCode;
        stk[(++si)] = goalPair;
        int goalList = si - 1;

        stk[(++si)] = this.nilCode;

        stk[(++si)] = Procedure.keyOf(this, "error", 2);

        stk[(++si)] = info;
        stk[(++si)] = goalList;
        this.stackTop = si;

        return si - 2;
    }

    /**
     * regs is the number of live argument registers. pendingFrame is parked in the register after
     * them, or in register 255 when none are live, so the compactor relocates it with the other
     * roots; it is read back afterwards. Returns the new trail top; stackSize is reset to leave
     * 1024 spare words.
     */
    private int garbageCollect(int regs, int stPad, int top, int choiceTop,
            int varTop) throws MinervaSystemError {
        ArrayCompactor compactor = new ArrayCompactor(this, this.stack, this.choiceStack,
                this.trail, top, choiceTop, varTop, this.constraintMarker);

        if (regs > 0) {
            this.stack[(regs++)] = this.pendingFrame;
        } else {
            this.stack[255] = this.pendingFrame;
        }

        compactor.compact(regs);
        compactor.collect(regs);

        int newTop;
        this.stackTop = newTop = compactor.getMaxIndex();
        int newVarTop = compactor.getOrderLength();

        if (regs > 0) {
            this.pendingFrame = this.stack[(regs - 1)];
        } else {
            this.pendingFrame = this.stack[255];
        }

        this.stack = ensureReserve(newTop + stPad);
        if (this.verbose) {
            this.logWriter.println("** gc, info (collected/used/size):");
            this.logWriter.println("   global stack: " + (top - newTop) + "/" + newTop
                    + "/" + this.stack.length
                    + " words");
            this.logWriter.println("   local stack:  0/" + (choiceTop + 4)
                    + "/"
                    + this.choiceStack.length + " words");

            this.logWriter.println("   trail:        " + (varTop - newVarTop) + "/"
                    + newVarTop + "/" + this.trail.length
                    + " words");
            this.logWriter.println("   literals:     "
                    + compactor.getRemovedCount() + "/" + size()
                    + "/" + this.literals.length
                    + " literals");
        }

        this.stackSize = (this.stack.length - 1024);

        return newVarTop;
    }

    final void printTerm(int addr) {
        this.logWriter.print("(" + addr + ") ");
        writeTerm(this.logWriter, addr, true);
        this.logWriter.println();
    }

    /**
     * Switches the debugger hook of a predicate on or off.
     */
    private Literal setBreakpoint() throws MinervaException {
        // The flag is on or off for Name/Arity. The hook word at the procedure's entry is toggled
        // between opcode 84 (plain hook) and 86 (breakpoint) by adding the difference, which keeps
        // bit 0 and the operand bits unchanged.
        Symbol name = toAtom(derefCell(0));
        int arity = (int) toLongChecked(derefCell(1));
        String value = getAtomName(derefCell(2));

        int hookOp = 84;

        if (value.equals("on")) {
            hookOp = 86;

        } else if (!value.equals("off")) {
            throwDomainError("on/off", derefCell(2));
        }

        if ((arity < 0) || (arity > 125)) {
            throw new MinervaException("representation_error", "max_arity");
        }
        int entry = Procedure.intern(this, name, arity + 1).getAddress();
        // 0x7E masks off bit 0, so both members of each opcode pair are recognised.
        int currentOp = this.code[entry] & 0x7E;

        switch (currentOp) {
        case 84:
        case 86:
            this.code[entry] += (hookOp - currentOp);

            this.stack[0] = this.stack[3];

            return trueGoal;
        }
        // Entries without a hook instruction, such as built-ins registered outside alternate mode,
        // cannot take a breakpoint.
        throw new MinervaException("permission_error", "modify", "predicate",
                derefCell(0));
    }

    /**
     * Uses the platform default encoding when none is given.
     */
    private Writer openWriter(OutputStream destination, String encoding)
            throws IOException {
        return new BufferedWriter(encoding == null ? new OutputStreamWriter(
                destination)
                : new OutputStreamWriter(destination, encoding));
    }

    /**
     * co_add(Var, Handler). For a variable, a constrained variable is built as four cells (marker,
     * variable, queue link, handler) and unified with Var. For a bound term, the call goes to
     * co_check with the registers unchanged.
     */
    private Literal attachConstraint() throws MinervaException {
        int term = derefCell(0);
        int handlerArg = derefCell(1);

        if (isVar(handlerArg)) {
            throwTypeError("constraint", handlerArg);
        }

        if (isVar(term)) {
            int top = this.stackTop;

            this.stack[(top + 1)] = this.constraintMarker;
            this.stack[(top + 2)] = (top + 2);
            this.stack[(top + 3)] = (top + 3);
            this.stack[(top + 4)] = handlerArg;
            this.stackTop = (top + 4);
            this.stack[1] = (top + 2);

            return unify3Goal;
        }
        return coCheckPredicate;
    }

    /**
     * The operand of a hook instruction selects the literal. Arity 0 gives an atom; otherwise a
     * structure holding the argument registers is pushed and its header index returned.
     */
    private int buildGoalTerm(int instr) throws MinervaSystemError {
        Literal literal = this.literals[(~(this.ints[(instr >>> 7)] >> 2))];
        int argc = literal.getArity() - 1;

        if (argc != 0) {
            int top = this.stackTop;
            int[] stk = ensureCapacity(top + 1 + argc);
            top += 1;
            int start = top;

            stk[top] = Procedure.keyOf(this, (Symbol) literal.deref(), argc);
            for (int i = 0; i < argc; i++) {
                stk[(++top)] = stk[i];
            }
            this.stackTop = top;

            return start;
        }
        return ~(literal.deref().order << 2);
    }

    /**
     * Like buildGoalTerm, but it starts from a procedure literal whose arity includes the
     * continuation, and it goes through pushLiteral.
     */
    private int buildGoal(Literal goal) throws MinervaSystemError {
        int argc = goal.getArity() - 1;

        if (argc > 0) {
            return pushLiteral(Procedure.intern(this, (Symbol) goal.deref(),
                    argc));
        }
        return ~(goal.deref().order << 2);
    }

    void logMessage(String message) {
        if (this.verbose) {
            this.logWriter.println(message);
        }
    }

    /**
     * Tests whether the register in bits 15 and up holds an atom-tagged foreign object reference.
     */
    private boolean isObjectTerm(int instr) {
        int ptr = derefCell(instr >> 15);

        if ((ptr < 0) && ((ptr & 0x3) == 3)
                && ((this.literals[(~(ptr >> 2))] instanceof ForeignObjectRef))) {
            return true;
        }

        return false;
    }

    /**
     * Setting stackSize to 0 makes the next top >= stackSize test at a call boundary start a
     * collection, which also compacts the enlarged trail.
     */
    int[] growTrail() throws MinervaSystemError {
        int[] enlargedTrail = TermMachine.copyArray(this.trail, this.trail.length
                + 10000);

        if (enlargedTrail != null) {
            if (this.verbose) {
                this.logWriter.println("resize trail: " + enlargedTrail.length);
            }
            this.stackSize = 0;

            this.trail = enlargedTrail;

            return enlargedTrail;
        }
        throw new MinervaSystemError("trail_overflow");
    }

    int[] growUnifyStack() throws MinervaSystemError {
        int[] enlargedStack = TermMachine.copyArray(this.unifyStack,
                this.unifyStack.length + 5000);

        if (enlargedStack != null) {
            if (this.verbose) {
                this.logWriter.println("resize unify stack: "
                        + enlargedStack.length);
            }
            this.unifyStack = enlargedStack;

            return enlargedStack;
        }
        throw new MinervaSystemError("unifystack_overflow");
    }

    int lookupAddress(String name, int arity) {
        return Procedure.intern(this, name, arity).getAddress();
    }

    /**
     * Queues the variable only if its link cell still points to itself, so a variable bound twice
     * before the next call is queued once. The marker cell's index becomes the new head.
     */
    private void scheduleConstraint(int varCell) {
        if (this.stack[(varCell + 1)] == varCell + 1) {
            this.stack[(varCell + 1)] = this.pendingFrame;

            this.pendingFrame = (varCell - 1);
        }
    }

    /**
     * Removing the mark lets a later load reread the package. The rest is done by
     * system__unload_package with the name in register 0 and the continuation in register 1.
     */
    private Literal unloadPackage() throws MinervaException {
        String key = getAtomName(derefCell(0));

        if (key.endsWith(".mbc")) {
            key = key.substring(0, key.length() - 4);
        }

        if (this.loadedPackages.get(key) == null) {
            throw new MinervaException("existence_error", "module",
                    derefCell(0));
        }
        this.loadedPackages.remove(key);

        return getFunctor("system__unload_package", 2);
    }

    private int compareArgs() {
        return compareTerms(derefCell(0), derefCell(1));
    }

    /**
     * Index format: an int count, the package name, then count entries of a name and an
     * unsigned-byte arity, repeated until a count of 0 or less. Procedures that already have code
     * or a label keep them; retain keeps the others from being swept.
     */
    void readIndex(DataInputStream in) throws IOException {
        for (int entriesInFile = in.readInt(); entriesInFile > 0; entriesInFile = in
                .readInt()) {
            String packageName = in.readUTF();
            Procedure procedure;
            for (int i = 0; i < entriesInFile; i++) {
                String procedureName = in.readUTF();
                int arity = in.readUnsignedByte();

                procedure = Procedure.intern(this, procedureName, arity);
                if ((procedure.getAddress() == 0) && (procedure.getLabel() == null)) {
                    procedure.setLabel(packageName);
                    procedure.retain();
                }
            }
        }
    }

    private final boolean wildcardAddressMatch(InetAddress requestHost,
            String domainSpecifier) {
        try {
            byte[] actualHostBytes = requestHost.getAddress();
            byte[] bitMask = parseMask(domainSpecifier,
                    actualHostBytes.length);

            byte[] referenceHostBytes = parseAddressBytes(domainSpecifier,
                    actualHostBytes.length);

            if (actualHostBytes.length == referenceHostBytes.length) {
                for (int byteIndex = 0; byteIndex < actualHostBytes.length; byteIndex++) {
                    if (((actualHostBytes[byteIndex] & bitMask[byteIndex]) & 0xFF) != (referenceHostBytes[byteIndex] & 0xFF))
                        return false;
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    private void printArgs(int arity) {
        for (int i = 0; i < arity; i++) {
            this.logWriter.print("arg[" + i + "] ");
            printTerm(derefCell(i));
        }
    }

    private void printLiteral(Literal actGoal) {
        if (actGoal != null) {
            String functorName = ((Symbol) actGoal
                    .deref()).getText();
            int arity = actGoal.getArity() - 1;

            this.logWriter.print(functorName);
            if (arity > 0) {
                this.logWriter.print('(');
                for (int i = 0; i < arity; i++) {
                    if (i != 0) {
                        this.logWriter.print(", ");
                    }
                    writeTerm(this.logWriter, derefCell(i), true);
                }
                this.logWriter.print(')');
            }
            this.logWriter.println();
        }
    }

    void setDaemon(boolean val) {
        this.daemon = val;
    }

    /**
     * Negative values raise a domain error; values above Integer.MAX_VALUE are clamped to it
     * instead of wrapping.
     */
    int toNonNegativeInt(int addr) throws MinervaException {
        long value = toLongChecked(addr);

        if (value < 0L) {
            throwDomainError("not_less_than_zero", addr);
        }
        if (value > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        return (int) value;
    }

    /**
     * Without a module the state goes into mode; otherwise into stateMarks, created on first use.
     */
    private final void storeState(String module, int oldMode) {
        if (module == null) {
            this.mode = oldMode;

            return;
        }
        if (this.stateMarks == null) {
            this.stateMarks = new Hashtable();
        }
        this.stateMarks.put(module, new Integer(oldMode));
    }

    public synchronized void actionPerformed(ActionEvent e) {
        this.eventFired = true;
        notifyAll();
    }

    /**
     * Each built-in receives two code words when its procedure has no code yet: an 84 hook word
     * carrying the functor key, then opcode 44 with the table index and the full arity. Outside
     * alternate mode, and for system__ names in it, the entry address skips the hook, so no
     * debugger hook or breakpoint applies.
     */
    private void registerBips(MrvaBipDescr[] descriptors) {
        for (int predIndex = 0; predIndex < descriptors.length; predIndex++) {
            String name = descriptors[predIndex].getName();
            int arity = descriptors[predIndex].getArity() + 1;

            Procedure proc = Procedure.intern(this, name, arity);
            if (!proc.hasKind()) {
                proc.retain();

                int entry = allocate(2);

                if ((this.altMode) && (!name.startsWith("system__"))) {
                    proc.setKind(entry, 1);
                } else {
                    proc.setKind(entry + 1, 1);
                }

                int constIndex = addInt(~proc.order << 2);

                this.code[entry] = (84 + (constIndex << 7));
                this.code[(entry + 1)] = (44 + (predIndex << 7) + (arity << 15));
            }
        }
    }

    /**
     * functor(T, N, A). A variable T gets a new structure with A fresh arguments, or becomes N
     * itself when A is 0 (N must then be atomic). A compound yields its name and arity, and an
     * atomic term yields itself and 0; -6 is the small integer 0. unify5Goal unifies registers 0
     * with 1 and 2 with 3, continuing with 4.
     */
    private Literal buildCompound() throws MinervaException {
        int compound = derefCell(0);

        if (isVar(compound)) {
            int arity = toNonNegativeInt(derefCell(2));
            if (arity == 0) {
                if ((getTypeSize(derefCell(1)) & 0xE) == 0) {
                    throwTypeError("atomic", derefCell(1));
                }
                this.stack[2] = this.stack[3];

                return unify3Goal;
            }
            if (arity > 125) {
                throw new MinervaException("representation_error", "max_arity");
            }
            Symbol predicate = toAtom(derefCell(1));
            int si = this.stackTop;
            int[] stk = this.stack;
            si++;
            stk[1] = si;
            this.stack[2] = this.stack[3];
            this.stack[si] = Procedure.keyOf(this, predicate, arity);

            for (int v = 0; v < arity; v++) {
                si++;
                this.stack[si] = si;
            }

            this.stackTop = si;

            return unify3Goal;
        }

        if (isCompound(compound)) {
            Literal constructed = getLiteral(compound);

            this.stack[0] = ~(constructed.deref().order << 2);

            this.stack[4] = this.stack[3];
            this.stack[3] = ((constructed.getArity() >= 0) ? (~constructed
                    .getArity() << 3) + 2
                    : (constructed.getArity() << 3) + 6);

            return unify5Goal;
        }

        this.stack[4] = this.stack[3];
        this.stack[3] = -6;

        return unify5Goal;
    }

    InputStream openResource(String location)
            throws FileNotFoundException {
        URL documentLocation = this.applet != null ? this.applet.getDocumentBase() : null;

        return getLocator().openFromBundle(this.archive, documentLocation,
                location);
    }

    /**
     * Frees the literals that nothing retains.
     */
    void reset() {
        sweep();
    }

    public boolean is_daemon() {
        return this.daemon;
    }

    /**
     * Property name = prefix plus the decoded suffix.
     */
    private final String getLicenseProperty(String modulePrefix,
            String encryptedSuffix) {
        return this.properties
                .getProperty(modulePrefix + decodeString(encryptedSuffix));
    }

    private static boolean isUrlString(String location) {
        if (location.indexOf("file:/") == 0)
            return true;

        int endOfScheme = location.indexOf(':');

        if ((endOfScheme > 0) && (endOfScheme + 2 < location.length())
                && (location.charAt(endOfScheme + 1) == '/')
                && (location.charAt(endOfScheme + 2) == '/')) {
            return true;
        }
        return false;
    }

    /**
     * Loads a package once, either from the Minerva archive or from a file
     * or URL. Returns null if the package was already loaded.
     */
    private ExecutableLoader loadPackage(String packageName)
            throws IOException, MinervaSystemError {
        // Loading order: a "package.<name>" property overrides the default "<name>.mbc". An
        // absolute URL replaces the document base. An archive entry is preferred; otherwise the
        // file is read through the locator relative to the base.
        ExecutableLoader loader = null;

        if (this.loadedPackages.get(packageName) == null) {
            this.loadedPackages.put(packageName, packageName);
            try {
                String property = this.properties.getProperty("package."
                        + packageName);
                URL docbase = null;
                if (this.applet != null) {
                    docbase = this.applet.getDocumentBase();
                }

                String archivePath = property == null ? packageName + ".mbc" : property;
                if (this.verbose) {
                    this.logWriter.print("load " + packageName + " from "
                            + archivePath);
                    if (docbase != null)
                        this.logWriter.print(" (relativ to url="
                                + docbase.toExternalForm() + ")");
                    this.logWriter.println();
                }
                if (isUrlString(archivePath)) {
                    try {
                        docbase = new URL(archivePath);
                        archivePath = null;
                        if (this.verbose) {
                            this.logWriter.println("load from url: "
                                    + docbase.toExternalForm());
                        }
                    } catch (MalformedURLException mx) {
                    }
                }
                InputStream mainInput;
                if ((this.archive != null) && (archivePath != null)
                        && ((mainInput = this.archive.openEntry(archivePath)) != null)) {
                    if (this.verbose) {
                        this.logWriter
                                .println("load package from minerva archive");
                    }
                    loader = new ExecutableLoader(mainInput, this, packageName,
                            this.altMode);
                } else {
                    if (this.verbose) {
                        this.logWriter.println("load package from file");
                    }
                    loader = new ExecutableLoader(getLocator(), this, packageName,
                            docbase, archivePath,
                            this.altMode);
                }
            } finally {
                // A package that failed to load stays unmarked, so a later load tries again.
                if (loader == null)
                    this.loadedPackages.remove(packageName);
            }
        }
        return loader;
    }

    /**
     * Builds a list of atoms from the strings and puts it in register 1, with the continuation
     * moved to register 2, so unify3Goal unifies it with the argument in register 0.
     */
    private Literal unifyStringList(String[] list) throws MinervaException {
        int listTerm = newListSkeleton(list.length);

        for (int index = 0; index < list.length; index++) {
            setStridedArg(index, listTerm, encodeAtom(list[index]));
        }
        this.stack[2] = this.stack[1];
        this.stack[1] = listTerm;
        return unify3Goal;
    }

    /**
     * Reference bytes follow the '-' when there is one, otherwise they start after the leading
     * '*'.
     */
    private final byte[] parseAddressBytes(String address, int limit) {
        int pos = address.indexOf('-', 0);
        int startIndex = (pos > 0) ? pos + 1 : 1;

        return parseDottedBytes(address, limit, startIndex,
                address.length());
    }

    /**
     * T =.. L. For a variable T, the first list item is the name, and at most 126 items (125
     * arguments) are allowed. Items after the first are stored with setArg relative to stackTop +
     * 1 as they are read; allocStructure runs once their count fixes the functor. A single atomic
     * item makes T that item, and an empty list is a domain error. A compound gives [Name|Args];
     * an atomic term gives [T].
     */
    private Literal univ() throws MinervaException {
        int arg = derefCell(0);

        if (isVar(arg)) {
            int arity = 0;
            int predicateArg = 0;
            int iterator = derefCell(1);
            int list = this.stackTop + 1;

            while (true) {
                if (!hasNextListItem(iterator)) {
                    switch (arity) {
                    case 0:
                        throwDomainError("non_empty_list", iterator);

                        return failGoal;
                    case 1:
                        if ((getTypeSize(predicateArg) & 0xE) == 0) {
                            throwTypeError("atomic", predicateArg);
                        }
                        return makeGoal(arg, predicateArg, derefCell(2));
                    default:
                        allocStructure(Procedure.intern(this,
                                toAtom(predicateArg), arity - 1));

                        return makeGoal(arg, list, derefCell(2));
                    }
                }
                if (++arity == 1) {
                    predicateArg = getListHead(iterator);
                } else {
                    if (arity > 126) {
                        throw new MinervaException("representation_error",
                                "max_arity");
                    }
                    setArg(arity - 2, list, getListHead(iterator));
                }

                iterator = nextListCell(iterator);
            }
        }
        if (isCompound(arg)) {
            Literal decl = getLiteral(arg);
            int count = decl.getArity();
            int list = newListSkeleton(count + 1);
            setStridedArg(0, list,
                    encodeAtom((Symbol) decl.deref()));

            for (int index = 0; index < count; index++) {
                setStridedArg(index + 1, list, getArgRef(index, arg));
            }
            return makeGoal(derefCell(1), list, derefCell(2));
        }

        return makeGoal(derefCell(1), newListCell(arg, getNil()), derefCell(2));
    }

    public Literals getLiterals() {
        return this;
    }

    private boolean areIdentical() {
        return structurallyEqual(derefCell(0), derefCell(1));
    }

    /**
     * Maps one tagged word to a Java term: a nonnegative value is a fresh variable, tag 3 an atom
     * or wrapped object, tag 1 a long or double literal, and tag 2 a small integer decoded by sign
     * bit 4. A header word gives null.
     */
    private MinervaTerm decodeTerm(int tag) {
        if (tag >= 0)
            return new MinervaVariable();

        if ((tag & 0x3) == 3) {
            Literal literal = this.literals[(~(tag >> 2))];

            if ((literal instanceof ForeignObjectRef)) {
                return new MinervaObject(
                        ((ForeignObjectRef) literal).getValue());
            }
            return new MinervaAtom(((Symbol) literal).getText());
        }

        if ((tag & 0x3) == 1) {
            Literal literal = this.literals[(~(tag >> 2))];

            if ((literal instanceof IntegerTerm)) {
                return new MinervaLong(((IntegerTerm) literal).getValue());
            }
            return new MinervaDouble(
                    ((NumericLiteralParser) literal).asDouble());

        }

        if ((tag & 0x3) == 2) {
            return new MinervaLong((tag & 0x4) == 0 ? ~(tag >> 3) : tag >> 3);
        }

        return null;
    }

    /**
     * Decodes the copy made by termAt. Indices are relative to rs, and buf caches results, so
     * shared variables map to one object and each cell is decoded once. A reference to another
     * cell takes that cell's object; a header builds a list or compound and fills its arguments
     * from the following cells.
     */
    private void decodeTermTree(int[] stack, int rs, MinervaTerm[] buf, int bi) {
        if (buf[bi] != null) {
            return;
        }
        int ref = stack[(rs + bi)];

        if (ref >= 0) {
            if (ref == bi) {
                buf[bi] = new MinervaVariable();

                return;
            }
            decodeTermTree(stack, rs, buf, ref);

            buf[bi] = buf[ref];

            return;
        }
        if ((ref & 0x3) != 0) {
            buf[bi] = decodeTerm(ref);

            return;
        }
        int count;
        MinervaStruct struct;

        if (ref == this.listCode) {
            count = 2;
            struct = new MinervaList();

        } else {
            Literal predicate = this.literals[(~(ref >> 2))];
            String name = ((Symbol) predicate.deref()).getText();

            count = predicate.getArity();

            struct = new MinervaCompound(name, count);

        }
        buf[bi] = struct;

        for (int index = 1; index <= count; index++) {
            decodeTermTree(stack, rs, buf, bi + index);
            struct.setArg(index - 1, buf[(bi + index)]);
        }

    }

    /**
     * Prepares the argument registers for calling the goal in register 0 with
     * the continuation in register 1; a cut inside the goal refers to the
     * given choice point.
     */
    Literal callGoal(int cutChoice) throws MinervaException {
        // The argument registers of a compound goal are loaded from its arguments; an atom has
        // none. The continuation goes last, and the procedure interned with one more argument is
        // returned. Control constructs of arity 2 and '!' also get the cut choice point as an
        // extra argument before the continuation. Example: (a, b) fills registers a, b, the cut
        // point and the continuation, and calls ','/4.
        int[] stk = this.stack;
        int arg0 = derefCell(0);
        int arg1 = derefCell(1);
        Symbol functor = null;
        int arity = 0;
        int addCut = 0;

        if (isVar(arg0)) {
            throwTypeError("callable", arg0);

            return null;
        }
        if (isCompound(arg0)) {
            Procedure pred = (Procedure) getLiteral(arg0);

            functor = (Symbol) pred.deref();
            arity = pred.getArity();
            addCut = (arity == 2) && (pred.isControl()) ? 1 : 0;

            for (int i = 0; i < arity; i++) {
                stk[i] = getArgRef(i, arg0);
            }
        } else if (TermMachine.isAtomTag(arg0)) {
            functor = (Symbol) this.literals[(~(arg0 >> 2))];

            if (functor == this.cutAtom) {
                addCut = 1;
            }
        } else {
            throwTypeError("callable", arg0);

            return null;
        }

        if (addCut != 0) {
            stk[(arity++)] = (cutChoice >= 0 ? (~cutChoice << 3) + 2
                    : (cutChoice << 3) + 6);
        }

        stk[arity] = arg1;

        return Procedure.intern(this, functor, arity + 1);
    }

    /**
     * Opens the standard streams in the requested encoding, then creates and retains the
     * procedures the interpreter refers to directly, so sweep never frees them. The core built-ins
     * come first, then the interface modules, whose order fixes their bipTable index. The control
     * constructs are flagged last.
     */
    MinervaEngine(Applet contextApplet, String systemEncoding,
            boolean checkUtf8, boolean notifyConsole, String[] programArgs,
            String[] mainOptions) throws MinervaSystemError {
        super(systemEncoding, notifyConsole);

        this.applet = contextApplet;
        this.programArgs = programArgs;
        this.mainOptions = mainOptions;

        try {
            this.input = openReader(System.in, "user_input", systemEncoding,
                    checkUtf8);
            this.output = openWriter(System.out, systemEncoding);
            this.logWriter = new PrintWriter(openWriter(System.err,
                    systemEncoding), true);
        } catch (IOException e) {
            throw new MinervaSystemError("encoding not supported: "
                    + systemEncoding);
        }

        // predefined_predicate passes its third argument to setKind as the code address, so these
        // continuations jump to the fixed addresses 1 and 2.
        this.callFunctor2 = (~predefined_predicate(null, 1, 1).order << 2);
        this.catchFunctor = (~predefined_predicate(null, 2, 3).order << 2);
        this.haltPredicate = predefined_predicate("system__halt", 1, 2);
        this.cutAtom = AtomLiteral.fromText(this, "!");
        this.eventAtom = AtomLiteral.fromText(this, "event");
        this.parentPredicate = Procedure.intern(this, "system__parent", 2);

        Procedure emptyAtom = Procedure.intern(this, Atom.empty(this), 3);
        this.coCheckPredicate = Procedure.intern(this, "co_check", 3);
        this.coMergePredicate = Procedure.intern(this, "co_merge", 3);
        this.parentFunctor = (~this.parentPredicate.order << 2);
        this.constraintMarker = (~emptyAtom.order << 2);

        this.debuggerPredicate = Procedure.intern(this, "system__debugger", 2);
        this.breakpointPredicate = Procedure.intern(this,
                "system__breakpoint", 2);

        this.haltPredicate.retain();
        this.cutAtom.retain();
        this.eventAtom.retain();
        this.parentPredicate.retain();
        emptyAtom.retain();
        this.coCheckPredicate.retain();
        this.coMergePredicate.retain();

        this.debuggerPredicate.retain();
        this.breakpointPredicate.retain();

        registerBips(bipDescriptors);

        addInterface(new StreamBuiltins(systemEncoding, checkUtf8, this.input,
                this.output, this.logWriter));

        addInterface(new BuiltinBlackboard());
        addInterface(new AtomBuiltins());
        addInterface(new StringBips());
        addInterface(new ArithmeticBips());
        addInterface(new ReflectBip());
        addInterface(new ClauseDatabaseBips());
        addInterface(new SocketBuiltin());
        addInterface(new TimerBuiltin());

        defineControl(",", 2);
        defineControl(";", 2);
        defineControl("->", 2);
    }

    /**
     * Salted string hash. The module name is prefixed when present, the length plus 1 is
     * multiplied by y, and then each character is shifted in with a bit-mixing step. Example: x
     * null, y 3, z "ab": 9, then 36 + 97 = 133, then 532 + 98 = 630, mixed to 626.
     */
    private static int hashString(String x, int y, String z) {
        if (x != null) {
            z = x + '#' + z;
        }
        int h = z.length() + 1;

        h *= y;
        for (int i0 = 0; i0 < z.length(); i0++) {
            h <<= 2;
            h = h + z.charAt(i0);
            h = h ^ (h & 0xA5300) >> 7;
        }
        return h & 0x7FFFFFFF;
    }

    /**
     * Example: 20051231 gives (20051231 - 1997) / 100 = 200492, plus 3179 = 203671, times 101 =
     * 20570771.
     */
    private static int hashDate(int y) {
        return 101 * (3179 + (y - 1997) / 100) & 0x7FFFFFFF;
    }

    /**
     * Multiplication and shifts are done before the mask. Example: (1, 2, 3) gives 6 + 1048576 +
     * 2048 + 3 = 1050633.
     */
    private static int hashTriple(int x, int y, int z) {
        return x * y * z + (x << 20) + (y << 10) + z & 0x7FFFFFFF;
    }

    final synchronized void showLicense() {
        new LicenseSplash("MINERVA license info", this);
    }

    /**
     * Looks at pc and pc - 1 for an entry hook (opcode 84 or 86) and returns the literal its
     * operand names, or null when neither word is a hook.
     */
    private Literal findCallerLiteral(int pc) {
        int d = 0;

        do {
            if (pc - d >= 0) {
                int opCode = this.code[(pc - d)];

                switch (opCode & 0x7E) {
                case 84:
                case 86:
                    return this.literals[(~(this.ints[(opCode >>> 7)] >> 2))];
                }
            }
        } while (++d < 2);
        return null;
    }

    /* tests unifiability of registers 0 and 1 and undoes the bindings */
    private boolean notUnifiable(int savedTop) throws MinervaException {
        // Unification runs on the engine's trail starting at the caller's trail index. Every
        // binding it made is then undone, so the built-in leaves no bindings behind.
        this.trailTop = savedTop;
        boolean unified = unifyTerms(0, 1);

        while (this.trailTop > savedTop) {
            int cell = this.trail[(--this.trailTop)];

            this.stack[cell] = cell;
        }

        if (unified)
            return false;

        return true;
    }

    /**
     * Recursive unification for built-ins. All arguments but the last recurse, and the last is
     * followed in the loop. A variable on either side is bound and trailed unconditionally; two
     * differing values fail.
     */
    private boolean unifyTerms(int left, int right) throws MinervaException {
        int[] stk = this.stack;
        int cell0;
        int cell1;

        while (true) {
            cell0 = left;
            left = stk[cell0];
            if (left >= 0 && left != cell0) {
                continue;
            }
            do {
                cell1 = right;
                right = stk[cell1];
            } while (right >= 0 && right != cell1);

            if (left != right)
                break;
            if (left >= 0 || (left & 0x3) != 0)
                return true;

            int arity = this.literals[(~(right >> 2))].getArity();
            for (int l = 1; l < arity; l++) {
                if (!unifyTerms(cell0 + l, cell1 + l)) {
                    return false;
                }
            }
            left = cell0 + arity;
            right = cell1 + arity;
        }

        if (left >= 0) {
            stk[cell0] = ((right < 0) && ((right & 0x3) == 0) ? cell1 : right);
            if (this.trailTop >= this.trail.length) {
                this.trail = growTrail();
            }
            this.trail[(this.trailTop++)] = cell0;
            return true;
        }
        if (right >= 0) {
            stk[cell1] = ((left & 0x3) == 0 ? cell0 : left);
            if (this.trailTop >= this.trail.length) {
                this.trail = growTrail();
            }
            this.trail[(this.trailTop++)] = cell1;
            return true;
        }

        return false;
    }

    /**
     * The table doubles when full. register receives the module's index, which opcode 90 later
     * uses to find it.
     */
    public void addInterface(MrvaSysBip bip)
            throws MinervaSystemError {
        if (this.bipCount >= this.bipTable.length) {
            MrvaSysBip[] newTable = new MrvaSysBip[2 * this.bipCount];

            for (int i = 0; i < this.bipCount; i++) {
                newTable[i] = this.bipTable[i];
            }
            this.bipTable = newTable;
        }

        this.bipTable[this.bipCount] = bip;
        bip.register(this, this.bipCount++);
    }

    /**
     * User arity of the literal named by a hook instruction's operand, one less than its stored
     * arity.
     */
    private int arityOf(int opCode) {
        return this.literals[(~(this.ints[(opCode >>> 7)] >> 2))].getArity() - 1;
    }

    /**
     * Each procedure is bound to a fixed code address and retained.
     */
    public Procedure predefined_predicate(String name, int arity, int kind) {
        Procedure predicate = Procedure.intern(this, Symbol.fromText(this, name),
                arity);
        predicate.setKind(kind, 1);
        predicate.retain();
        return predicate;
    }

    /**
     * Flags the procedure as a control construct so callGoal adds a cut argument when it is called
     * as a term.
     */
    private void defineControl(String text, int arity) {
        Procedure entry = Procedure.intern(this, text, arity);
        entry.setControl();
        entry.retain();
    }

    /**
     * load/1: loads a package and prepares the call of its initialization.
     */
    private Literal initPackage() throws MinervaException {
        // load(Name): a trailing ".mbc" is dropped. An I/O error becomes load_error. Like
        // handleUnknownGoal, an initialiser or debug information diverts into
        // system__init_package, with the original continuation moved to register 3. The moved
        // initialiser is retained so sweep keeps it; without either, load just succeeds.
        String packageName = getAtomName(derefCell(0));

        if (packageName.endsWith(".mbc")) {
            packageName = packageName.substring(0, packageName.length() - 4);
        }

        try {
            Procedure initGoal = getFunctor("system__init", 1);
            initGoal.setKind(0, 0);
            ExecutableLoader loader = loadPackage(packageName);

            if ((initGoal.hasKind())
                    || ((loader != null) && (loader.getDebugInfo() != null))) {
                this.stack[3] = this.stack[1];
                this.stack[0] = encodeAtom(packageName);

                if (initGoal.hasKind()) {
                    Procedure savedInit = Procedure.intern(this,
                            Symbol.empty(this), 1);
                    savedInit.setKind(initGoal.getAddress(), 1);
                    savedInit.retain();
                    initGoal.setKind(0, 0);
                    this.stack[1] = encodeAtom((Symbol) savedInit.deref());
                } else {
                    this.stack[1] = encodeAtom("true");
                }

                if ((loader != null) && (loader.getDebugInfo() != null)) {
                    this.stack[2] = encodeGeneric(loader.getDebugInfo());
                } else {
                    this.stack[2] = encodeAtom("null");
                }

                return getFunctor("system__init_package", 4);
            }
        } catch (IOException e) {
            throw new MinervaException("load_error", "source_sink", derefCell(0));
        }

        this.stack[0] = this.stack[1];

        return trueGoal;
    }
}
