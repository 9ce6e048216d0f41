/*
 * Exposes servlet requests, responses, sessions, cookies, servlet settings and multipart/form-data
 * uploads to logic programs as built-in predicates. evaluate maps a numeric id to one private
 * handler per predicate. Each handler reads its arguments through registry.derefCell, turns cells
 * into Java objects with a typed getter or into strings with getAtomName, calls the servlet API,
 * and returns a Literal that succeeds, binds an output argument, or fails. Multipart work starts
 * with multipart_create, which wraps the request body in a MultiPartFilter term that the other
 * multipart predicates then read one part at a time. The status-name table is built on first use,
 * and servlet_restart sets a flag that callers read back through hasRestartRequest.
 */
package com.cyvilin.minerva;

import com.cyvilin.minerva.servlet.HttpHeader;
import com.cyvilin.minerva.servlet.MultiPartBuffer;
import com.cyvilin.minerva.servlet.MultiPartFilter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.GenericServlet;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A predicate's arguments sit in cells 0 to arity minus one, and any output argument is the last
 * of them. The successful results built here pass on the cell at index arity, one past the last
 * argument. For example, request_get_header/3 reads cells 0 and 1, binds cell 2 and passes on cell
 * 3.
 */
public class MrvaServletBips extends MrvaSysBip {
  
  /**
   * Maps status atom names such as not_found to HttpServletResponse constants. It stays null until
   * getStatusCode first needs it, and initStatusCodes then fills it.
   */
  private Hashtable statusCodes = null;
  /**
   * Set only by servlet_restart and read through hasRestartRequest. Nothing in this class clears
   * it, so once set it stays true for the life of this object.
   */
  private boolean restartRequested = false;
  
  /**
   * Each typed getter below dereferences argument cell addr and converts it to the Java object it
   * refers to. If that object is of another class, it reports a type error named after the
   * expected kind, here multipart_filter.
   */
  private MultiPartFilter getMultiPartFilter(int addr) throws MinervaException {
    int c = registry.derefCell(addr);
    Object obj = registry.toObject(c);
    if (!(obj instanceof MultiPartFilter)) registry.throwTypeError("multipart_filter", c);
    return (MultiPartFilter)obj;
  }
  
  /**
   * Callers use the result only through GenericServlet, for init parameters, logging and the
   * servlet context.
   */
  private HttpServlet getHttpServlet(int addr) throws MinervaException {
    int c = registry.derefCell(addr);
    Object obj = registry.toObject(c);
    if (!(obj instanceof HttpServlet)) registry.throwTypeError("http_servlet", c);
    return (HttpServlet)obj;
  }  
  
  /**
   * Session getter used as the first argument of every session_ predicate.
   */
  private HttpSession getHttpSession(int addr) throws MinervaException {
    int c = registry.derefCell(addr);
    Object obj = registry.toObject(c);
    if (!(obj instanceof HttpSession)) registry.throwTypeError("http_session", c);
    return (HttpSession)obj;
  }
  
  /**
   * Several handlers keep the result in a ServletRequest variable because they need only the
   * protocol-independent methods.
   */
  private HttpServletRequest getHttpRequest(int addr) throws MinervaException {
    int c = registry.derefCell(addr);
    Object obj = registry.toObject(c);
    if (!(obj instanceof HttpServletRequest)) registry.throwTypeError("http_request", c);
    return (HttpServletRequest)obj;
  }
  
  /**
   * Response getter; handlers that need only getWriter or getOutputStream keep it as a
   * ServletResponse.
   */
  private HttpServletResponse getHttpResponse(int addr) throws MinervaException {
    int c = registry.derefCell(addr);
    Object obj = registry.toObject(c);
    if (!(obj instanceof HttpServletResponse)) registry.throwTypeError("http_response", c);
    return (HttpServletResponse)obj;
  }
  
  /**
   * Used for argument 0 of the cookie_ predicates and for argument 1 of response_add_cookie.
   */
  private Cookie getCookie(int addr) throws MinervaException {
    int c = registry.derefCell(addr);
    Object obj = registry.toObject(c);
    if (!(obj instanceof Cookie)) registry.throwTypeError("cookie", c);
    return (Cookie)obj;
  }  
  
  /**
   * Fills statusCodes with the HttpServletResponse status constants. Each key is the constant's
   * name in lower case without the SC_ prefix. For example, moved_temporarily maps to
   * SC_MOVED_TEMPORARILY, which is 302.
   */
  private void initStatusCodes() {
    statusCodes = new Hashtable();
    statusCodes.put("accepted", new Integer(HttpServletResponse.SC_ACCEPTED));
    statusCodes.put("bad_gateway", new Integer(HttpServletResponse.SC_BAD_GATEWAY));
    statusCodes.put("bad_request", new Integer(HttpServletResponse.SC_BAD_REQUEST));
    statusCodes.put("conflict", new Integer(HttpServletResponse.SC_CONFLICT));
    statusCodes.put("continue", new Integer(HttpServletResponse.SC_CONTINUE));
    statusCodes.put("created", new Integer(HttpServletResponse.SC_CREATED));
    statusCodes.put("expectation_failed", new Integer(HttpServletResponse.SC_EXPECTATION_FAILED));
    statusCodes.put("forbidden", new Integer(HttpServletResponse.SC_FORBIDDEN));
    statusCodes.put("gateway_timeout", new Integer(HttpServletResponse.SC_GATEWAY_TIMEOUT));
    statusCodes.put("gone", new Integer(HttpServletResponse.SC_GONE));
    statusCodes.put("http_version_not_supported", new
        Integer(HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED));
    statusCodes.put("internal_server_error", new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
    statusCodes.put("length_required", new Integer(HttpServletResponse.SC_LENGTH_REQUIRED));
    statusCodes.put("method_not_allowed", new Integer(HttpServletResponse.SC_METHOD_NOT_ALLOWED));
    statusCodes.put("moved_permanently", new Integer(HttpServletResponse.SC_MOVED_PERMANENTLY));
    statusCodes.put("moved_temporarily", new Integer(HttpServletResponse.SC_MOVED_TEMPORARILY));
    statusCodes.put("multiple_choices", new Integer(HttpServletResponse.SC_MULTIPLE_CHOICES));
    statusCodes.put("no_content", new Integer(HttpServletResponse.SC_NO_CONTENT));
    statusCodes.put("non_authoritative_information", new
        Integer(HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION));
    statusCodes.put("not_acceptable", new Integer(HttpServletResponse.SC_NOT_ACCEPTABLE));
    statusCodes.put("not_found", new Integer(HttpServletResponse.SC_NOT_FOUND));
    statusCodes.put("not_implemented", new Integer(HttpServletResponse.SC_NOT_IMPLEMENTED));
    statusCodes.put("not_modified", new Integer(HttpServletResponse.SC_NOT_MODIFIED));
    statusCodes.put("ok", new Integer(HttpServletResponse.SC_OK));
    statusCodes.put("partial_content", new Integer(HttpServletResponse.SC_PARTIAL_CONTENT));
    statusCodes.put("payment_required", new Integer(HttpServletResponse.SC_PAYMENT_REQUIRED));
    statusCodes.put("precondition_failed", new Integer(HttpServletResponse.SC_PRECONDITION_FAILED));
    statusCodes.put("proxy_authentication_required", new
        Integer(HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED));
    statusCodes.put("request_entity_too_large", new
        Integer(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE));
    statusCodes.put("request_timeout", new Integer(HttpServletResponse.SC_REQUEST_TIMEOUT));
    statusCodes.put("request_uri_too_long", new Integer(HttpServletResponse.SC_REQUEST_URI_TOO_LONG));
    statusCodes.put("requested_range_not_satisfiable", new
        Integer(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE));
    statusCodes.put("reset_content", new Integer(HttpServletResponse.SC_RESET_CONTENT));
    statusCodes.put("see_other", new Integer(HttpServletResponse.SC_SEE_OTHER));
    statusCodes.put("service_unavailable", new
        Integer(HttpServletResponse.SC_SERVICE_UNAVAILABLE));
    statusCodes.put("switching_protocols", new Integer(HttpServletResponse.SC_SWITCHING_PROTOCOLS));
    statusCodes.put("temporary_redirect", new Integer(HttpServletResponse.SC_TEMPORARY_REDIRECT));
    statusCodes.put("unauthorized", new Integer(HttpServletResponse.SC_UNAUTHORIZED));
    statusCodes.put("unsupported_media_type", new
        Integer(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE));
    statusCodes.put("use_proxy", new Integer(HttpServletResponse.SC_USE_PROXY));        
  }
  
  /**
   * Resolves a status atom to its numeric code by looking up the atom's name in statusCodes, so
   * not_found yields 404 and ok yields 200.
   */
  private int getStatusCode(int addr) throws MinervaException {
    String atom = registry.getAtomName(addr);
    // Builds the table on the first lookup; later calls reuse the same table.
    if (statusCodes == null) initStatusCodes();
    Object obj = statusCodes.get(atom);
    if (obj != null) return ((Integer)obj).intValue();
    // Any name not in the table raises a domain error of type http_status_code that carries the
    // cell. The lookup is case-sensitive, so Not_Found is rejected.
    throw new MinervaException("domain_error", "http_status_code", addr);
  }
  
  // multipart_has_more_elements(?MultipartFilter).
  private Literal multipartHasMoreElements() throws MinervaException {
    MultiPartFilter mpf = getMultiPartFilter(0);
    try {
      // Succeeds, passing on cell 1, when the filter reports another part. A false answer falls
      // through to the fail goal, and an IOException becomes resource_error with read.
      if (mpf.hasMoreElements()) return registry.makeTrueGoal(registry.derefCell(1));
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "read");
    }
    return registry.getFailGoal();    
  }
  
  /**
   * Turns one part header into the term http(Name, Value, Options). HttpHeader splits val into a
   * main value and named options, and Options is a list holding one Name = Option term for each
   * key it reports.
   */
  private int httpHeaderTerm(String hdr, String val) throws MinervaException {
    HttpHeader hh = new HttpHeader(val);
    // Starts from the empty list, so a header without options ends up with [] as its third
    // argument.
    int opts = registry.getNil();
    Enumeration names = hh.keys();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      String option = hh.getOption(name);
      int oterm = registry.allocNamed("=", registry.encodeAtom(name),
          registry.encodeAtom(option));
      // Prepending reverses the key order: keys k1 then k2 give [k2 = v2, k1 = v1].
      opts = registry.newListCell(oterm, opts);
    }
    // The header name and the parsed main value become atoms, and opts is the list built above.
    return registry.allocNamed("http", registry.encodeAtom(hdr),
        registry.encodeAtom(hh.getValue()), opts);
  }
  
  // multipart_next_element(?MultipartFilter, -Headers).
  private Literal multipartNextElement() throws MinervaException {
    MultiPartFilter mpf = getMultiPartFilter(0);
    // nextElement yields a table from header name to header text. Each entry is then parsed by
    // httpHeaderTerm.
    Hashtable headers = mpf.nextElement();
    Enumeration names = headers.keys();
    int hlist = registry.getNil();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      String value = (String)headers.get(name);
      int hterm = httpHeaderTerm(name, value);
      // Prepending means the list comes out in reverse of the table's key enumeration, which has
      // no defined order anyway.
      hlist = registry.newListCell(hterm, hlist);
    }
    // Binds argument 1 to the list of http terms and passes on cell 2.
    return registry.makeGoal(registry.derefCell(1),
        hlist, registry.derefCell(2));    
  }
  
  /**
   * Reads what remains of the current part into a growing byte array and decodes it with the named
   * charset. An unknown charset raises resource_error with unsupported_encoding, and a failed read
   * raises resource_error with read.
   */
  private String readString(MultiPartFilter mpf, String encoding) throws MinervaException {
    try {
      byte[] buffer = new byte[128];
      int c, offset = 0, l = buffer.length;
      // The loop repeats only while a read fills exactly the free space l. Each pass doubles the
      // array, copies the bytes so far and advances offset. With 300 bytes, reads return 128 (grow
      // to 256, offset 128), then 128 (grow to 512, offset 256), then 44, which ends the loop.
      while ((c = mpf.read(buffer, offset, l)) == l) {
        byte[] buf = new byte[buffer.length * 2];
        System.arraycopy(buffer, 0, buf, 0, buffer.length);
        offset += c;
        // Because offset always equals the old array's length after a full read, l works out to
        // that same length: 128 free bytes in a 256 array, 256 free bytes in a 512 array.
        l = buf.length - offset;
        buffer = buf;
      }
      // When the last read returned zero or a negative count, only the offset bytes already
      // gathered count. Otherwise the final partial read adds c. In the 300-byte example, offset
      // 256 plus c 44 decodes 300 bytes.
      return new String(buffer, 0, c > 0 ? offset + c : offset, encoding);
    }
    catch (UnsupportedEncodingException e) {
      throw new MinervaException("resource_error", "unsupported_encoding");
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "read");
    }
  }
  
  // multipart_get_content(?MultipartFilter, -Content).
  private Literal multipartGetContent() throws MinervaException {
    // ISO-8859-1 maps each byte to exactly one character, so every byte of the part survives in
    // the atom.
    String enc = "ISO-8859-1";
    MultiPartFilter mpf = getMultiPartFilter(0);
    String content = readString(mpf, enc);
    return registry.makeGoal(registry.derefCell(1),
        registry.encodeAtom(content), registry.derefCell(2));
  }
  
  // multipart_get_content(?MultipartFilter, +Encoding, -Content).
  private Literal multipartGetContentEncoded() throws MinervaException {
    MultiPartFilter mpf = getMultiPartFilter(0);
    // The encoding name is the text of the atom in argument 1 and goes straight to the String
    // constructor inside readString.
    String enc = registry.getAtomName(registry.derefCell(1));
    String content = readString(mpf, enc);
    return registry.makeGoal(registry.derefCell(2),
        registry.encodeAtom(content), registry.derefCell(3));
  }
  
  // multipart_get_stream(?MultipartFilter, -Stream).
  private Literal multipartGetStream() throws MinervaException {
    // No data is read here. getMultiPartFilter only rejects a non-filter argument, and the filter
    // term from cell 0 is itself bound to argument 1 as the stream.
    MultiPartFilter mpf = getMultiPartFilter(0);
    return registry.makeGoal(registry.derefCell(1),
        registry.derefCell(0), registry.derefCell(2));
  }
  
  // multipart_copyfile(?MultipartFilter, +Filename).
  private Literal multipartCopyFile() throws MinervaException {
    // Copies the rest of the current part into the file named by argument 1. Open, write and read
    // failures raise three different resource errors.
    MultiPartFilter mpf = getMultiPartFilter(0);
    String name = registry.getAtomName(registry.derefCell(1));
    OutputStream out;
    try {
      // Opening creates the file or truncates an existing one. A failure raises resource_error
      // with could_not_open_file before any part data is read.
      out = new FileOutputStream(name);
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "could_not_open_file");
    }
    try {
      byte[] buffer = new byte[1024];
      int r;
      // Reads up to 1024 bytes at a time until read returns a negative count, and writes each
      // chunk before the next read.
      while ((r = mpf.read(buffer)) >= 0) {
        try {
          out.write(buffer, 0, r);
        }
        catch (IOException e) {
          // A MinervaException is not an IOException, so this error passes the outer catch
          // unchanged and only the finally block runs on the way out.
          throw new MinervaException("resource_error", "write");
        }
      }
      // Closing inside the try means a failure to flush or close the file is reported as
      // resource_error with read.
      out.close();
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "read");
    }
    finally {
      // Closes the file on a failed read or write too; closing it again after success does nothing.
      try {
        out.close();
      }
      catch (IOException e) {
      }
    }
    // Succeeds with cell 2 once the loop has copied the whole part.
    return registry.makeTrueGoal(registry.derefCell(2));
  }
  
  // multipart_create(+HttpServletRequest, -MultipartFilter).
  private Literal multipartCreate() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    // The Content-Type header is parsed into a main value and options. Only the exact value
    // multipart/form-data passes, compared case-sensitively; anything else raises a resource_error
    // naming that type.
    HttpHeader ct = new HttpHeader(req.getContentType());
    if (!ct.getValue().equals("multipart/form-data")) {
      throw new MinervaException("resource_error", "multipart/form-data");
    }
    try {
      // The declared body length goes to MultiPartBuffer, and the boundary option of Content-Type
      // goes to MultiPartFilter, which splits the buffered body into parts.
      int len = req.getContentLength();
      String boundary = ct.getOption("boundary");
      ServletInputStream in = req.getInputStream();
      MultiPartBuffer mpb = new MultiPartBuffer(in, len);
      MultiPartFilter mpf = new MultiPartFilter(mpb, boundary);
      // The filter is wrapped as a generic term and bound to argument 1. The other multipart
      // predicates then find it in their argument 0.
      return registry.makeGoal(registry.derefCell(1),
          registry.encodeGeneric(mpf), registry.derefCell(2));
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "read");
    }
  }
  
  /**
   * The valueToLiteral overloads other than the boolean one share a convention: addr is the
   * predicate's arity, the value goes into the last argument at addr - 1, and cell addr is passed
   * on. For request_get_parameter/3, addr 3 binds argument 2. A null string means there is no
   * value, and the predicate fails.
   */
  private Literal valueToLiteral(String obj, int addr) throws MinervaException {
    if (obj != null) {
      return registry.makeGoal(registry.derefCell(addr - 1), 
          registry.encodeAtom(obj), registry.derefCell(addr));
    }
    return registry.getFailGoal();
  }
  
  /**
   * Numbers never fail. An int argument widens to this long overload instead of boxing into the
   * Object one, so a result of -1 is bound as the integer -1.
   */
  private Literal valueToLiteral(long n, int addr) throws MinervaException {
    return registry.makeGoal(registry.derefCell(addr - 1), 
        registry.fromLong(n), registry.derefCell(addr));
  }
  
  /**
   * Wraps a non-null Java object as a generic term; sessions, writers, streams and cookies reach
   * the program this way. A null object fails.
   */
  private Literal valueToLiteral(Object obj, int addr) throws MinervaException {
    if (obj != null) {
      return registry.makeGoal(registry.derefCell(addr - 1), 
          registry.encodeGeneric(obj), registry.derefCell(addr));
    }
    return registry.getFailGoal();    
  }
  
  /**
   * Booleans become success or failure rather than a bound value. So test predicates have no
   * output argument, and here addr is itself the cell passed on, as in request_is_secure/1 with
   * addr 1.
   */
  private Literal valueToLiteral(boolean b, int addr) throws MinervaException {
    if (b) return registry.makeTrueGoal(registry.derefCell(addr));
    return registry.getFailGoal();    
  }
  
  /**
   * Builds a list of atoms from an enumeration of strings. A null enumeration fails, and an empty
   * one binds [].
   */
  private Literal enumerationToLiteral(Enumeration names, int addr) throws MinervaException {
    if (names != null) {
      int list = registry.getNil();
      while (names.hasMoreElements()) {
        String item = (String)names.nextElement();
        // Prepending reverses the order: an enumeration a, b, c yields [c, b, a].
        list = registry.newListCell(registry.encodeAtom(item), list);
      }
      return registry.makeGoal(registry.derefCell(addr - 1), 
          list, registry.derefCell(addr));      
    }
    return registry.getFailGoal();    
  }
  
  /**
   * Converts a string array into an atom list in the same order. A null array fails, and an empty
   * array binds [].
   */
  private Literal stringArrayToLiteral(String[] a, int addr) throws MinervaException {
    if (a != null) {
      int list = registry.getNil();
      // Walking from the end and prepending keeps array order: for [a, b], i = 2 gives [b] and i =
      // 1 gives [a, b].
      for (int i = a.length; i > 0; ) {
        list = registry.newListCell(registry.encodeAtom(a[--i]), list);
      }
      return registry.makeGoal(registry.derefCell(addr - 1), 
          list, registry.derefCell(addr));      
    }
    return registry.getFailGoal();
  }
  
  /**
   * Builds the list the same way as stringArrayToLiteral, but each element becomes a generic
   * object term.
   */
  private Literal objectArrayToLiteral(Object[] a, int addr) throws MinervaException {
    if (a != null) {
      int list = registry.getNil();
      for (int i = a.length; i > 0; ) {
        list = registry.newListCell(registry.encodeGeneric(a[--i]), list);
      }
      return registry.makeGoal(registry.derefCell(addr - 1), 
          list, registry.derefCell(addr));      
    }
    return registry.getFailGoal();
  }
  
  // servlet_restart(?Servlet).
  private Literal servletRestart() throws MinervaException {
    // Only records the request. The servlet argument is not examined, so any term is accepted and
    // the predicate always succeeds.
    restartRequested = true;
    return registry.makeTrueGoal(registry.derefCell(1));
  }
  
  // servlet_get_init_parameter(?Servlet, +Name, -Value)
  private Literal servletGetInitParameter() throws MinervaException {
    GenericServlet s = getHttpServlet(0);
    // Argument 1 names the parameter. A parameter that is not configured yields null, so the
    // predicate fails.
    return valueToLiteral(s.getInitParameter(registry.getAtomName(registry.derefCell(1))), 3);  
  }
  
  // servlet_get_init_parameter_names(?Servlet, -Names).  
  private Literal servletGetInitParameterNames() throws MinervaException {
    GenericServlet s = getHttpServlet(0);
    return enumerationToLiteral(s.getInitParameterNames(), 2);    
  }
  
  // servlet_log(?Servlet, +Message)
  private Literal servletLog() throws MinervaException {
    GenericServlet s = getHttpServlet(0);
    int t = registry.derefCell(1);
    // Atoms are logged as their plain name, and any other term is first printed to text with
    // writeTerm.
    if (TermMachine.isAtomTag(t)) {
      s.log(registry.getAtomName(t));
    }
    else {
      // An IOException while printing is swallowed. Nothing is logged, but the predicate still
      // succeeds with cell 2.
      try {
        StringWriter strWriter = new StringWriter();
        registry.writeTerm(strWriter, t, true);
        s.log(strWriter.toString());
        strWriter.close();
      }
      catch (IOException e) {};
    }
    return registry.makeTrueGoal(registry.derefCell(2));
  }
  
  // servlet_get_real_path(?Servlet, +Path, -RealPath)
  private Literal servletGetRealPath() throws MinervaException {
    GenericServlet s = getHttpServlet(0);
    String path = registry.getAtomName(registry.derefCell(1));
    // Resolves the path through the servlet context; a null result makes the predicate fail.
    return valueToLiteral(s.getServletContext().getRealPath(path), 3);        
  }
  
  //servlet_get_mime_type(?Servlet, +File, -MIMEtype)
  private Literal servletGetMimeType() throws MinervaException {
    GenericServlet s = getHttpServlet(0);
    String file = registry.getAtomName(registry.derefCell(1));
    // A file whose MIME type the context cannot tell gives null, so the predicate fails.
    return valueToLiteral(s.getServletContext().getMimeType(file), 3);            
  }
  
  // request_get_parameter(?HttpServletRequest, +Param, -Value);
  private Literal requestGetParameter() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    String param = registry.getAtomName(registry.derefCell(1));
    return valueToLiteral(req.getParameter(param), 3);    
  }
  
  // request_get_parameter_names(?HttpServletRequest, -Names);
  private Literal requestGetParameterNames() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return enumerationToLiteral(req.getParameterNames(), 2);
  }
  
  // request_get_parameter_values(?HttpServletRequest, +Param, -Values);
  private Literal requestGetParameterValues() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    String param = registry.getAtomName(registry.derefCell(1));
    // All values of a repeated parameter are bound as an atom list, in the order
    // getParameterValues returns them. An absent parameter fails.
    return stringArrayToLiteral(req.getParameterValues(param), 3);        
  }
  
  // request_get_character_encoding(?HttpServletRequest, -Encoding);
  private Literal requestGetCharacterEncoding() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    // A request with no character encoding gives null, so the predicate fails.
    return valueToLiteral(req.getCharacterEncoding(), 2);            
  }
  
  // request_get_content_length(?HttpServletRequest, -Length);
  private Literal requestGetContentLength() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    // A length that the container reports as -1 is bound as -1 rather than making the predicate
    // fail.
    return valueToLiteral(req.getContentLength(), 2);                
  }
  
  // request_get_content_type(?HttpServletRequest, -Type);
  private Literal requestGetContentType() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getContentType(), 2);                    
  }
  
  // request_get_remote_addr(?HttpServletRequest, -Address);
  private Literal requestGetRemoteAddr() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getRemoteAddr(), 2);                        
  }
  
  // request_get_remote_host(?HttpServletRequest, -Host);
  private Literal requestGetRemoteHost() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getRemoteHost(), 2);                            
  }
  
  // request_get_scheme(?HttpServletRequest, -Scheme);
  private Literal requestGetScheme() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getScheme(), 2);                                
  }
  
  // request_get_server_name(?HttpServletRequest, -ServerName);
  private Literal requestGetServerName() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getServerName(), 2);                                    
  }
  
  // request_get_server_port(?HttpServletRequest, -Port);
  private Literal requestGetServerPort() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getServerPort(), 2);                                    
  }
  
  // request_is_secure(?HttpServletRequest)
  private Literal requestIsSecure() throws MinervaException {
    ServletRequest req = getHttpRequest(0);
    // Arity 1, so cell 1 is passed on; a request that is not secure makes the predicate fail.
    return valueToLiteral(req.isSecure(), 1);                                        
  }
  
  // request_get_auth_type(?HttpServletRequest, -AuthenticationScheme);
  private Literal requestGetAuthType() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getAuthType(), 2);                                            
  }
  
  // request_get_context_path(?HttpServletRequest, -ContextPath);
  private Literal requestGetContextPath() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getContextPath(), 2);                                            
  }
  
  // request_get_cookies(?HttpServletRequest, -Cookies);
  private Literal requestGetCookies() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    // getCookies returns null when the request has no cookies, so the predicate then fails instead
    // of binding []. Each element is a Cookie term that the cookie_ predicates accept.
    return objectArrayToLiteral(req.getCookies(), 2);    
  }
  
  // request_get_date_header(?HttpServletRequest, +Header, -Value);
  private Literal requestGetDateHeader() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    String header = registry.getAtomName(registry.derefCell(1));
    // getDateHeader gives milliseconds since the epoch, or -1 when the header is absent, and
    // either is bound as an integer.
    return valueToLiteral(req.getDateHeader(header), 3);            
  }  
  
  // request_get_header(?HttpServletRequest, +Header, -Value);
  private Literal requestGetHeader() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    String header = registry.getAtomName(registry.derefCell(1));
    return valueToLiteral(req.getHeader(header), 3);    
  }  
  
  // request_get_header_names(?HttpServletRequest, -Names);
  private Literal requestGetHeaderNames() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return enumerationToLiteral(req.getHeaderNames(), 2);                
  }
  
  // request_get_headers(?HttpServletRequest, +Name, -Values);
  private Literal requestGetHeaders() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    String name = registry.getAtomName(registry.derefCell(1));
    Enumeration values = req.getHeaders(name);
    // The enumeration is copied into a String array, so stringArrayToLiteral keeps the header
    // order. Two Accept headers a and b yield [a, b]. A null enumeration fails.
    return stringArrayToLiteral(values == null ? null : (String[])Collections.list(values).toArray(new String[0]), 3);
  }
  
  // request_get_int_header(?HttpServletRequest, +Name, -Value);
  private Literal requestGetIntHeader() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    String name = registry.getAtomName(registry.derefCell(1));
    try {
      String hdr = req.getHeader(name);
      if (hdr != null) {
        // The header is parsed as a base-10 int and bound through the long overload. A missing
        // header fails, and text such as abc raises syntax_error with number.
        return valueToLiteral(Integer.parseInt(hdr, 10), 3);
      }
      return registry.getFailGoal();
    }
    catch (NumberFormatException e) {
      throw new MinervaException("syntax_error", "number");
    }
  }
  
  // request_get_method(?HttpServletRequest, -Method);  
  private Literal requestGetMethod() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getMethod(), 2);                    
  }
  
  // request_get_path_info(?HttpServletRequest, -PathInfo);
  private Literal requestGetPathInfo() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getPathInfo(), 2);                        
  }
  
  // request_get_path_translated(?HttpServletRequest, -Path);
  private Literal requestGetPathTranslated() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getPathTranslated(), 2);                            
  }

  // request_get_query_string(?HttpServletRequest, -QueryString);
  private Literal requestGetQueryString() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getQueryString(), 2);                                
  }

  // request_get_remote_user(?HttpServletRequest, -User);
  private Literal requestGetRemoteUser() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getRemoteUser(), 2);                                    
  }
  
  // request_get_requested_session_id(?HttpServletRequest, -SessionId);
  private Literal requestGetRequestedSessionId() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getRequestedSessionId(), 2);                                            
  }  
  
  // request_get_request_uri(?HttpServletRequest, -URI);
  private Literal requestGetRequestURI() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getRequestURI(), 2);                                            
  }
  
  // request_get_request_url(?HttpServletRequest, -URL);
  private Literal requestGetRequestURL() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    // getRequestURL returns a StringBuffer, so it is turned into a String and bound as an atom.
    return valueToLiteral(req.getRequestURL().toString(), 2);                                                
  }
  
  // request_get_servlet_path(?HttpServletRequest, -Path);
  private Literal requestGetServletPath() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.getServletPath(), 2);                                                    
  }
  
  // request_get_session(?HttpServletRequest, -HttpSession);
  private Literal requestGetSession() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    // getSession() with no argument creates a session when none exists, so this normally binds a
    // session object.
    return valueToLiteral(req.getSession(), 2);                                                    
  }

  // request_is_requested_session_id_from_cookie(?HttpServletRequest);
  private Literal requestIsRequestedSessionIdFromCookie() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.isRequestedSessionIdFromCookie(), 1);                                                    
  }
  
  // request_is_requested_session_id_from_url(?HttpServletRequest);
  private Literal requestIsRequestedSessionIdFromURL() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.isRequestedSessionIdFromURL(), 1);                                                        
  }

  // request_is_requested_session_id_valid(?HttpServletRequest);
  private Literal requestIsRequestedSessionIdValid() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    return valueToLiteral(req.isRequestedSessionIdValid(), 1);                                                            
  }
  
  // request_is_user_in_role(?HttpServletRequest, +Role)
  private Literal requestIsUserInRole() throws MinervaException {
    HttpServletRequest req = getHttpRequest(0);
    String role = registry.getAtomName(registry.derefCell(1));
    // Success or failure follows isUserInRole for the role named in argument 1.
    return valueToLiteral(req.isUserInRole(role), 2);                                                                
  }
    
  // response_get_writer(?HttpServletResponse, -Writer);
  private Literal responseGetWriter() throws MinervaException {
    ServletResponse resp = getHttpResponse(0);
    try {
      // The writer is bound as a generic object. An IOException while obtaining it raises
      // resource_error with write.
      return valueToLiteral(resp.getWriter(), 2);                                                                    
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "write");
    }
  }
  
  // response_get_output_stream(?HttpServletResponse, -Stream);
  private Literal responseGetOutputStream() throws MinervaException {
    ServletResponse resp = getHttpResponse(0);
    try {
      return valueToLiteral(resp.getOutputStream(), 2);                                                                    
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "write");
    }
  }
  
  //response_add_cookie(?HttpServletResponse, +Cookie)
  private Literal responseAddCookie() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    // Argument 1 must pass getCookie, so it has to hold a Cookie object such as one made by
    // cookie_create.
    resp.addCookie(getCookie(1));
    return registry.makeTrueGoal(registry.derefCell(2));
  }
  
  //response_add_date_header(?HttpServletResponse, +Header, +Date)
  private Literal responseAddDateHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    // The date in argument 2 is read as a long, with toLongChecked, before it goes to
    // addDateHeader.
    long date = registry.toLongChecked(registry.derefCell(2));
    resp.addDateHeader(header, date);
    return registry.makeTrueGoal(registry.derefCell(3));    
  }

  //response_add_header(?HttpServletResponse, +Header, +Value)
  private Literal responseAddHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    String value = registry.getAtomName(registry.derefCell(2));
    resp.addHeader(header, value);
    return registry.makeTrueGoal(registry.derefCell(3));    
  }
  
  //response_add_int_header(?HttpServletResponse, +Header, +Value)
  private Literal responseAddIntHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    // The number is sent through addHeader as decimal text rather than through addIntHeader, so
    // values beyond the int range are written in full.
    resp.addHeader(header, String.valueOf(registry.toLongChecked(registry.derefCell(2))));
    return registry.makeTrueGoal(registry.derefCell(3));    
  }  
  
  //response_contains_header(?HttpServletResponse, +Header)
  private Literal responseContainsHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    // containsHeader decides success or failure; there is no output argument.
    return valueToLiteral(resp.containsHeader(header), 2);    
  }
  
  // response_encode_redirect_url(?HttpServletResponse, +URL, -EncodedURL)
  private Literal responseEncodeRedirectUrl() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String url = registry.getAtomName(registry.derefCell(1));
    return valueToLiteral(resp.encodeRedirectURL(url), 3);    
  }
  
  // response_encode_url(?HttpServletResponse, +URL, -EncodedURL)
  private Literal responseEncodeUrl() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String url = registry.getAtomName(registry.derefCell(1));
    return valueToLiteral(resp.encodeURL(url), 3);    
  }  
  
  // response_send_error(?HttpServletResponse, +StatusCode).
  private Literal responseSendError() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    try {
      // The status may be an atom, looked up in statusCodes, or an integer. response_send_error(R,
      // not_found) and response_send_error(R, 404) both send 404.
      if (TermMachine.isAtomTag(registry.derefCell(1))) {
        resp.sendError(getStatusCode(registry.derefCell(1)));
      }
      else {
        // Casting the long to int keeps only its low 32 bits.
        int code = (int)registry.toLongChecked(registry.derefCell(1));
        resp.sendError(code);
      }
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "write");
    }
    return registry.makeTrueGoal(registry.derefCell(2));    
  }
  
  // response_send_redirect(?HttpServletResponse, +Redirect).
  private Literal responseSendRedirect() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    try {
      // The redirect target is the text of the atom in argument 1. An IOException raises
      // resource_error with write.
      resp.sendRedirect(registry.getAtomName(registry.derefCell(1)));
    }
    catch (IOException e) {
      throw new MinervaException("resource_error", "write");
    }
    return registry.makeTrueGoal(registry.derefCell(2));    
  }  
  
  //response_set_date_header(?HttpServletResponse, +Header, +Date)
  private Literal responseSetDateHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    long date = registry.toLongChecked(registry.derefCell(2));
    resp.setDateHeader(header, date);
    return registry.makeTrueGoal(registry.derefCell(3));    
  }

  //response_set_header(?HttpServletResponse, +Header, +Value)
  private Literal responseSetHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    String value = registry.getAtomName(registry.derefCell(2));
    resp.setHeader(header, value);
    return registry.makeTrueGoal(registry.derefCell(3));    
  }  
  
  //response_set_int_header(?HttpServletResponse, +Header, +Value)
  private Literal responseSetIntHeader() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String header = registry.getAtomName(registry.derefCell(1));
    // Works like response_add_int_header, except that setHeader replaces any existing value
    // instead of adding another one.
    resp.setHeader(header, String.valueOf(registry.toLongChecked(registry.derefCell(2))));
    return registry.makeTrueGoal(registry.derefCell(3));    
  }  
  
  //response_set_status(?HttpServletResponse, +Status)
  private Literal responseSetStatus() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    // Accepts the same atom or integer forms as response_send_error, but only sets the code; no
    // IOException is involved.
    if (TermMachine.isAtomTag(registry.derefCell(1))) {
      resp.setStatus(getStatusCode(registry.derefCell(1)));
    }
    else {
      int status = (int)registry.toLongChecked(registry.derefCell(1));
      resp.setStatus(status);
    }
    return registry.makeTrueGoal(registry.derefCell(2));    
  }  

  //response_set_content_type(?HttpServletResponse, +ContentType)
  private Literal responseSetContentType() throws MinervaException {
    HttpServletResponse resp = getHttpResponse(0);
    String ct = registry.getAtomName(registry.derefCell(1));
    resp.setContentType(ct);
    return registry.makeTrueGoal(registry.derefCell(2));    
  }  
  
  // session_get_attribute(?HttpSession, +Name, -Value)
  private Literal sessionGetAttribute() throws MinervaException {
    HttpSession s = getHttpSession(0);
    String name = registry.getAtomName(registry.derefCell(1));
    // Attributes round-trip with session_set_attribute: String values come back as atoms, other
    // objects as generic terms, and a name that is not set fails.
    Object o = s.getAttribute(name);
    if (o != null) {
      if (o instanceof String) {
        return valueToLiteral((String)o, 3);
      }
      else {
        return valueToLiteral(o, 3);
      }
    }
    return registry.getFailGoal();
  }    
  
  // session_get_attribute_names(?HttpSession, -Names)
  private Literal sessionGetAttributeNames() throws MinervaException {
    HttpSession s = getHttpSession(0);
    return enumerationToLiteral(s.getAttributeNames(), 2);    
  }   
  
  // session_get_creation_time(?HttpSession, -Time)
  private Literal sessionGetCreationTime() throws MinervaException {
    HttpSession s = getHttpSession(0);
    // Creation time, in milliseconds since the epoch, is bound as an integer.
    return valueToLiteral(s.getCreationTime(), 2);    
  }     
  
  // session_get_id(?HttpSession, -SessionId)
  private Literal sessionGetId() throws MinervaException {
    HttpSession s = getHttpSession(0);
    return valueToLiteral(s.getId(), 2);    
  }     
  
  // session_get_last_accessed_time(?HttpSession, -Time)
  private Literal sessionGetLastAccessedTime() throws MinervaException {
    HttpSession s = getHttpSession(0);
    return valueToLiteral(s.getLastAccessedTime(), 2);    
  }     
  
  // session_get_max_inactive_interval(?HttpSession, -Interval)
  private Literal sessionGetMaxInactiveInterval() throws MinervaException {
    HttpSession s = getHttpSession(0);
    // The interval in seconds is bound as an integer, and a negative value is bound as it is.
    return valueToLiteral(s.getMaxInactiveInterval(), 2);    
  }     
  
  // session_invalidate(?HttpSession).
  private Literal sessionInvalidate() throws MinervaException {
    HttpSession s = getHttpSession(0);
    s.invalidate();
    return registry.makeTrueGoal(registry.derefCell(1));
  }
  
  // session_is_new(?HttpSession)
  private Literal sessionIsNew() throws MinervaException {
    HttpSession s = getHttpSession(0);
    return valueToLiteral(s.isNew(), 1);    
  }  
  
  // session_remove_attribute(?HttpSession, +Name)
  private Literal sessionRemoveAttribute() throws MinervaException {
    HttpSession s = getHttpSession(0);
    s.removeAttribute(registry.getAtomName(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));    
  }
  
  // session_set_attribute(?HttpSession, +Name, +Value)
  private Literal sessionSetAttribute() throws MinervaException {
    HttpSession s = getHttpSession(0);
    String name = registry.getAtomName(registry.derefCell(1));
    Object o;
    int v = registry.derefCell(2);
    // Atoms are stored as plain Strings and any other cell as the Java object that toObject
    // returns, which session_get_attribute reverses.
    if (TermMachine.isAtomTag(v)) o = registry.getAtomName(v);
    else {
      o = registry.toObject(v);
    }
    s.setAttribute(name, o);
    return registry.makeTrueGoal(registry.derefCell(3));    
  }
  
  // session_set_max_inactive_interval(?HttpSession, +Interval)
  private Literal sessionSetMaxInactiveInterval() throws MinervaException {
    HttpSession s = getHttpSession(0);
    // The interval is cast from long to int before it is stored, keeping the low 32 bits.
    s.setMaxInactiveInterval((int)registry.toLongChecked(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));    
  }      
    
  // cookie_create(+Name, +Value, -Cookie)
  private Literal cookieCreate() throws MinervaException {
    String name = registry.getAtomName(registry.derefCell(0));
    String value = registry.getAtomName(registry.derefCell(1));
    // Name and value both come from atoms. The new cookie reaches a response only when
    // response_add_cookie is called with it.
    Cookie c = new Cookie(name, value);
    // cookie_create/3 binds argument 2 and passes on cell 3. Unlike the other cookie predicates,
    // it has no cookie in argument 0.
    return valueToLiteral(c, 3);    
  }  
  
  // cookie_get_comment(?Cookie, -Comment)
  private Literal cookieGetComment() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getComment(), 2);
  }  
  
  // cookie_get_domain(?Cookie, -Domain)
  private Literal cookieGetDomain() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getDomain(), 2);
  }  
  
  // cookie_get_max_age(?Cookie, -MaxAge)
  private Literal cookieGetMaxAge() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getMaxAge(), 2);
  }  
  
  // cookie_get_name(?Cookie, -Name)
  private Literal cookieGetName() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getName(), 2);
  }  
  
  // cookie_get_path(?Cookie, -Path)
  private Literal cookieGetPath() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getPath(), 2);
  }   
  
  // cookie_get_secure(?Cookie, -Secure)
  private Literal cookieGetSecure() throws MinervaException {
    Cookie c = getCookie(0);
    // Unlike request_is_secure, this succeeds for both values and binds argument 1 to a boolean
    // term from encodeBoolean.
    return registry.makeGoal(registry.derefCell(1),
        registry.encodeBoolean(c.getSecure()), registry.derefCell(2));    
  }   
  
  // cookie_get_value(?Cookie, -Value)
  private Literal cookieGetValue() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getValue(), 2);
  }   
  
  // cookie_get_version(?Cookie, -Version)
  private Literal cookieGetVersion() throws MinervaException {
    Cookie c = getCookie(0);
    return valueToLiteral(c.getVersion(), 2);
  }   
  
  // cookie_set_comment(?Cookie, +Comment)
  private Literal cookieSetComment() throws MinervaException {
    Cookie c = getCookie(0);
    c.setComment(registry.getAtomName(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  } 
  
  // cookie_set_domain(?Cookie, +Domain)
  private Literal cookieSetDomain() throws MinervaException {
    Cookie c = getCookie(0);
    c.setDomain(registry.getAtomName(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  } 
  
  // cookie_set_max_age(?Cookie, +MaxAge)
  private Literal cookieSetMaxAge() throws MinervaException {
    Cookie c = getCookie(0);
    // Max age is cast from long to int before setMaxAge, keeping the low 32 bits.
    c.setMaxAge((int)registry.toLongChecked(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  }   
  
  // cookie_set_path(?Cookie, +Path)
  private Literal cookieSetPath() throws MinervaException {
    Cookie c = getCookie(0);
    c.setPath(registry.getAtomName(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  }   
  
  // cookie_set_secure(?Cookie, +Secure)
  private Literal cookieSetSecure() throws MinervaException {
    Cookie c = getCookie(0);
    // Reads argument 1 with toBoolean, the counterpart of the encodeBoolean used by
    // cookie_get_secure.
    c.setSecure(registry.toBoolean(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  }  
  
  // cookie_set_value(?Cookie, +Value)
  private Literal cookieSetValue() throws MinervaException {
    Cookie c = getCookie(0);
    c.setValue(registry.getAtomName(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  } 
  
  // cookie_set_version(?Cookie, +Version)
  private Literal cookieSetVersion() throws MinervaException {
    Cookie c = getCookie(0);
    // The version is cast from long to int, like the other int setters.
    c.setVersion((int)registry.toLongChecked(registry.derefCell(1)));
    return registry.makeTrueGoal(registry.derefCell(2));
  }
  
  /**
   * Reports whether servlet_restart has run on this instance.
   */
  public boolean hasRestartRequest() {
    return restartRequested;
  }
  
  /**
   * One entry per predicate, giving its name and arity. An entry's position is the case number
   * evaluate uses for it, so when a predicate is added, the table and the switch must keep the
   * same order. multipart_get_content appears twice, at positions 2 and 3, with arities 2 and 3.
   */
  static MrvaBipDescr[] descriptors = {
    new MrvaBipDescr("multipart_has_more_elements", 1),
    new MrvaBipDescr("multipart_next_element", 2),
    new MrvaBipDescr("multipart_get_content", 2),
    new MrvaBipDescr("multipart_get_content", 3),
    new MrvaBipDescr("multipart_get_stream", 2),
    new MrvaBipDescr("multipart_copyfile", 2),
    new MrvaBipDescr("multipart_create", 2),
    new MrvaBipDescr("servlet_get_init_parameter", 3),
    new MrvaBipDescr("servlet_get_init_parameter_names", 2),
    new MrvaBipDescr("servlet_log", 2),
    new MrvaBipDescr("servlet_get_real_path", 3),
    new MrvaBipDescr("request_get_parameter", 3),
    new MrvaBipDescr("request_get_parameter_names", 2),
    new MrvaBipDescr("request_get_parameter_values", 3),
    new MrvaBipDescr("request_get_character_encoding", 2),
    new MrvaBipDescr("request_get_content_length", 2),
    new MrvaBipDescr("request_get_content_type", 2),
    new MrvaBipDescr("request_get_remote_addr", 2),
    new MrvaBipDescr("request_get_remote_host", 2),
    new MrvaBipDescr("request_get_scheme", 2),
    new MrvaBipDescr("request_get_server_name", 2),
    new MrvaBipDescr("request_get_server_port", 2),
    new MrvaBipDescr("request_is_secure", 1),
    new MrvaBipDescr("request_get_auth_type", 2),
    new MrvaBipDescr("request_get_context_path", 2),
    new MrvaBipDescr("request_get_cookies", 2),
    new MrvaBipDescr("request_get_date_header", 3),
    new MrvaBipDescr("request_get_header", 3),
    new MrvaBipDescr("request_get_header_names", 2),
    new MrvaBipDescr("request_get_headers", 3),
    new MrvaBipDescr("request_get_int_header", 3),
    new MrvaBipDescr("request_get_method", 2),
    new MrvaBipDescr("request_get_path_info", 2),
    new MrvaBipDescr("request_get_path_translated", 2),
    new MrvaBipDescr("request_get_query_string", 2),
    new MrvaBipDescr("request_get_remote_user", 2),
    new MrvaBipDescr("request_get_requested_session_id", 2),
    new MrvaBipDescr("request_get_request_uri", 2),
    new MrvaBipDescr("request_get_request_url", 2),
    new MrvaBipDescr("request_get_servlet_path", 2),
    new MrvaBipDescr("request_get_session", 2),
    new MrvaBipDescr("request_is_requested_session_id_from_cookie", 1),
    new MrvaBipDescr("request_is_requested_session_id_from_url", 1),
    new MrvaBipDescr("request_is_requested_session_id_valid", 1),
    new MrvaBipDescr("request_is_user_in_role", 2),
    new MrvaBipDescr("response_get_writer", 2),
    new MrvaBipDescr("response_add_cookie", 2),
    new MrvaBipDescr("response_add_date_header", 3),
    new MrvaBipDescr("response_add_header", 3),
    new MrvaBipDescr("response_add_int_header", 3),
    new MrvaBipDescr("response_contains_header", 2),
    new MrvaBipDescr("response_encode_redirect_url", 3),
    new MrvaBipDescr("response_encode_url", 3),
    new MrvaBipDescr("response_send_error", 2),
    new MrvaBipDescr("response_send_redirect", 2),
    new MrvaBipDescr("response_set_date_header", 3),
    new MrvaBipDescr("response_set_header", 3),
    new MrvaBipDescr("response_set_int_header", 3),
    new MrvaBipDescr("response_set_status", 2),
    new MrvaBipDescr("response_set_content_type", 2),
    new MrvaBipDescr("session_get_attribute", 3),
    new MrvaBipDescr("session_get_attribute_names", 2),
    new MrvaBipDescr("session_get_creation_time", 2),
    new MrvaBipDescr("session_get_id", 2),
    new MrvaBipDescr("session_get_last_accessed_time", 2),
    new MrvaBipDescr("session_get_max_inactive_interval", 2),
    new MrvaBipDescr("session_invalidate", 1),
    new MrvaBipDescr("session_is_new", 1),
    new MrvaBipDescr("session_remove_attribute", 2),
    new MrvaBipDescr("session_set_attribute", 3),
    new MrvaBipDescr("session_set_max_inactive_interval", 2),
    new MrvaBipDescr("cookie_create", 3),
    new MrvaBipDescr("cookie_get_comment", 2),
    new MrvaBipDescr("cookie_get_domain", 2),
    new MrvaBipDescr("cookie_get_max_age", 2),
    new MrvaBipDescr("cookie_get_name", 2),
    new MrvaBipDescr("cookie_get_path", 2),
    new MrvaBipDescr("cookie_get_secure", 2),
    new MrvaBipDescr("cookie_get_value", 2),
    new MrvaBipDescr("cookie_get_version", 2),
    new MrvaBipDescr("cookie_set_comment", 2),
    new MrvaBipDescr("cookie_set_domain", 2),
    new MrvaBipDescr("cookie_set_max_age", 2),
    new MrvaBipDescr("cookie_set_path", 2),
    new MrvaBipDescr("cookie_set_secure", 2),
    new MrvaBipDescr("cookie_set_value", 2),
    new MrvaBipDescr("cookie_set_version", 2),
    new MrvaBipDescr("servlet_restart", 1),
    new MrvaBipDescr("servlet_get_mime_type", 3),
    new MrvaBipDescr("response_get_output_stream", 2),
  };
  
  /**
   * Hands the descriptor table to MrvaSysBip.
   */
  public MrvaServletBips() {
    super(descriptors);
  }
  
  /**
   * Dispatches by descriptor position: case n calls the handler for the entry at index n of
   * descriptors, from 0 for multipart_has_more_elements to 89 for response_get_output_stream.
   */
  public Literal evaluate(int id) throws MinervaException {
    switch (id) {
      case 0: return multipartHasMoreElements();
      case 1: return multipartNextElement();
      case 2: return multipartGetContent();
      case 3: return multipartGetContentEncoded();
      case 4: return multipartGetStream();
      case 5: return multipartCopyFile();
      case 6: return multipartCreate();
      case 7: return servletGetInitParameter();
      case 8: return servletGetInitParameterNames();
      case 9: return servletLog();
      case 10: return servletGetRealPath();
      case 11: return requestGetParameter();
      case 12: return requestGetParameterNames();
      case 13: return requestGetParameterValues();
      case 14: return requestGetCharacterEncoding();
      case 15: return requestGetContentLength();
      case 16: return requestGetContentType();
      case 17: return requestGetRemoteAddr();
      case 18: return requestGetRemoteHost();
      case 19: return requestGetScheme();
      case 20: return requestGetServerName();
      case 21: return requestGetServerPort();
      case 22: return requestIsSecure();
      case 23: return requestGetAuthType();
      case 24: return requestGetContextPath();
      case 25: return requestGetCookies();
      case 26: return requestGetDateHeader();
      case 27: return requestGetHeader();
      case 28: return requestGetHeaderNames();
      case 29: return requestGetHeaders();
      case 30: return requestGetIntHeader();
      case 31: return requestGetMethod();
      case 32: return requestGetPathInfo();
      case 33: return requestGetPathTranslated();
      case 34: return requestGetQueryString();
      case 35: return requestGetRemoteUser();
      case 36: return requestGetRequestedSessionId();
      case 37: return requestGetRequestURI();
      case 38: return requestGetRequestURL();
      case 39: return requestGetServletPath();
      case 40: return requestGetSession();
      case 41: return requestIsRequestedSessionIdFromCookie();
      case 42: return requestIsRequestedSessionIdFromURL();
      case 43: return requestIsRequestedSessionIdValid();
      case 44: return requestIsUserInRole();
      case 45: return responseGetWriter();
      case 46: return responseAddCookie();
      case 47: return responseAddDateHeader();
      case 48: return responseAddHeader();
      case 49: return responseAddIntHeader();
      case 50: return responseContainsHeader();
      case 51: return responseEncodeRedirectUrl();
      case 52: return responseEncodeUrl();
      case 53: return responseSendError();
      case 54: return responseSendRedirect();
      case 55: return responseSetDateHeader();
      case 56: return responseSetHeader();
      case 57: return responseSetIntHeader();
      case 58: return responseSetStatus();
      case 59: return responseSetContentType();
      case 60: return sessionGetAttribute();
      case 61: return sessionGetAttributeNames();
      case 62: return sessionGetCreationTime();
      case 63: return sessionGetId();
      case 64: return sessionGetLastAccessedTime();
      case 65: return sessionGetMaxInactiveInterval();
      case 66: return sessionInvalidate();
      case 67: return sessionIsNew();
      case 68: return sessionRemoveAttribute();
      case 69: return sessionSetAttribute();
      case 70: return sessionSetMaxInactiveInterval();
      case 71: return cookieCreate();
      case 72: return cookieGetComment();
      case 73: return cookieGetDomain();
      case 74: return cookieGetMaxAge();
      case 75: return cookieGetName();
      case 76: return cookieGetPath();
      case 77: return cookieGetSecure();
      case 78: return cookieGetValue();
      case 79: return cookieGetVersion();
      case 80: return cookieSetComment();
      case 81: return cookieSetDomain();
      case 82: return cookieSetMaxAge();
      case 83: return cookieSetPath();
      case 84: return cookieSetSecure();
      case 85: return cookieSetValue();
      case 86: return cookieSetVersion();
      case 87: return servletRestart();
      case 88: return servletGetMimeType();
      case 89: return responseGetOutputStream();
    }
    // An id outside 0 to 89 matches no case, and the call fails.
    return registry.failGoal;
  }
  
}
