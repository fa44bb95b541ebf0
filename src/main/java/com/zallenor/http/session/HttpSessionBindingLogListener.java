/*
 * Logs at trace level when an instance of this class is put into or taken out of a session. Unlike
 * a container-registered listener, it is told only about itself as an attribute value, and logs
 * the session id, the attribute name and a reflective dump.
 */
package com.zallenor.http.session;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

public class HttpSessionBindingLogListener implements HttpSessionBindingListener {
	private static Logger log = Logger.getLogger(HttpSessionBindingLogListener.class);
	public void valueBound(HttpSessionBindingEvent e) {
		StringBuffer sb = new StringBuffer("sid:");
		sb.append(e.getSession().getId());
		sb.append(" Value Bound. key=");
		sb.append(e.getName());
		sb.append(" value=");
		// The container calls these methods on the bound object itself, so getValue() here is this
		// listener instance.
		sb.append(ToStringBuilder.reflectionToString(e.getValue()));
		
		log.trace(sb);
	}

	public void valueUnbound(HttpSessionBindingEvent e) {
		StringBuffer sb = new StringBuffer("sid:");
		sb.append(e.getSession().getId());
		sb.append(" Value Unbound. key=");
		sb.append(e.getName());
		sb.append(" value=");
		sb.append(ToStringBuilder.reflectionToString(e.getValue()));
		
		log.trace(sb);
	}
}
