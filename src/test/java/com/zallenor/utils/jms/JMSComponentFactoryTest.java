/*
 * One broker serves all tests; each test builds its own JMSComponentFactory from a Configuration
 * that points JNDI at that broker over the vm transport, and uses a queue name no other test uses.
 * Senders and receivers are transacted, so sends and receives take effect only on commit, and
 * browse counts what is visible on a queue through a fresh browser.
 */
package com.zallenor.utils.jms;

import static org.junit.Assert.*;

import java.util.Collections;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.NamingException;

import org.apache.activemq.broker.BrokerService;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UTIL-3: the JMS helpers against an embedded ActiveMQ broker (vm:// transport, non-persistent),
 * configured as a caller does, through JNDI keys in a Configuration.
 */
public class JMSComponentFactoryTest {

	private static BrokerService broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("utils");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		broker.waitUntilStarted();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	private static Configuration config(String queueFactoryName) {
		Configuration conf = new BaseConfiguration();
		conf.setProperty("jms.config.initialcontextfactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		conf.setProperty("jms.config.providerurl", "vm://utils?create=false");
		conf.setProperty("jms.config.queueconnectionfactory", queueFactoryName);
		conf.setProperty("jms.config.delivery_mode", DeliveryMode.NON_PERSISTENT);
		return conf;
	}

	private static int browse(JMSComponentFactory factory, String queue) throws JMSException {
		JMSQueueBrowser browser = factory.newQueueBrowser(queue);
		try {
			// Collections.list drains the enumeration into a list to count it in one pass; the
			// browser is closed even if browsing throws.
			return Collections.list(browser.getEnumeration()).size();
		} finally {
			browser.close();
		}
	}

	private static TextMessage send(JMSQueueSender sender, String text, String kind) throws JMSException {
		TextMessage m = sender.createTextMessage();
		m.setText(text);
		m.setStringProperty("kind", kind);
		sender.send(m);
		return m;
	}

	@Test
	public void transactedSendIsSeenOnlyAfterCommitAndThenReceived() throws Exception {
		JMSComponentFactory factory = JMSComponentFactory.newInstance(config("QueueConnectionFactory"));
		JMSQueueSender sender = factory.newQueueSender("q.tx");
		send(sender, "hello", "a");
		// The send is still inside the sender's open transaction, so nothing is visible yet.
		assertEquals(0, browse(factory, "q.tx"));
		sender.commit();
		sender.close();
		assertEquals(1, browse(factory, "q.tx"));

		JMSQueueReceiver receiver = factory.newQueueReceiver("q.tx");
		assertEquals("hello", ((TextMessage) receiver.receive(5000)).getText());
		receiver.commit();
		JMSUtils.closeQuietly(receiver);
		receiver.getJMSQueueSession().close();
		// After the receiver's commit the message is gone from the queue, so a new browser sees 0.
		assertEquals(0, browse(factory, "q.tx"));
	}

	@Test
	public void rolledBackReceiveLeavesTheMessageQueued() throws Exception {
		JMSComponentFactory factory = JMSComponentFactory.newInstance(config("QueueConnectionFactory"));
		JMSQueueSender sender = factory.newQueueSender("q.rollback");
		send(sender, "again", "a");
		sender.commit();
		sender.close();

		JMSQueueReceiver receiver = factory.newQueueReceiver("q.rollback");
		assertNotNull(receiver.receive(5000));
		// Rollback puts the received message back, and the same session gets it again with the
		// redelivered flag set.
		receiver.rollback();
		Message redelivered = receiver.receive(5000);
		assertEquals("again", ((TextMessage) redelivered).getText());
		assertTrue(redelivered.getJMSRedelivered());
		receiver.commit();
		receiver.close();
		receiver.getJMSQueueSession().close();
	}

	@Test
	public void selectorPicksTheMatchingMessage() throws Exception {
		JMSComponentFactory factory = JMSComponentFactory.newInstance(config("QueueConnectionFactory"));
		JMSQueueSender sender = factory.newQueueSender("q.sel");
		send(sender, "first", "a");
		send(sender, "second", "b");
		sender.commit();
		sender.close();

		// The selector matches the kind property set by send, so only the second message
		// qualifies; the first stays queued, which the final browse counts as 1.
		JMSQueueReceiver receiver = factory.newQueueReceiver("q.sel", "kind = 'b'");
		assertEquals("second", ((TextMessage) receiver.receive(5000)).getText());
		// A half-second wait confirms that no other message matches.
		assertNull(receiver.receive(500));
		receiver.commit();
		receiver.getJMSQueueSession().close();
		assertEquals(1, browse(factory, "q.sel"));
	}

	@Test
	public void unknownFactoryNameFailsWithTheNamingCause() {
		try {
			JMSComponentFactory.newInstance(config("NoSuchFactory"));
			fail("lookup of an unknown name succeeded");
		} catch (JMSException e) {
			// The failed JNDI lookup surfaces as a JMSException whose cause keeps the
			// NamingException.
			assertTrue(e.getCause() instanceof NamingException);
		}
	}
}
