/*
 * Command-line launcher that builds a Minerva engine from the arguments, runs one goal and turns
 * the engine's state into the process exit code. main calls init, then start, then exits unless
 * the engine reports daemon mode. start loads system_main when main/1 is not yet defined, then
 * runs main with the user arguments, or runs break if main/1 is still missing.
 */
package com.cyvilin.minerva;

import java.io.IOException;

public class Application {
	Minerva minerva = null;

	public int getExitValue() {
		if (minerva != null) {
			return minerva.getExitValue();
		} else {
			// Without an engine, because init failed or was never called, the exit value is 1.
			return 1;
		}
	}

	/**
	* Main application entry point.
	*
	*/
	static public void main(String argv[]) {
		try {
			Application app = new Application();
			app.init(argv);
			app.start();
			// In daemon mode the process is not exited here.
			if (!app.is_daemon()) {
				System.exit(app.getExitValue());
			}
		} catch (MinervaException e) {
			System.err.println(e.toString());
			System.exit(1);
		} catch (Exception e) {
			System.err.println(e.toString());
			System.exit(1);
		}
	}

	/**
	* Starts the application.
	*/
	public void start() throws IOException, MinervaSystemError {
		if (!minerva.isDefined("main", 1)) {
			minerva.load("system_main");
		}
		if (minerva.isDefined("main", 1)) {
			minerva.execute("main", MinervaList.create(minerva.getUserArguments()));
		} else {
			minerva.execute("break");
		}
	}

	public void addInterface(MrvaSysBip b) throws MinervaSystemError {
		minerva.addInterface(b);
	}

	public boolean is_daemon() {
		if ((minerva != null) && minerva.is_daemon()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	* Initializes the application.
	*/
	public void init(String argv[]) throws IOException, MinervaSystemError {
		minerva = new Minerva(argv);
	}

}
