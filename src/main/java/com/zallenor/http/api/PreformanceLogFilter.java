package com.zallenor.http.api;

import com.zallenor.utils.log.PeriodRollingFileAppander;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Times each request and appends "uri,seconds" to a rolling log file named after the URI's last
 * segment.
 */
public class PreformanceLogFilter implements Filter{
	private String directory;
	private String datePattern;
	private String layout;
	private String suffix;
	private long period;	
	private ServletContext ctx;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		ctx=filterConfig.getServletContext();
		// The default directory is relative to the working directory and named after the servlet
		// context.
		directory=readParameter(filterConfig, "directory", "log/"+ctx.getServletContextName()+"/performance");
		datePattern=readParameter(filterConfig, "datePattern", ".yyyyMMdd-HHmm");
		suffix=readParameter(filterConfig, "suffix", ".plg");
		layout=readParameter(filterConfig, "layout", "%d{yyyy/MM/dd HH:mm:ss},%m%n");
		try{
			// A non-numeric period falls back to 1.
			period=Long.parseLong(readParameter(filterConfig, "period", "1"));
		}catch(Exception e){
			e.printStackTrace();
			period=1;
		}
	}
	
	private static String readParameter(FilterConfig filterConfig,String key,
			String default_value) {
		String value = filterConfig.getInitParameter(key);
		if (value != null)
			return value;
		return default_value;
	}
	
	/**
	 * Closes the log file of each name, which the loggers otherwise keep open.
	 */
	@Override
	public void destroy() {
		for (String name : Collections.list((Enumeration<String>) ctx.getAttributeNames())) {
			if (name.startsWith("logger.")) {
				((Logger) ctx.getAttribute(name)).removeAllAppenders();
				ctx.removeAttribute(name);
			}
		}
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse rsp,
			FilterChain chain) throws IOException, ServletException {

		// Measured around the whole chain, so servlet time is included. If the chain throws, no
		// line is written.
		long start = System.currentTimeMillis();
		chain.doFilter(req, rsp);
		long end = System.currentTimeMillis();
		HttpServletRequest hsq = (HttpServletRequest) req;
		String uri = hsq.getRequestURI();
		StringBuilder sb = new StringBuilder(uri);
		sb.append(',');
		// Milliseconds become seconds, for example 1534 ms logs 1.534.
		sb.append((end - start)/1000f);
		String[] strs=uri.split("/");
		// The file name base is the last path segment. "/api/list/" gives "list" because split
		// drops trailing empty strings. "/" gives an empty array, so the base is "".
		String s=strs.length>0?strs[strs.length-1]:"";
		// One logger per file name base, cached as a context attribute, so URIs that end in the
		// same segment share one file appender. The first request for a name creates it.
		Logger log = (Logger) ctx.getAttribute("logger." + s);
		if (log == null) {
			Appender app=new PeriodRollingFileAppander(directory,datePattern,s,suffix,period);
			app.setLayout(new PatternLayout(layout));
			log = Logger.getLogger(uri);
			// Replaces any configured appenders, so this name's logger writes only to its own
			// file at INFO.
			log.removeAllAppenders();
			log.setLevel(Level.INFO);
			log.addAppender(app);
			ctx.setAttribute("logger." + s, log);
		}
		
		log.info(sb.toString());
	}

}
