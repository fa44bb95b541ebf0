/*
 * Wraps a queue receiver created on a JMSQueueSession it is given. Receive calls go to the
 * receiver, while commit and rollback go to that session. Closing releases only the receiver, so
 * the session and its connection stay open until the session itself is closed.
 */
package com.zallenor.utils.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class JMSQueueReceiver implements JMSComponent {

	/**
	 * Starts true and becomes false on the first close or closeAll, after which close does
	 * nothing.
	 */
	private boolean isConnected = true;
	
	JMSQueueSession qs;
	QueueReceiver receiver;
	
	JMSQueueReceiver(JMSQueueSession qs, String queuename)
	throws JMSException {
		this.qs = qs;
		this.receiver = qs.getQueueSession().createReceiver(
				qs.getQueueSession().createQueue(queuename));
	}

	JMSQueueReceiver(JMSQueueSession qs, String queuename, String messageSelector)
	throws JMSException {
		this.qs = qs;
		this.receiver = qs.getQueueSession().createReceiver(
				qs.getQueueSession().createQueue(queuename), messageSelector);
	}

	public JMSQueueSession getJMSQueueSession() {
		return qs;
	}
	
	public Message receive()
	throws JMSException {
		// Blocks until a message arrives or the consumer is closed. Under JMS, receive with a
		// timeout of zero also waits without limit.
		return receiver.receive();
	}

	public Message receive(long timeout)
	throws JMSException {
		return receiver.receive(timeout);
	}

	public void commit()
	throws JMSException {
		JMSUtils.commit(qs.getQueueSession());
	}

	public Queue getQueue() throws JMSException {
		return receiver.getQueue();
	}

	public void rollback() {
		JMSUtils.rollbackQuietly(qs.getQueueSession());
	}

	/**
	 * Unlike close, this releases the receiver even when already closed. It also leaves the
	 * session open.
	 */
	public void closeAll() {
		isConnected = false;
		JMSUtils.closeQuietly(receiver);
	}

	@Override
	public void close() {
		if (isConnected) {
			isConnected = false;
			JMSUtils.closeQuietly(receiver);
		}
	}

	public boolean isConnected() {
		return isConnected;
	}
}
