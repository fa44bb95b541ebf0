/*
 * Logs every session attribute change at trace level. Add, remove and replace each build one line
 * holding the session id, the attribute name and a reflective dump of the value's fields. The
 * three methods differ only in the event label.
 */
package com.zallenor.http.session;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

public class HttpSessionAttributeLogListener implements HttpSessionAttributeListener{
	private static Logger log = Logger.getLogger(HttpSessionAttributeLogListener.class);
	public void attributeAdded(HttpSessionBindingEvent e) {
		StringBuilder sb = new StringBuilder("sid:");
		sb.append(e.getSession().getId());
		sb.append(" Attribute Added. key=");
		sb.append(e.getName());
		sb.append(" value=");
		sb.append(ToStringBuilder.reflectionToString(e.getValue()));
		log.trace(sb);
	}

	public void attributeRemoved(HttpSessionBindingEvent e) {
		StringBuilder sb = new StringBuilder("sid:");
		sb.append(e.getSession().getId());
		sb.append(" Attribute Removed. key=");
		sb.append(e.getName());
		sb.append(" value=");
		sb.append(ToStringBuilder.reflectionToString(e.getValue()));
		log.trace(sb);
	}

	public void attributeReplaced(HttpSessionBindingEvent e) {
		StringBuilder sb = new StringBuilder("sid:");
		sb.append(e.getSession().getId());
		sb.append(" Attribute Replaced. key=");
		sb.append(e.getName());
		sb.append(" value=");
		// For a replacement, getValue() returns the previous value, so the logged value is the one
		// being replaced, not the new one.
		sb.append(ToStringBuilder.reflectionToString(e.getValue()));
		log.trace(sb);
	}
}
