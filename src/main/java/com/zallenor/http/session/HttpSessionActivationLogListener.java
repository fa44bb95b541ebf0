/*
 * Writes a trace-level log entry, tagged with the session id, each time the container activates a
 * session or is about to passivate it for storage or migration.
 */
package com.zallenor.http.session;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;

public class HttpSessionActivationLogListener implements HttpSessionActivationListener{
	private static Logger log = Logger.getLogger(HttpSessionActivationLogListener.class);
	public void sessionDidActivate(HttpSessionEvent e) {
		log.trace("sid:" + e.getSession().getId() + " Did Activate.");
	}

	public void sessionWillPassivate(HttpSessionEvent e) {
		log.trace("sid:" + e.getSession().getId() + " Will Passivate.");
	}
}
