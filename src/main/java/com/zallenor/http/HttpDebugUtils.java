/*
 * Dumps servlet request, session and response state as labelled text for debugging. Each section
 * comes in three overloads: one writes characters to a Writer, one writes bytes to an
 * OutputStream, and one goes to System.out. List sections loop over names and format each value
 * with the commons-lang reflection builder. Info sections are built once as a string by a private
 * or public helper and then written whole. The printRequest and printSession entry points call
 * their sections in a fixed order, and each section starts with its own ==== title line.
 */
package com.zallenor.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds no state, and every member is static, so calls made from concurrent requests share nothing
 * inside this class.
 */
public final class HttpDebugUtils {

	/**
	 * Writes five sections in this order: headers, parameters, attributes, cookies, then the info
	 * block. Because each section opens with a ==== title, the output can be split on those
	 * markers.
	 */
	public static final void printRequest(final HttpServletRequest req, final Writer out) throws IOException {
		printRequestHttpHeader(req, out);
		printRequestParameter(req, out);
		printRequestAttributes(req, out);
		printRequestCookie(req, out);
		printRequestInfo(req, out);
	}
	
	public static final void printRequest(final HttpServletRequest req, final OutputStream out) throws IOException {
		printRequestHttpHeader(req, out);
		printRequestParameter(req, out);
		printRequestAttributes(req, out);
		printRequestCookie(req, out);
		printRequestInfo(req, out);
	}

	/**
	 * System.out is a PrintStream, which is an OutputStream, so each section call here binds to
	 * the byte-writing overloads rather than the Writer ones.
	 */
	public static final void printRequest(final HttpServletRequest req) throws IOException {
		printRequestHttpHeader(req, System.out);
		printRequestParameter(req, System.out);
		printRequestAttributes(req, System.out);
		printRequestCookie(req, System.out);
		printRequestInfo(req, System.out);
	}

	/**
	 * Prints one name=value line per header name. For a header sent several times, only the first
	 * value appears, because getHeader returns the first one.
	 */
	public static final void printRequestHttpHeader(final HttpServletRequest req, final Writer out) throws IOException {
		out.write("==== http request header ====\n");
		final Enumeration e = req.getHeaderNames();
		while(e.hasMoreElements()) {
			final String key = e.nextElement().toString();
			out.write(key);
			out.write("=");
			out.write(req.getHeader(key));
			out.write('\n');
		}
	}
	
	public static final void printRequestHttpHeader(final HttpServletRequest req, final OutputStream out) throws IOException {
		// getBytes uses the platform default charset, so non-ASCII header text can come out
		// differently here than in the Writer overload, where the Writer's own encoding applies.
		out.write("==== http request header ====\n".getBytes());
		final Enumeration e = req.getHeaderNames();
		while(e.hasMoreElements()) {
			final String key = e.nextElement().toString();
			out.write(key.getBytes());
			out.write("=".getBytes());
			out.write(req.getHeader(key).getBytes());
			// write(int) on an OutputStream emits only the low byte, here the single newline byte
			// 10.
			out.write('\n');
		}
	}

	public static final void printRequestHttpHeader(final HttpServletRequest req) throws IOException {
		printRequestHttpHeader(req, System.out);
	}

	public static final void printRequestParameter(final HttpServletRequest req, final Writer out) throws IOException {
		out.write("==== http request parameter ====\n");
		// Per the servlet API, each map value is a String array holding all values for that name,
		// so the reflection formatting shows an array rather than one string. Reading the map
		// makes the container parse form parameters, which for a form POST consumes the request
		// body.
		final Map params = req.getParameterMap();
		final Iterator i = params.keySet().iterator();
		while (i.hasNext()) {
			final Object key = i.next();
			out.write(key.toString());
			out.write("=");
			out.write(ToStringBuilder.reflectionToString(params.get(key)));
			out.write('\n');
		}
	}

	public static final void printRequestParameter(final HttpServletRequest req, final OutputStream out) throws IOException {
		out.write("==== http request parameter ====\n".getBytes());
		final Map params = req.getParameterMap();
		final Iterator i = params.keySet().iterator();
		while (i.hasNext()) {
			final Object key = i.next();
			out.write(key.toString().getBytes());
			out.write("=".getBytes());
			out.write(ToStringBuilder.reflectionToString(params.get(key)).getBytes());
			out.write('\n');
		}
	}

	public static final void printRequestParameter(final HttpServletRequest req) throws IOException {
		printRequestParameter(req, System.out);
	}

	public static final void printRequestAttributes(final HttpServletRequest req, final Writer out) throws IOException {
		out.write("==== http request attribute ====\n");
		// Attributes are objects placed on the request by server-side code, not by the client.
		// Each value is rendered by reflection, listing its fields.
		final Enumeration e = req.getAttributeNames();
		while(e.hasMoreElements()) {
			final String key = e.nextElement().toString();
			out.write(key);
			out.write("=");
			out.write(ToStringBuilder.reflectionToString(req.getAttribute(key)));
			out.write('\n');
		}
	}

	public static final void printRequestAttributes(final HttpServletRequest req, final OutputStream out) throws IOException {
		out.write("==== http request attribute ====\n".getBytes());
		final Enumeration e = req.getAttributeNames();
		while(e.hasMoreElements()) {
			final String key = e.nextElement().toString();
			out.write(key.getBytes());
			out.write("=".getBytes());
			out.write(ToStringBuilder.reflectionToString(req.getAttribute(key)).getBytes());
			out.write('\n');
		}
	}
	
	public static final void printRequestAttributes(final HttpServletRequest req) throws IOException {
		printRequestAttributes(req, System.out);
	}

	public static final void printRequestCookie(final HttpServletRequest req, final Writer out) throws IOException {
		out.write("==== http request cookie ====\n");
		// getCookies returns null when the request carries no cookies, so the guard leaves just
		// the title line in that case.
		final Cookie[] cookies = req.getCookies();
		if( cookies !=null) {
			for( int i=0; i<cookies.length; i++) {
				// Each cookie is rendered by reflection with all its fields, not as a name=value
				// pair.
				out.write(ToStringBuilder.reflectionToString(cookies[i]));
				out.write('\n');
			}
		}
	}
	
	public static final void printRequestCookie(final HttpServletRequest req, final OutputStream out) throws IOException {
		out.write("==== http request cookie ====\n".getBytes());
		final Cookie[] cookies = req.getCookies();
		if( cookies !=null) {
			for( int i=0; i<cookies.length; i++) {
				out.write(ToStringBuilder.reflectionToString(cookies[i]).getBytes());
				out.write('\n');
			}
		}
	}
	
	public static final void printRequestCookie(final HttpServletRequest req) throws IOException {
		printRequestCookie(req, System.out);
	}

	public static final void printRequestInfo(final HttpServletRequest req, final Writer out) throws IOException {
		out.write(getRequestInfo(req));
	}
	
	public static final void printRequestInfo(final HttpServletRequest req, final OutputStream out) throws IOException {
		out.write(getRequestInfo(req).getBytes());
	}

	/**
	 * print on a PrintStream throws no IOException, so this overload declares none.
	 */
	public static final void printRequestInfo(final HttpServletRequest req) {
		System.out.print(getRequestInfo(req));
	}
	
	/**
	 * Builds one labelled line per request accessor. Accessors that return null, such as
	 * getQueryString with no query, show the text null, and getContentLength shows -1 when the
	 * length is unknown.
	 */
	private static final String getRequestInfo(final HttpServletRequest req) {
		final StringBuffer sb = new StringBuffer("==== http request info ====");
		sb.append("\nreq.getAuthType()=");
		sb.append(req.getAuthType());
		sb.append("\nreq.getContextPath()=");
		sb.append(req.getContextPath());
		sb.append("\nreq.getMethod()=");
		sb.append(req.getMethod());
		sb.append("\nreq.getPathInfo()=");
		sb.append(req.getPathInfo());
		sb.append("\nreq.getPathTranslated()=");
		sb.append(req.getPathTranslated());
		sb.append("\nreq.getQueryString()=");
		sb.append(req.getQueryString());
		sb.append("\nreq.getRemoteUser()=");
		sb.append(req.getRemoteUser());
		sb.append("\nreq.getRequestedSessionId()=");
		sb.append(req.getRequestedSessionId());
		sb.append("\nreq.getRequestURI()=");
		sb.append(req.getRequestURI());
		sb.append("\nreq.getRequestURL()=");
		// getRequestURL rebuilds scheme, host, port and path, but leaves out the query string,
		// which is printed separately above.
		sb.append(req.getRequestURL());
		sb.append("\nreq.getServletPath()=");
		sb.append(req.getServletPath());
		sb.append("\nreq.getUserPrincipal()=");
		sb.append(req.getUserPrincipal());
		sb.append("\nreq.getCharacterEncoding()=");
		sb.append(req.getCharacterEncoding());
		sb.append("\nreq.getContentLength()=");
		sb.append(req.getContentLength());
		sb.append("\nreq.getContentType()=");
		sb.append(req.getContentType());
		sb.append("\nreq.getLocale()=");
		sb.append(req.getLocale());
		sb.append("\nreq.getProtocol()=");
		sb.append(req.getProtocol());
		sb.append("\nreq.getRemoteAddr()=");
		sb.append(req.getRemoteAddr());
		sb.append("\nreq.getRemoteHost()=");
		sb.append(req.getRemoteHost());
		sb.append("\nreq.getScheme()=");
		sb.append(req.getScheme());
		sb.append("\nreq.getServerName()=");
		sb.append(req.getServerName());
		sb.append("\nreq.getServerPort()=");
		sb.append(req.getServerPort());
		sb.append("\nreq.isRequestedSessionIdFromCookie()=");
		sb.append(req.isRequestedSessionIdFromCookie());
		sb.append("\nreq.isRequestedSessionIdFromURL()=");
		sb.append(req.isRequestedSessionIdFromURL());
		sb.append("\nreq.isRequestedSessionIdValid()=");
		sb.append(req.isRequestedSessionIdValid());
		sb.append("\nreq.isSecure()=");
		sb.append(req.isSecure());
		// The trailing newline lets the next section's title start on its own line.
		sb.append('\n');
		return sb.toString();
	}
	
	/**
	 * Attributes are printed before the info block.
	 */
	public static final void printSession(final HttpSession session, final Writer out) throws IOException {
		printSessionAttribute(session, out);
		printSessionInfo(session, out);
	}
	
	public static final void printSession(final HttpSession session, final OutputStream out) throws IOException {
		printSessionAttribute(session, out);
		printSessionInfo(session, out);
	}
	
	public static final void printSession(final HttpSession session) throws IOException {
		printSessionAttribute(session, System.out);
		printSessionInfo(session, System.out);
	}
	
	/**
	 * Mirrors the request attribute dump. Reading attributes from an invalidated session throws
	 * IllegalStateException under the servlet API.
	 */
	public static final void printSessionAttribute(final HttpSession s, final Writer out) throws IOException {
		out.write("==== http session attribute ====\n");
		final Enumeration e = s.getAttributeNames();
		while(e.hasMoreElements()) {
			final String key = e.nextElement().toString();
			out.write(key);
			out.write("=");
			out.write(ToStringBuilder.reflectionToString(s.getAttribute(key)));
			out.write('\n');
		}
	}
	
	public static final void printSessionAttribute(final HttpSession s, final OutputStream out) throws IOException {
		out.write("==== http session attribute ====\n".getBytes());
		final Enumeration e = s.getAttributeNames();
		while(e.hasMoreElements()) {
			final String key = e.nextElement().toString();
			out.write(key.getBytes());
			out.write("=".getBytes());
			out.write(ToStringBuilder.reflectionToString(s.getAttribute(key)).getBytes());
			out.write('\n');
		}
	}
	
	public static final void printSessionAttribute(final HttpSession s) throws IOException {
		printSessionAttribute(s, System.out);
	}
	
	/**
	 * Creation and last-access times are milliseconds since the epoch. The max inactive interval
	 * is in seconds, and a negative value means the session never times out.
	 */
	private static final String getSessionInfo(final HttpSession s) {
		final StringBuffer sb = new StringBuffer("==== http session info ====");
		sb.append("\nsession.getCreationTime()=");
		sb.append(s.getCreationTime());
		sb.append("\nsession.getId()=");
		sb.append(s.getId());
		sb.append("\nsession.getLastAccessedTime()=");
		sb.append(s.getLastAccessedTime());
		sb.append("\nsession.getMaxInactiveInterval()=");
		sb.append(s.getMaxInactiveInterval());
		sb.append("\nsession.isNew()=");
		sb.append(s.isNew());
		sb.append('\n');
		return sb.toString();
	}
	
	public static final void printSessionInfo(final HttpSession s, final Writer out) throws IOException {
		out.write(getSessionInfo(s));
	}
	
	public static final void printSessionInfo(final HttpSession s, final OutputStream out) throws IOException {
		out.write(getSessionInfo(s).getBytes());
	}
	
	public static final void printSessionInfo(final HttpSession s) {
		System.out.print(getSessionInfo(s));
	}
	
	/**
	 * Public, unlike the request and session info builders, so callers can take the string
	 * directly. isCommitted is true once status and headers have been sent.
	 */
	public static final String getResponseInfo(final HttpServletResponse rsp) {
		final StringBuffer sb = new StringBuffer("==== http response info ====");
		sb.append("\nrsp.getBufferSize()=");
		sb.append(rsp.getBufferSize());
		sb.append("\nrsp.getCharacterEncoding()=");
		sb.append(rsp.getCharacterEncoding());
		sb.append("\nrsp.getLocale()=");
		sb.append(rsp.getLocale());
		sb.append("\nrsp.isCommitted()=");
		sb.append(rsp.isCommitted());
		sb.append('\n');
		return sb.toString();
	}

	public static final void printResponse(final HttpServletResponse rsp, final Writer out) throws IOException {
		out.write(getResponseInfo(rsp));
	}
	
	public static final void printResponse(final HttpServletResponse rsp, final OutputStream out) throws IOException {
		out.write(getResponseInfo(rsp).getBytes());
	}
	
	public static final void printResponse(final HttpServletResponse rsp) {
		System.out.print(getResponseInfo(rsp));
	}
	
}
