/*
 * Connects servlet calls to an interpreter built by loadMinerva from init parameters. That method
 * passes the container, search path, syntax and encoding as arguments, registers MrvaServletBips,
 * loads the main program and runs servlet_init/1 if it is defined. doGet and doPost first call
 * checkReload, which rebuilds everything when the last start failed or the bips request a restart.
 * They then run servlet_get or servlet_post with the servlet, request and response.
 * cleanupLiterals follows every execution.
 */
package com.cyvilin.minerva.servlet;

import com.cyvilin.minerva.Minerva;
import com.cyvilin.minerva.MinervaException;
import com.cyvilin.minerva.MinervaObject;
import com.cyvilin.minerva.MrvaServletBips;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletHook implements ServletInterface, SingleThreadModel{
	private Minerva minerva = null;
	private MrvaServletBips bips = null;
	private HttpServlet servlet;

	/**
	 * For "./WEB-INF/minerva" it passes "/WEB-INF/minerva" to getRealPath; other paths and null
	 * are returned unchanged.
	 */
	private String resolvePath(ServletContext context, final String arg_path){
		if(arg_path != null && arg_path.startsWith("./")){
			return context.getRealPath(arg_path.substring(1));
		}else{
			return arg_path;
		}
	}

	/**
	 * Resolves each element between platform path separators and joins them again; "./a:/b" on
	 * Unix becomes getRealPath("/a") + ":/b".
	 */
	private String resolveSearchPath(ServletContext arg_context, final String arg_path){
		if(arg_path != null){
			String s;
			int idx1 = 0;
			StringBuffer sb = new StringBuffer();
			char pathSeparatorChar = File.pathSeparatorChar;
			do{
				int idx2 = arg_path.indexOf(pathSeparatorChar, idx1);
				if(idx2 >= 0){
					s = resolvePath(arg_context, arg_path.substring(idx1, idx2));
				}else{
					s = resolvePath(arg_context, arg_path.substring(idx1));
				}
				if(idx1 > 0){
					sb.append(pathSeparatorChar);
				}
				sb.append(s);
				idx1 = idx2 + 1;
			}while(idx1 > 0);
			return sb.toString();
		}else{
			return arg_path;
		}
	}

	public void init(HttpServlet arg_servlet, ServletConfig arg_config) throws ServletException{
		loadMinerva(arg_servlet);
	}

	private void loadMinerva(HttpServlet arg_servlet) throws ServletException{
		String minerva_home = arg_servlet.getInitParameter("minerva_home");
		String container = arg_servlet.getInitParameter("container");
		String search_path = arg_servlet.getInitParameter("search_path");
		String load = arg_servlet.getInitParameter("load");
		String syntax = arg_servlet.getInitParameter("syntax");
		String encoding = arg_servlet.getInitParameter("encoding");
		ServletContext context = arg_servlet.getServletContext();
		if(minerva_home == null){
			minerva_home = "./WEB-INF/minerva";
		}
		if(load == null){
			load = "./WEB-INF/minerva/main.mbc";
		}
		// substitute "." with real directory
		minerva_home = resolvePath(context, minerva_home);
		container = resolvePath(context, container);
		search_path = resolveSearchPath(context, search_path);
		load = resolvePath(context, load);
		try{
			// getRealPath may return null when the container cannot map the path, which lands
			// here.
			if(minerva_home == null){
				throw new Exception("'minerva_home' is undefined");
			}
			if(container == null){
				// The default container is "minerva.mca" inside the home directory.
				container = minerva_home + "/minerva.mca";
			}
			Vector args = new Vector();
			// set container of MINERVA
			args.addElement("-c");
			args.addElement(container);
			// set search path
			if(search_path != null){
				args.addElement("-sp");
				args.addElement(search_path);
			}
			if(syntax != null){
				args.addElement("-syntax");
				args.addElement(syntax);
			}
			if(encoding != null){
				args.addElement("-encoding");
				args.addElement(encoding);
			}
			String[] start_args = new String[args.size()];
			args.copyInto(start_args);
			// Stored before the interpreter is built, so checkReload can retry with it after a
			// later step fails.
			servlet = arg_servlet;
			minerva = new Minerva(start_args);
			bips = new MrvaServletBips();
			minerva.addInterface(bips);
			// load main program
			if(load != null){
				minerva.load(load);
			}
			// run servlet_init
			if(minerva.isDefined("servlet_init", 1)){
				minerva.execute("servlet_init", new MinervaObject(arg_servlet));
			}
		}catch(Exception e){
			// A start-up that failed is repeated by checkReload on the next request.
			bips = null;
			throw new ServletException("MINERVA exception: " + e.toString());
		}finally{
			// Runs on both paths, but only once an interpreter object exists.
			if(minerva != null){
				minerva.cleanupLiterals();
			}
		}
	}

	private void checkReload() throws ServletException{
		// bips is null after a failed start, so each request retries until a start succeeds.
		if(bips == null || bips.hasRestartRequest()){
			minerva = null;
			bips = null;
			loadMinerva(servlet);
		}
	}

	public void doGet(HttpServletRequest arg_request, HttpServletResponse arg_response) throws IOException, ServletException{
		checkReload();
		try{
			minerva.execute("servlet_get", new MinervaObject(servlet), new MinervaObject(arg_request), new MinervaObject(arg_response));
		}catch(MinervaException e){
			throw new ServletException("MINERVA error: " + e.toString());
		}finally{
			minerva.cleanupLiterals();
		}
	}

	public void doPost(HttpServletRequest arg_request, HttpServletResponse arg_response) throws IOException, ServletException{
		checkReload();
		try{
			minerva.execute("servlet_post", new MinervaObject(servlet), new MinervaObject(arg_request), new MinervaObject(arg_response));
		}catch(MinervaException e){
			throw new ServletException("MINERVA error: " + e.toString());
		}finally{
			minerva.cleanupLiterals();
		}
	}

	public void destroy(){
		// Runs only if servlet_destroy/1 is defined; errors are ignored so shutdown goes on.
		if(minerva != null && minerva.isDefined("servlet_destroy", 1)){
			try{
				minerva.execute("servlet_destroy", new MinervaObject(servlet));
			}catch(Exception e){
			}finally{
				minerva.cleanupLiterals();
			}
		}
	}
}
