/*
 * Configures log4j from the webapp's own properties, then serves the webapp directory as Jetty's
 * root context on the loopback address only; start returns the running server, and main blocks on
 * join until it stops.
 */
package com.zallenor.http.example;

import java.net.InetSocketAddress;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the example web application src/test/webapp (its WEB-INF/web.xml registers the servlets,
 * the filter and the listeners) in Jetty on 127.0.0.1, port args[0] (default 8080).
 */
public class ExampleServer {
	static final String WEBAPP = "src/test/webapp";

	public static Server start(int port) throws Exception {
		PropertyConfigurator.configure(WEBAPP + "/WEB-INF/log4j.properties");
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		WebAppContext ctx = new WebAppContext(WEBAPP, "/");
		// Parent-first loading makes the webapp use the classes already on the test classpath.
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
	}
}
