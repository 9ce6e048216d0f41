/*
 * Declares a contract that mirrors the HttpServlet lifecycle, with setup, GET and POST request
 * handling, and teardown.
 */
package com.cyvilin.minerva.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServletInterface {

	/**
	 * Unlike HttpServlet.init, this also receives the servlet instance along with its
	 * ServletConfig.
	 */
	void init(HttpServlet servlet, ServletConfig config) throws ServletException;

	void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException;

	void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException;

	void destroy();
}
