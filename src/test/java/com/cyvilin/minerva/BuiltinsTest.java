/*
 * Unit tests for the builtin modules that call evaluate directly on a bare MinervaEngine.
 * Arguments go into cells 0 upward, and each test checks the goal that comes back and the cells
 * the builtin rewrote, covering atoms, arithmetic, reflection, blackboards and classes, sockets
 * and timers.
 */
package com.cyvilin.minerva;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class BuiltinsTest {
	MinervaEngine e;
	int cont;

	public BuiltinsTest() throws Exception {
		e = new MinervaEngine(null, null, false, false, new String[0], new String[0]);
		e.stackTop = 256; // terms above the argument cells, as callForeign starts
		// cont is a plain atom used as the continuation, so tests can see which cell the builtin
		// moved it to.
		cont = e.encodeAtom("cont");
	}

	/** Puts the argument codes into cells 0.. and evaluates builtin index of b. */
	Literal run(MrvaSysBip b, int index, int... args) throws Exception {
		for (int i = 0; i < args.length; i++)
			e.setCell(i, args[i]);
		return b.evaluate(index);
	}

	String cell(int i) {
		return e.toString(e.derefCell(i));
	}

	/** Runs a builtin whose last argument is the output: it must return Out = Value, then cont. */
	int value(MrvaSysBip b, int index, int... inputs) throws Exception {
		// A builtin with an output returns unify3Goal with the two terms to unify in cells 0 and 1
		// and the continuation in cell 2. The order of the two terms is not fixed, so whichever
		// cell still holds the fresh out variable marks the other cell as the result.
		int out = e.newVar();
		int[] args = java.util.Arrays.copyOf(inputs, inputs.length + 2);
		args[inputs.length] = out;
		args[inputs.length + 1] = cont;
		assertSame(e.unify3Goal, run(b, index, args));
		assertEquals(cont, e.derefCell(2));
		int v = e.derefCell(0);
		if (v == out)
			return e.derefCell(1);
		assertEquals(out, e.derefCell(1));
		return v;
	}

	String text(MrvaSysBip b, int index, int... inputs) throws Exception {
		return e.toString(value(b, index, inputs));
	}

	int atom(String s) {
		return e.encodeAtom(s);
	}

	int list(int... items) throws Exception {
		return e.newListFromArray(items);
	}

	void assertError(String error, MrvaSysBip b, int index, int... args) throws Exception {
		// Only MinervaException is caught, so any other exception, such as ArithmeticException,
		// escapes and fails the test.
		try {
			run(b, index, args);
			fail("no " + error);
		} catch (MinervaException x) {
			assertEquals(error, x.toString());
		}
	}

	@Test
	public void atomBuiltins() throws Exception {
		AtomBuiltins a = new AtomBuiltins();
		e.addInterface(a);
		assertEquals("5", text(a, 6, atom("hello")));
		assertEquals("[97,98]", text(a, 1, atom("ab")));
		run(a, 1, e.newVar(), list(e.fromLong(104), e.fromLong(105)), cont);
		assertEquals("hi", cell(1));
		// sub_atom(hello, B, 2, 1, Sub): B = 2, Sub = ll
		assertSame(e.unify5Goal, run(a, 9, atom("hello"), e.newVar(), e.fromLong(2), e.fromLong(1), e.newVar(), cont));
		// With B and Sub unbound the builtin returns unify5Goal, and the assertion reads B from
		// cell 0, Sub from cell 3 and cont from cell 4.
		assertEquals("2 ll cont", cell(0) + " " + cell(3) + " " + cell(4));
		// sub_atom(hello, 0, 3, A, he) fails: Sub is shorter than Length
		assertSame(e.failGoal, run(a, 9, atom("hello"), e.fromLong(0), e.fromLong(3), e.newVar(), atom("he"), cont));
		// sub_atom(hello, 1, L, A, ell): L = 3, A = 1
		run(a, 9, atom("hello"), e.fromLong(1), e.newVar(), e.newVar(), atom("ell"), cont);
		assertEquals("3 1", cell(1) + " " + cell(3));
		// When only After is known the answer is not unique, so the builtin hands over to the
		// system__sub_atom/6 procedure rather than answering itself.
		assertSame(e.getFunctor("system__sub_atom", 6),
			run(a, 9, atom("hello"), e.newVar(), e.newVar(), e.fromLong(1), e.newVar(), cont));
	}

	@Test
	public void arithmetic() throws Exception {
		ArithmeticBips m = new ArithmeticBips();
		e.addInterface(m);
		// 0xfffffff is 2^28 - 1, the largest value the integer tag can hold, because writeRef
		// decodes it as ~(ref >> 3) over 29 bits; adding 1 gives 2^28, which has to be boxed.
		int sum = value(m, 0, e.fromLong(0xfffffff), e.fromLong(1));
		assertEquals(1, sum & 3); // boxed, no longer an inline integer
		assertEquals(0x10000000L, e.toLongChecked(sum));
		// 2^40 times 2^20 is 2^60, which is beyond int range, so the result travels as a long.
		assertEquals(1L << 60, e.toLongChecked(value(m, 2, e.fromLong(1L << 40), e.fromLong(1L << 20))));
		try {
			// A zero second operand raises Java's ArithmeticException itself, not a
			// MinervaException.
			run(m, 4, e.fromLong(7), e.fromLong(0), e.newVar(), cont);
			fail();
		} catch (ArithmeticException x) {
		}
	}

	@Test
	public void reflection() throws Exception {
		ReflectBip r = new ReflectBip();
		e.addInterface(r);
		int pointClass = value(r, 0, atom("java.awt.Point"));
		int intClass = value(r, 0, atom("int"));
		int ctor = value(r, 5, pointClass, list(intClass, intClass));
		int p = value(r, 1, ctor, list(e.fromLong(3), e.fromLong(4)));
		assertEquals(new Point(3, 4), e.toObject(p));
		int dbl = value(r, 0, atom("double"));
		int dist = value(r, 3, pointClass, atom("distance"), list(dbl, dbl));
		// The distance from (3,4) to (0,0) is sqrt(9 + 16) = 5.0, and the first double parameter
		// accepts the integer 0.
		assertEquals("5.0", text(r, 4, dist, p, list(e.fromLong(0), e.fromDouble(0.0))));
		int y = value(r, 10, pointClass, atom("y"));
		assertEquals("4", text(r, 12, p, y));

		// declared builtins: pt_dist/4 (method), pt_y/2 (field), new_pt/3 (constructor)
		assertSame(e.trueGoal, run(r, 7, atom("pt_dist"), dist, cont));
		run(r, 13, atom("pt_y"), y, cont);
		run(r, 7, atom("new_pt"), ctor, cont);
		// The results follow the declarations in order: 14 is pt_dist from (3,4) to (3,0), giving
		// 4.0; 15 sets y to 9; 16 builds Point(1,2); and 17 reads Integer.MAX_VALUE.
		assertEquals("4.0", text(r, 14, p, e.fromLong(3), e.fromLong(0)));
		assertSame(e.trueGoal, run(r, 15, p, e.fromLong(9), cont));
		assertEquals(9, ((Point) e.toObject(p)).y);
		assertEquals(new Point(1, 2), e.toObject(value(r, 16, e.fromLong(1), e.fromLong(2))));
		int max = value(r, 10, value(r, 0, atom("java.lang.Integer")), atom("MAX_VALUE"));
		run(r, 13, atom("int_max"), max, cont);
		assertEquals("2147483647", text(r, 17));
		// each declared builtin is emitted under its arity plus the continuation
		assertTrue(Procedure.intern(e, "pt_dist", 5).hasKind() && Procedure.intern(e, "int_max", 2).hasKind());
		// A Point in place of a method object is refused with type_error(Method).
		assertError("type_error(Method)", r, 7, atom("bad"), p, cont);

		// This builds an int array of length 2, sets index 1 to 7 and reads it back.
		int array = value(r, 2, intClass, e.fromLong(2));
		assertSame(e.trueGoal, run(r, 8, array, e.fromLong(1), e.fromLong(7), cont));
		assertEquals("7", text(r, 9, array, e.fromLong(1)));
	}

	@Test
	public void blackboardAndClasses() throws Exception {
		BuiltinBlackboard b = new BuiltinBlackboard();
		e.addInterface(b);
		int board = atom("board");
		// The first create succeeds, and a second create on the same atom raises the permission
		// error below.
		assertSame(e.trueGoal, run(b, 0, board, cont));
		assertError("permission_error(modify, variable)", b, 0, board, cont);
		int value = e.allocNamed("f", e.fromLong(1), list(atom("a")));
		run(b, 1, board, atom("k"), value, cont);
		assertEquals("f(1,[a])", text(b, 2, board, atom("k")));
		// A key that was never put fails rather than raising an error.
		assertSame(e.failGoal, run(b, 2, board, atom("other"), e.newVar(), cont));

		int point = atom("point");
		run(b, 20, point, cont);
		assertError("permission_error(modify, object)", b, 20, point, cont);
		int obj = value(b, 21, point);
		run(b, 22, point, atom("m"), e.fromLong(1), atom("impl"), cont);
		// The message m(a) dispatches to impl/3, with the one message argument a in cell 0
		// followed by obj in cell 1.
		assertSame(Procedure.intern(e, "impl", 3), run(b, 23, obj, e.allocNamed("m", atom("a")), cont));
		assertEquals("a", cell(0));
		assertEquals(obj, e.derefCell(1));
		assertError("existence_error(method)", b, 23, obj, atom("n"), cont);
		// Instantiating an atom that was never made a class is a type error, not a failure.
		assertError("type_error(class)", b, 21, atom("nosuch"), e.newVar(), cont);
		// an object is a blackboard of its own
		run(b, 1, obj, atom("k"), atom("v"), cont);
		assertEquals("v", text(b, 2, obj, atom("k")));
	}

	/** open(Socket, Mode, S, [socket, binary]) on a StreamBuiltins module; returns S. */
	int openSocket(StreamBuiltins st, int socket, String mode) throws Exception {
		// The mode and the [socket, binary] options open a stream over the socket, and the stream
		// comes back in cell 0.
		run(st, 50, socket, atom(mode), e.newVar(), list(atom("socket"), atom("binary")), cont);
		return e.derefCell(0);
	}

	@Test(timeout = 20000)
	public void socketExchangesATerm() throws Exception {
		SocketBuiltin sb = new SocketBuiltin();
		StreamBuiltins st = new StreamBuiltins(null, false, null, null, null);
		e.addInterface(sb);
		e.addInterface(st);
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int client = value(sb, 2, atom("127.0.0.1"), e.fromLong(server.getLocalPort()));
		Socket accepted = server.accept();
		int out = openSocket(st, client, "write");
		int in = openSocket(st, e.encodeGeneric(accepted), "read");
		int x = e.newVar();
		int[] items = {e.fromLong(1), e.fromLong(300), e.fromLong(100000), e.fromLong(1L << 40)};
		// x appears twice, so the receiver must keep both places sharing one variable; the list
		// runs from small values up to 2^40, and the atom needs quoting.
		assertSame(e.trueGoal, run(sb, 6, out, e.allocNamed("t", new int[] {x, list(items), x, e.fromDouble(2.5), atom("a b")}), cont));
		int t = value(sb, 7, in);
		assertEquals("t(_,[1,300,100000,1099511627776],_,2.5,'a b')", e.toString(t).replaceAll("_[0-9]+", "_"));
		// Both arguments deref to the same ref, so the shared variable survived the round trip.
		assertEquals(e.getArgRef(0, t), e.getArgRef(2, t));
		assertTrue(e.isVar(e.getArgRef(0, t)));
		run(sb, 3, client, cont);
		assertTrue(((Socket) e.toObject(client)).isClosed());
		accepted.close();
		server.close();
	}

	@Test(timeout = 20000)
	public void socketServerStopsAndLongListsArriveWhole() throws Exception {
		SocketBuiltin sb = new SocketBuiltin();
		e.addInterface(sb);
		// server_stop ends a server that no client reaches, and frees its port
		ServerThread server = (ServerThread) e.toObject(value(sb, 0, e.fromLong(0), e.fromLong(1), atom("accept")));
		run(sb, 1, e.encodeGeneric(server), cont);
		// join waits at most 5 s, after which the thread must have ended and closed its socket.
		server.join(5000);
		assertFalse(server.isAlive());
		assertTrue(server.serverSocket.isClosed());

		// a list of many cells is read without a frame per cell, by receive and by a listener
		int[] items = new int[300000];
		for (int i = 0; i < items.length; i++)
			items[i] = e.fromLong(i % 7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		run(sb, 6, e.encodeGeneric(new DataOutputStream(bytes)), list(items), cont);
		int n = 0;
		for (int l = value(sb, 7, e.encodeGeneric(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))); e.isList(l); l = e.nextListCell(l))
			n++;
		assertEquals(items.length, n);
		// readTerm decodes the same bytes into MinervaTerm objects instead of engine cells, and
		// the walk along argument 1 ends at [].
		MinervaTerm t = sb.readTerm(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		for (n = 0; t instanceof MinervaList; t = ((MinervaList) t).getArg(1))
			n++;
		assertEquals(items.length, n);
		assertEquals("[]", t.toString());
	}

	boolean splashShowing() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof LicenseSplash && frames[i].isShowing())
				return true;
		return false;
	}

	@Test(timeout = 30000)
	public void timerFiresUnlessStopped() throws Exception {
		TimerBuiltin tb = new TimerBuiltin();
		e.addInterface(tb);
		int stopped = value(tb, 0, atom("tick"));
		run(tb, 1, stopped, e.fromLong(300), cont);
		// Index 4 succeeds while the timer runs and fails once index 2 has stopped it.
		assertSame(e.trueGoal, run(tb, 4, stopped, cont));
		run(tb, 2, stopped, cont);
		assertSame(e.failGoal, run(tb, 4, stopped, cont));
		// 800 ms covers more than two 300 ms periods, so a stopped timer that still fired would
		// have shown the splash.
		Thread.sleep(800);
		assertFalse(splashShowing());
		run(tb, 3, stopped, cont);

		// a timer that fires calls its goal, which stops at the licence check
		int fires = value(tb, 0, atom("tick"));
		SplashCloser closer = new SplashCloser();
		run(tb, 1, fires, e.fromLong(50), cont);
		// The 50 ms timer's goal reaches the licence check, the closer must see it within 20 s,
		// and afterwards the timer no longer counts as running.
		closer.join(20000);
		assertNotNull(closer.closed);
		assertSame(e.failGoal, run(tb, 4, fires, cont));
		run(tb, 3, fires, cont);
	}
}
