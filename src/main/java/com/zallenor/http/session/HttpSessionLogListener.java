package com.zallenor.http.session;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * Listener that logs the creation and destruction of HTTP sessions at trace
 * level.
 * 
 */
public class HttpSessionLogListener implements HttpSessionListener {
	private static Logger log = Logger.getLogger(HttpSessionLogListener.class);

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
	 */
	public void sessionCreated(HttpSessionEvent e) {
		// Creation and destruction lines share the "sid:" prefix, so both events for one session
		// can be matched by id.
		log.trace("sid:" + e.getSession().getId() + " Created.");
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
	 */
	public void sessionDestroyed(HttpSessionEvent e) {
		log.trace("sid:" + e.getSession().getId() + " Destroyed.");
	}
}
