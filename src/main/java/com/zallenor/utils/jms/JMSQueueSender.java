/*
 * Wraps a queue sender with the connection and session opened for it. Callers can create messages,
 * send, commit or roll back, and release everything with one close. Message creation, commit and
 * rollback use the session, which is transacted by default. Sending and the priority and
 * time-to-live settings go to the producer.
 */
package com.zallenor.utils.jms;

import java.io.StringWriter;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class JMSQueueSender implements JMSComponent {

	boolean closed;
	QueueConnection conn;
	QueueSession sess;
	QueueSender sender;
	
	JMSQueueSender(QueueConnectionFactory connfactory, String queue) 
	throws JMSException {
		// Defaults to a transacted session, AUTO_ACKNOWLEDGE and PERSISTENT delivery.
		this(connfactory, queue, true, Session.AUTO_ACKNOWLEDGE, 
				DeliveryMode.PERSISTENT);
	}
	
	
	JMSQueueSender(QueueConnectionFactory connfactory, String queue, 
			boolean transacted, int acknowledgeMode, int deliveryMode) 
	throws JMSException {
		conn = connfactory.createQueueConnection();
		try {
			// The connection is started before the session and sender are created. On any failure,
			// close releases what was built and the exception is rethrown.
			conn.start();
			sess = conn.createQueueSession(transacted, acknowledgeMode);
			sender = sess.createSender(sess.createQueue(queue));
			// Set on the producer, so it applies to each send made through send below.
			sender.setDeliveryMode(deliveryMode);
		} catch (JMSException e) {
			close();
			throw e;
		}
	}

	public QueueSession getQueueSession() {
		return sess;
	}

	public Message createMessage() throws JMSException {
		return sess.createMessage();
	}

	public BytesMessage createBytesMessage() throws JMSException {
		return sess.createBytesMessage();
	}

	public MapMessage createMapMessage() throws JMSException {
		return sess.createMapMessage();
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		return sess.createObjectMessage();
	}

	public StreamMessage createStreamMessage() throws JMSException {
		return sess.createStreamMessage();
	}

	public TextMessage createTextMessage() throws JMSException {
		return sess.createTextMessage();
	}

	/**
	 * When the session is transacted, a sent message reaches the queue only after commit, and
	 * rollback drops it.
	 */
	public void send(Message msg) throws JMSException {
		sender.send(msg);
	}

	public void commit() throws JMSException {
		JMSUtils.commit(sess);
	}

	public Queue getQueue() throws JMSException {
		return sender.getQueue();
	}

	public int getPriority() throws JMSException {
		return sender.getPriority();
	}

	public long getTimeToLive() throws JMSException {
		return sender.getTimeToLive();
	}

	public void setPriority(int defaultPriority) throws JMSException {
		sender.setPriority(defaultPriority);
	}

	public void setTimeToLive(long timeToLive) throws JMSException {
		sender.setTimeToLive(timeToLive);
	}

	public void rollback() {
		JMSUtils.rollbackQuietly(sess);
	}
	
	@Override
	public void close() {
		// The flag keeps a second close from releasing the connection, session and sender again.
		if (closed == false) {
			closed = true;
			JMSUtils.closeQuietly(conn, sess, sender);
		}
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		sw.write("QueueConnection:");
		sw.write(conn.toString());
		// The output is three lines, e.g.
		// "QueueConnection:...\nQueueSession:...\nQueueSender:...".
		sw.write('\n');
		sw.write("QueueSession:");
		sw.write(sess.toString());
		sw.write('\n');
		sw.write("QueueSender:");
		sw.write(sender.toString());
		return sw.toString();
	}
}
