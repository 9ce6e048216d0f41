package com.cyvilin.minerva.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet a container loads. It hands its lifecycle calls to a ServletHook.
 */
public class MinervaServlet extends HttpServlet{
	private ServletInterface hook = new ServletHook();

	public void init(ServletConfig arg_config) throws ServletException{
		// ServletHook reads the init-parameters through this servlet, so the config is stored first.
		super.init(arg_config);
		hook.init(this, arg_config);
	}

	protected void doGet(HttpServletRequest arg_request, HttpServletResponse arg_response) throws IOException, ServletException{
		hook.doGet(arg_request, arg_response);
	}

	protected void doPost(HttpServletRequest arg_request, HttpServletResponse arg_response) throws IOException, ServletException{
		hook.doPost(arg_request, arg_response);
	}

	public void destroy(){
		hook.destroy();
	}
}
