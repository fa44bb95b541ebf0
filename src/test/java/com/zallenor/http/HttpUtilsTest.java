/*
 * Tests HttpUtil cookie parsing, the HttpDebugUtils request dump and APIUtils helpers without a
 * servlet container, using a dynamic-proxy HttpServletRequest. The proxy answers a fixed set of
 * methods and falls back to false, 0 or null for the rest, which pins the exact text the dump test
 * expects. Attributes live in the caller's map, so one request keeps whatever is set on it across
 * calls.
 */
package com.zallenor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.http.api.APIUtils;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** HTTP-5: HttpUtil, HttpDebugUtils and APIUtils over a mock request. */
public class HttpUtilsTest {

	/** A request with one header, one two-valued parameter and the given attributes. */
	static HttpServletRequest request(final Map<String, Object> attrs) {
		// Methods not listed return false for boolean, 0 for int and null otherwise, so the auth
		// type and cookies read as null and the session flags as false.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpUtilsTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getHeaderNames":
						return Collections.enumeration(Collections.singleton("Host"));
					case "getHeader":
						return "example";
					case "getParameterMap":
						return Collections.singletonMap("p", new String[] { "1", "2" });
					case "getAttributeNames":
						return Collections.enumeration(attrs.keySet());
					case "getAttribute":
						return attrs.get(a[0]);
					case "setAttribute":
						// setAttribute writes into the same map that getAttribute and
						// getAttributeNames read.
						return attrs.put((String) a[0], a[1]);
					case "getMethod":
						return "POST";
					case "getServerPort":
						return 8080;
					default:
						return m.getReturnType() == boolean.class ? Boolean.FALSE
								: m.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	@Test
	public void cookieMapFromHeaderAndArray() {
		// In the header form a quoted value loses its quotes but keeps its inner '=', and a name
		// without '=' gets an empty value.
		Map<String, Cookie> m = HttpUtil.toCookieMap("a=1; b=\"x=y\"; c");
		assertEquals("1", m.get("a").getValue());
		assertEquals("x=y", m.get("b").getValue());
		assertEquals("", m.get("c").getValue());
		assertTrue(HttpUtil.toCookieMap((String) null).isEmpty());
		// With a duplicate name in the array, the later cookie wins.
		m = HttpUtil.toCookieMap(new Cookie[] { new Cookie("a", "1"), new Cookie("a", "2") });
		assertEquals("2", m.get("a").getValue());
	}

	@Test
	public void debugDumpsListEachSection() throws Exception {
		StringWriter out = new StringWriter();
		HttpDebugUtils.printRequest(request(new HashMap<String, Object>()), out);
		String s = out.toString();
		// The parameter line prints the array's default toString and then its values in braces, so
		// the hash part is matched with \w+; the attribute and cookie sections stay empty because
		// there are none.
		assertTrue(s, s.matches("==== http request header ====\nHost=example\n"
				+ "==== http request parameter ====\np=\\[Ljava.lang.String;@\\w+\\[\\{1,2}]\n"
				+ "==== http request attribute ====\n==== http request cookie ====\n"
				+ "==== http request info ====\nreq.getAuthType\\(\\)=null\n(?s).*"));
		assertTrue(s, s.contains("\nreq.getMethod()=POST\n"));
		assertTrue(s, s.endsWith("\nreq.getServerPort()=8080\nreq.isRequestedSessionIdFromCookie()=false\n"
				+ "req.isRequestedSessionIdFromURL()=false\nreq.isRequestedSessionIdValid()=false\n"
				+ "req.isSecure()=false\n"));
	}

	@Test
	public void apiUtilsLogUuidDatesAndFlags() {
		HttpServletRequest req = request(new HashMap<String, Object>());
		// The log UUID is tied to the request: a second call on the same request returns it, and a
		// fresh request gets a different one.
		String uuid = APIUtils.getLogUUID(req);
		assertEquals(uuid, APIUtils.getLogUUID(req));
		assertNotEquals(uuid, APIUtils.getLogUUID(request(new HashMap<String, Object>())));

		Calendar c = Calendar.getInstance();
		// 24-hour clock: with 12-hour "hh" noon came back as midnight.
		c.setTime(APIUtils.parseDate("2020-01-01 12:15:00"));
		assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, c.get(Calendar.MINUTE));

		// Booleans render as "1" or "0", and a null object as the text "null".
		assertEquals("1", APIUtils.toString(Boolean.TRUE));
		assertEquals("0", APIUtils.toString(false));
		assertEquals("null", APIUtils.toString((Object) null));
	}
}
