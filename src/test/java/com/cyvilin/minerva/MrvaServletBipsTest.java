/*
 * Tests the servlet integration at three levels. A Jetty server runs MinervaServlet over an
 * archive built by MinJar. A ServletHook is wired by reflection to exercise destroy and a failing
 * restart. The servlet builtins are called by index against dynamic proxies for the request and
 * response, with response calls logged for checking.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import com.cyvilin.minerva.minjar.MinJar;
import com.cyvilin.minerva.servlet.MinervaServlet;
import com.cyvilin.minerva.servlet.ServletHook;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MrvaServletBipsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void firstRequestBuildsTheEngineAndStopsAtTheLicenceCheck() throws Exception {
		// the default container ./WEB-INF/minerva/minerva.mca, made by MinJar
		File home = new File(tmp.getRoot(), "WEB-INF/minerva");
		home.mkdirs();
		File msp = new File(tmp.getRoot(), "app.msp");
		Files.write(msp.toPath(), "author=me\n".getBytes());
		// MinJar writes the archive to the default path, so the servlet finds it without any init
		// parameter.
		new MinJar().generate(new String[] {"-o", new File(home, "minerva.mca").getPath(), msp.getPath()});

		// Port 0 lets the system pick a free port, and the bound port is read back from the
		// connector after start.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase(tmp.getRoot().getPath());
		context.addServlet(MinervaServlet.class, "/*");
		server.setHandler(context);
		server.start();
		SplashCloser closer = new SplashCloser();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/x").openConnection();
			// The licence refusal comes back as HTTP 500 with the error text in the body. The body
			// is read from the error stream, because getInputStream throws on a 500.
			assertEquals(500, c.getResponseCode());
			try (InputStream in = c.getErrorStream()) {
				String page = new String(in.readAllBytes(), "UTF-8");
				assertTrue(page, page.contains("MINERVA exception: system_error(license error)"));
			}
		} finally {
			server.stop();
		}
		closer.join(5000);
		assertNotNull(closer.closed);
	}

	/** servlet_destroy/1, as a servlet's program defines it. */
	public static class Destroy extends MinervaBuiltin {
		public Destroy() {
			super(new MrvaBipDescr[] {new MrvaBipDescr("servlet_destroy", 1)});
		}

		public Literal evaluate(int index) {
			return trueGoal(1);
		}
	}

	@Test
	public void destroyHandsOnToServletDestroy() throws Exception {
		ServletHook hook = new ServletHook();
		Minerva minerva = new Minerva(new String[0]);
		minerva.addInterface(new Destroy());
		// The field is filled by reflection, so destroy finds an engine without the hook ever
		// being initialised.
		java.lang.reflect.Field f = ServletHook.class.getDeclaredField("minerva");
		f.setAccessible(true);
		f.set(hook, minerva);
		SplashCloser closer = new SplashCloser();
		// Reaching the engine brings up the licence splash, so a closed splash shows that destroy
		// handed on to servlet_destroy/1.
		hook.destroy();
		closer.join(5000);
		assertNotNull("servlet_destroy/1 was called", closer.closed);
	}

	@Test
	public void aRestartThatFailsIsTriedAgainOnTheNextRequest() throws Exception {
		// minerva_home holds no minerva.mca, so rebuilding the engine fails
		final String home = tmp.getRoot().getPath();
		// Every ServletContext method returns null, apart from Object's methods, which the proxy
		// answers itself.
		final ServletContext context = (ServletContext) proxy(ServletContext.class, (p, m, a) -> null);
		HttpServlet servlet = new HttpServlet() {
			// Only minerva_home gets an answer, and it points at the empty temporary folder.
			public String getInitParameter(String name) {
				return name.equals("minerva_home") ? home : null;
			}

			public ServletContext getServletContext() {
				return context;
			}
		};
		// servlet_restart(S) on the running engine's builtins
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		MrvaServletBips b = new MrvaServletBips();
		e.addInterface(b);
		e.setCell(0, e.encodeGeneric(servlet));
		b.evaluate(87);
		ServletHook hook = new ServletHook();
		String[] names = {"minerva", "bips", "servlet"};
		Object[] values = {new Minerva(new String[0]), b, servlet};
		// Each private field is set to the value at the same index in values.
		for (int i = 0; i < names.length; i++) {
			java.lang.reflect.Field f = ServletHook.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			f.set(hook, values[i]);
		}
		// Two requests in a row must both fail and name minerva.mca, so a failed rebuild is tried
		// again rather than remembered. The null request and response are not reached, because the
		// rebuild fails first.
		for (int i = 0; i < 2; i++) {
			try {
				hook.doGet(null, null);
				fail("request served without an engine");
			} catch (ServletException x) {
				assertTrue(x.getMessage(), x.getMessage().contains("minerva.mca"));
			}
		}
		hook.destroy();
	}

	/** Object's methods act on identity (the engine keys wrapped objects by them); the rest go to h. */
	private static Object proxy(Class type, InvocationHandler h) {
		// equals compares the proxy by reference and hashCode uses the identity hash. toString
		// returns the interface name, and every other call goes to h.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) ->
				m.getDeclaringClass() != Object.class ? h.invoke(p, m, a)
				: m.getName().equals("equals") ? (Object) (p == a[0])
				: m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : type.getName());
	}

	@Test
	public void evaluateDrivesRequestAndResponse() throws Exception {
		MinervaEngine e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		MrvaServletBips b = new MrvaServletBips();
		e.addInterface(b);
		e.stackTop = 256; // terms above the argument cells, as callForeign starts
		Vector calls = new Vector();
		// Each response call is logged as its name and first argument, with a cookie written as
		// name=value, plus the second argument when there is one.
		Object resp = proxy(HttpServletResponse.class, (p, m, a) -> {
					calls.add(m.getName() + " " + (a[0] instanceof Cookie ? ((Cookie) a[0]).getName() + "=" + ((Cookie) a[0]).getValue() : a[0])
							+ (a.length > 1 ? " " + a[1] : ""));
					return null;
				});
		// getHeader answers only Accept, with text/html, and getHeaders gives en then fr for any
		// name. Every other call returns null.
		Object req = proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getHeader") && a[0].equals("Accept") ? "text/html"
				: m.getName().equals("getHeaders") ? new Vector(Arrays.asList("en", "fr")).elements() : null);

		// response_set_status(Resp, not_found)
		e.setCell(0, e.encodeGeneric(resp));
		e.setCell(1, e.encodeAtom("not_found"));
		b.evaluate(58);
		// response_set_header(Resp, 'X-Minerva', yes)
		e.setCell(0, e.encodeGeneric(resp));
		e.setCell(1, e.encodeAtom("X-Minerva"));
		e.setCell(2, e.encodeAtom("yes"));
		b.evaluate(56);
		// cookie_create(sid, '42', C), then response_add_cookie(Resp, C)
		e.setCell(0, e.encodeAtom("sid"));
		e.setCell(1, e.encodeAtom("42"));
		// The new cookie is bound through the returned unify goal and read from cell 1. It is then
		// passed as the response's second argument.
		assertSame(e.unify3Goal, b.evaluate(71));
		int cookie = e.derefCell(1);
		e.setCell(0, e.encodeGeneric(resp));
		e.setCell(1, cookie);
		b.evaluate(46);
		assertEquals("[setStatus 404, setHeader X-Minerva yes, addCookie sid=42]", calls.toString());

		// request_get_header(Req, 'Accept', V) unifies V with the value; a missing header fails
		e.setCell(0, e.encodeGeneric(req));
		e.setCell(1, e.encodeAtom("Accept"));
		assertSame(e.unify3Goal, b.evaluate(27));
		assertEquals("text/html", e.getAtomName(e.derefCell(1)));
		e.setCell(0, e.encodeGeneric(req));
		e.setCell(1, e.encodeAtom("Cookie"));
		// getHeader gives null for Cookie here, which the builtin turns into failure.
		assertSame(e.failGoal, b.evaluate(27));
		// request_get_headers(Req, 'Accept-Language', Vs) unifies Vs with the values, in order
		e.setCell(0, e.encodeGeneric(req));
		e.setCell(1, e.encodeAtom("Accept-Language"));
		// The values keep the enumeration's order, which gives [en,fr].
		assertSame(e.unify3Goal, b.evaluate(29));
		StringWriter w = new StringWriter();
		e.writeTerm(w, e.derefCell(1), false);
		assertEquals("[en,fr]", w.toString());

		// a status name outside the table, and a request where a response is expected
		e.setCell(0, e.encodeGeneric(resp));
		e.setCell(1, e.encodeAtom("teapot"));
		try {
			b.evaluate(58);
			fail("unknown status name accepted");
		} catch (MinervaException x) {
			assertEquals("domain_error(http_status_code)", x.toString());
		}
		// The request proxy implements only HttpServletRequest, so index 58 rejects it where a
		// response is needed.
		e.setCell(0, e.encodeGeneric(req));
		try {
			b.evaluate(58);
			fail("request taken for a response");
		} catch (MinervaException x) {
			assertTrue(x.toString(), x.toString().contains("http_response"));
		}
	}
}
