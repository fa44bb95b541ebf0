/*
 * Wraps a queue browser together with the connection and session opened for it, so one close
 * releases all three. The connection is started before the session is created. The session is
 * non-transacted with automatic acknowledgement.
 */
package com.zallenor.utils.jms;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

public class JMSQueueBrowser implements JMSComponent {

	boolean closed;
	QueueConnection conn;
	QueueSession session;
	QueueBrowser browser;
	
	JMSQueueBrowser(QueueConnectionFactory connfactory, 
			String queue, String messageSelector) throws JMSException {
		conn = connfactory.createQueueConnection();
		try {
			conn.start();
			session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// A null selector, as passed by the two-argument constructor, means every message in
			// the queue is browsed.
			browser = session.createBrowser(session.createQueue(queue), messageSelector);
		} catch (JMSException e) {
			// Releases whatever was created so far before the exception is rethrown.
			close();
			throw e;
		}
	}

	JMSQueueBrowser(QueueConnectionFactory connfactory, 
			String queue) throws JMSException {
		this(connfactory, queue, null);
	}

	@Override
	public void close() {
		// The flag makes any second call do nothing.
		if (closed == false) {
			closed = true;
			JMSUtils.closeQuietly(conn, session, browser);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public Enumeration getEnumeration() throws JMSException {
		return browser.getEnumeration();
	}

	public String getMessageSelector() throws JMSException {
		return browser.getMessageSelector();
	}

	public Queue getQueue() throws JMSException {
		return browser.getQueue();
	}
	

}
