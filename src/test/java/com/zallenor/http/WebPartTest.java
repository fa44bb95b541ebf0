/*
 * Starts the example web application in Jetty on a free port once for the class and sends real
 * HTTP requests to its servlets, filter and session listeners. call() is the one transport and
 * returns status, body, Location and Set-Cookie. post and postEncrypted build on call();
 * postEncrypted wraps the body in AES and Base64 with the key the server reads from a system
 * property, which must be set before the server starts. text() pulls one element's text out of the
 * XML replies. The tests share the server, so they use unique URIs or their own session cookie
 * where state could carry over, and one test starts a second server to watch file handles close on
 * stop.
 */
package com.zallenor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zallenor.http.api.APIServlet;
import com.zallenor.http.example.ExampleServer;
import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;
import com.zallenor.utils.xml.XmlUtilsTest;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HTTP-1 to HTTP-4 through the example web application (src/test/webapp) in Jetty. */
public class WebPartTest {
	static Server server;
	/**
	 * Port the connector bound to, since the server is started with port 0.
	 */
	static int port;
	static AESCipher cipher;

	@BeforeClass
	public static void start() throws Exception {
		// The encrypted mode's key is the deployment's setting, not one in the code.
		System.setProperty(APIServlet.KEY_PROPERTY, "WebPartTest key.");
		server = ExampleServer.start(0);
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Built from the same bytes as the system property, so what it encrypts the server can
		// decrypt and the other way round.
		cipher = AESCipher.getInstance("WebPartTest key.".getBytes());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Sends body (POST) or nothing (GET); returns the status code and the body. */
	static String[] call(String path, byte[] body, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so the 302 and its Location header reach the caller.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		int code = c.getResponseCode();
		String setCookie = c.getHeaderField("Set-Cookie");
		// getInputStream throws for statuses of 400 and up, so the error tests rely on error
		// documents coming back with a lower status.
		try (InputStream in = c.getInputStream()) {
			return new String[] { String.valueOf(code), new String(in.readAllBytes(), StandardCharsets.UTF_8),
					c.getHeaderField("Location"), setCookie };
		}
	}

	static String post(String path, String xml) throws Exception {
		return call(path, xml.getBytes(StandardCharsets.UTF_8), null)[1];
	}

	static String postEncrypted(String path, String xml) throws Exception {
		byte[] enc = Base64.encodeToByte(cipher.encrypt(xml.getBytes(StandardCharsets.UTF_8)));
		String rsp = call(path, enc, null)[1];
		// The reply is Base64 text of the AES output, decoded and then decrypted with the same
		// cipher.
		return new String(cipher.decrypt(Base64.decodeFast(rsp.getBytes())), StandardCharsets.UTF_8);
	}

	static String text(String xml, String element) {
		// Matches the first element with text-only content; an element that is absent or holds
		// child tags gives null.
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void apiServletAnswersXml() throws Exception {
		String rsp = post("/api/hello", "<hello><name>Ann</name></hello>");
		assertEquals("0", text(rsp, "status"));
		assertEquals("Hello, Ann", text(rsp, "greeting"));
		assertEquals("127.0.0.1", text(rsp, "from"));
	}

	@Test
	public void errorDocumentsCarryTheStatusCode() throws Exception {
		// A coded APIException keeps its code; other failures are 999 (APIServlet) or 12 for
		// broken XML (StaxAPIServlet).
		assertEquals("3", text(post("/api/hello", "<hello/>"), "status"));
		// An unclosed element is broken XML, which APIServlet answers with 999, while an empty
		// hello lacks its name and gives the coded 3.
		assertEquals("999", text(post("/api/hello", "<hello>"), "status"));
		assertEquals("3", text(post("/stax/square", "<square/>"), "status"));
		assertEquals("12", text(post("/stax/square", "<square><n>"), "status"));
		// Well-formed XML with a non-numeric n is not a parse failure, so StaxAPIServlet falls
		// back to 999.
		assertEquals("999", text(post("/stax/square", "<square><n>x</n></square>"), "status"));
	}

	@Test
	public void encryptModeIsBase64AesBothWays() throws Exception {
		String rsp = postEncrypted("/api/secure/hello", "<hello><name>Bob</name></hello>");
		assertEquals("Hello, Bob", text(rsp, "greeting"));
		assertEquals("49", text(postEncrypted("/stax/secure/square", "<square><n>7</n></square>"), "value"));
		// Errors are encrypted too; a body that does not decrypt is 999 (APIServlet) or 13 (StAX).
		assertEquals("3", text(postEncrypted("/api/secure/hello", "<hello/>"), "status"));
		// Plain XML that is Base64-encoded but not encrypted; the error reply still comes back
		// encrypted, so it is decrypted before reading the status.
		byte[] notAes = Base64.encodeToByte("<square><n>7</n></square>".getBytes());
		String plain = call("/stax/secure/square", notAes, null)[1];
		String err = new String(cipher.decrypt(Base64.decodeFast(plain.getBytes())), StandardCharsets.UTF_8);
		assertEquals("13", text(err, "status"));
		plain = call("/api/secure/hello", notAes, null)[1];
		err = new String(cipher.decrypt(Base64.decodeFast(plain.getBytes())), StandardCharsets.UTF_8);
		assertEquals("999", text(err, "status"));
	}

	@Test
	public void staxServletServesRepeatedKeysFromItsCache() throws Exception {
		String first = post("/stax/square", "<square><n>12</n></square>");
		assertEquals("144", text(first, "value"));
		// The sleeps give a freshly computed reply a different time, so an equal time means a
		// cached reply.
		Thread.sleep(5);
		// Whitespace between elements leaves the cache key unchanged, so the second request gets
		// the first reply byte for byte.
		assertEquals(first, post("/stax/square", "<square> <n>12</n> </square>"));
		// n=13 is a new key, so it is computed and carries a new time.
		assertNotEquals(text(first, "time"), text(post("/stax/square", "<square><n>13</n></square>"), "time"));
		// secure-square has no cache: the same request is computed again.
		String a = postEncrypted("/stax/secure/square", "<square><n>12</n></square>");
		Thread.sleep(5);
		assertNotEquals(text(a, "time"), text(postEncrypted("/stax/secure/square", "<square><n>12</n></square>"), "time"));
	}

	@Test
	public void redirectServletSends302ToTheOtherHost() throws Exception {
		String[] rsp = call("/moved/page?x=1&y=2", null, null);
		assertEquals("302", rsp[0]);
		assertEquals("http://localhost:" + port + "/moved/page?x=1&y=2", rsp[2]);
	}

	@Test
	public void performanceFilterWritesATimingLinePerUri() throws Exception {
		// nanoTime makes the URI unique so the file found belongs to this call; the file is polled
		// for up to 50 times at 100 ms each.
		String uri = "/moved/timing" + System.nanoTime();
		call(uri, null, null);
		File[] files = new File[0];
		for (int i = 0; i < 50 && files.length == 0; i++) {
			Thread.sleep(100);
			// substring(7) drops "/moved/", so the file is named by the last path segment plus "."
			// and ends in .plg.
			files = new File("target/log/performance").listFiles((d, n) -> n.startsWith(uri.substring(7) + ".") && n.endsWith(".plg"));
		}
		assertEquals(1, files.length);
		String line = Files.readAllLines(files[0].toPath()).get(0);
		// Expected line: date and time, the full URI, then a decimal duration, separated by
		// commas.
		assertTrue(line, line.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d," + uri + ",\\d+\\.\\d+"));
	}

	@Test
	public void performanceFilterOpensOneFilePerNameAndClosesItOnDestroy() throws Exception {
		// A separate server lets the test stop it and see the file closed without stopping the
		// shared one.
		Server own = ExampleServer.start(0);
		int ownPort = ((ServerConnector) own.getConnectors()[0]).getLocalPort();
		String name = "shared" + System.nanoTime();
		try {
			// Two URIs in different directories end in the same name; one open handle for that
			// name shows the filter shares one file per name.
			for (String dir : new String[] { "/a/", "/b/" }) {
				((HttpURLConnection) new URL("http://127.0.0.1:" + ownPort + dir + name).openConnection()).getResponseCode();
			}
			for (int i = 0; i < 50 && XmlUtilsTest.openHandles(name + ".") == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, XmlUtilsTest.openHandles(name + "."));
		} finally {
			own.stop();
		}
		// Stopping the server destroys the filter, which leaves no handle open for the name.
		assertEquals(0, XmlUtilsTest.openHandles(name + "."));
	}

	@Test
	public void sessionListenersLogTheSessionEvents() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects the rendered message of every event on the session logger.
		AppenderSkeleton app = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				lines.add(e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("com.zallenor.http.session").addAppender(app);
		try {
			String[] first = call("/ajax/visits", null, null);
			// Keeps only the name=value part of Set-Cookie, so the next requests join the same
			// session.
			String cookie = first[3].split(";")[0];
			assertEquals("1", text(first[1], "count"));
			assertEquals("2", text(call("/ajax/visits", null, cookie)[1], "count"));
			// logout=1 ends the session, which produces the Destroyed, unbind and remove events.
			call("/ajax/visits?logout=1", null, cookie);
		} finally {
			Logger.getLogger("com.zallenor.http.session").removeAppender(app);
		}
		// The session id is cut from the first line between the "sid:" prefix and the first space,
		// and every later event must carry that same id.
		String sid = lines.get(0).substring(4, lines.get(0).indexOf(' '));
		String log = String.join("\n", lines);
		assertEquals("sid:" + sid + " Created.", lines.get(0));
		for (String event : new String[] { " Value Bound. key=binding", " Attribute Added. key=count",
				" Attribute Replaced. key=count", " Destroyed.", " Value Unbound. key=binding",
				" Attribute Removed. key=count" }) {
			assertTrue(event, log.contains("sid:" + sid + event));
		}
	}
}
