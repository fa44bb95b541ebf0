/*
 * Static helpers that commit or roll back a JMS session only when it is transacted, and close
 * producers, consumers, browsers, sessions and connections. Every multi-resource overload closes
 * the innermost object first, then the session, then the connection. The close variants let the
 * first JMSException escape, so the resources after it in that order stay open. The closeQuietly
 * variants print each JMSException and go on to the next. Every single-resource close skips a null
 * argument.
 */
package com.zallenor.utils.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

public class JMSUtils {

	/**
	 * On a non-transacted session this does nothing, because JMS allows commit only on transacted
	 * sessions and throws IllegalStateException otherwise.
	 */
	public static void commit(Session session) throws JMSException {
		if (session.getTransacted()) {
			session.commit();
		}
	}

	public static void rollback(Session session) throws JMSException {
		if (session.getTransacted()) {
			session.rollback();
		}
	}

	/**
	 * Unlike rollback, a JMSException from getTransacted or rollback is printed and swallowed, so
	 * the caller cannot tell whether the rollback happened.
	 */
	public static void rollbackQuietly(Session session) {
		try {
			if (session.getTransacted()) {
				session.rollback();
			}
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the browser, then the session, then the connection, and each step runs even if an
	 * earlier one failed.
	 */
	public static void closeQuietly(QueueConnection conn, QueueSession session,
			QueueBrowser browser) {

		closeQuietly(browser);
		closeQuietly(session);
		closeQuietly(conn);
	}

	/**
	 * If closing the browser throws, the session and connection are not closed and the exception
	 * reaches the caller.
	 */
	public static void close(QueueConnection conn, QueueSession session,
			QueueBrowser browser) throws JMSException {
		close(browser);
		close(session);
		close(conn);
	}

	public static void closeQuietly(Connection conn, Session session,
			MessageConsumer consumer) {

		closeQuietly(consumer);
		closeQuietly(session);
		closeQuietly(conn);
	}

	public static void closeQuietly(Connection conn, Session session,
			MessageProducer producer) {

		closeQuietly(producer);
		closeQuietly(session);
		closeQuietly(conn);
	}

	/**
	 * The connection is left open; only the consumer and then its session are closed.
	 */
	public static void closeQuietly(Session session, MessageConsumer consumer) {

		closeQuietly(consumer);
		closeQuietly(session);
	}

	public static void closeQuietly(Session session, MessageProducer producer) {

		closeQuietly(producer);
		closeQuietly(session);
	}

	/**
	 * Uses the same order as the browser variant (consumer, session, connection) and stops at the
	 * first failure.
	 */
	public static void close(Connection conn, Session session,
			MessageConsumer consumer) throws JMSException {

		close(consumer);
		close(session);
		close(conn);
	}

	public static void close(Connection conn, Session session,
			MessageProducer producer) throws JMSException {

		close(producer);
		close(session);
		close(conn);
	}

	public static void close(Session session, MessageConsumer consumer)
			throws JMSException {

		close(consumer);
		close(session);
	}

	public static void close(Session session, MessageProducer producer)
			throws JMSException {

		close(producer);
		close(session);
	}

	/**
	 * A null connection is ignored; otherwise any JMSException from close propagates to the
	 * caller.
	 */
	public static void close(Connection conn) throws JMSException {
		if (conn != null) {
			conn.close();
		}
	}

	public static void close(Session session) throws JMSException {
		if (session != null) {
			session.close();
		}
	}

	public static void close(MessageProducer producer) throws JMSException {
		if (producer != null) {
			producer.close();
		}
	}

	public static void close(MessageConsumer consumer) throws JMSException {
		if (consumer != null) {
			consumer.close();
		}
	}

	public static void close(QueueBrowser browser) throws JMSException {
		if (browser != null) {
			browser.close();
		}
	}

	public static void closeQuietly(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(Session session) {
		if (session != null) {
			try {
				session.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(MessageProducer producer) {
		if (producer != null) {
			try {
				producer.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(MessageConsumer consumer) {
		if (consumer != null) {
			try {
				consumer.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(QueueBrowser browser) {
		if (browser != null) {
			try {
				browser.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delegates to the component's own close, skips null, and lets its JMSException propagate.
	 */
	public static void close(JMSComponent component) throws JMSException {
		if (component != null) {
			component.close();
		}
	}

	public static void closeQuietly(JMSComponent component) {
		if (component != null) {
			try {
				component.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}
}
