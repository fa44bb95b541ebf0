/*
 * Opens a started queue connection with one queue session on it and hands out receivers that share
 * that session. Closing it closes the session and then the connection, which the receivers created
 * from it do not do themselves.
 */
package com.zallenor.utils.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

public class JMSQueueSession {

	boolean isConnected = false;
	QueueConnection conn;
	QueueSession session;

	JMSQueueSession(QueueConnectionFactory connfactory, 
			boolean transacted, int acknowledgeMode) 
	throws JMSException {
		// If starting the connection or creating the session fails, the connection is closed and
		// the exception rethrown, leaving isConnected false.
		conn = connfactory.createQueueConnection();
		try {
			conn.start();
			session = conn.createQueueSession(transacted, acknowledgeMode);
		} catch (JMSException e) {
			JMSUtils.closeQuietly(conn);
			throw e;
		}
		// Set only after both steps succeed, so close acts only on a fully opened instance.
		isConnected = true;
	}
	

	JMSQueueSession(QueueConnectionFactory connfactory) throws JMSException {
		// Defaults to a transacted session with AUTO_ACKNOWLEDGE.
		this(connfactory, true, Session.AUTO_ACKNOWLEDGE);
	}
	

	public QueueSession getQueueSession() {
		return session;
	}
	
	public JMSQueueReceiver createReceiver(String queuename)
	throws JMSException {
		return new JMSQueueReceiver(this, queuename);
	}
	
	public JMSQueueReceiver createReceiver(String queuename, String messageSelector) 
	throws JMSException {
		return new JMSQueueReceiver(this, queuename, messageSelector);
	}

	public void close(){
		if (isConnected) {
			isConnected = false;
			// The session is closed before the connection that created it.
			JMSUtils.closeQuietly(session);
			JMSUtils.closeQuietly(conn);
		}
	}
}
