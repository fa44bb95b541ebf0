/*
 * Creates JMS queue components (senders, receivers, browsers, sessions) and raw connections from a
 * queue connection factory and a topic connection factory plus default transacted, acknowledge and
 * delivery settings. The two factories are either passed in or looked up through JNDI, using
 * naming properties or an Apache Commons Configuration. Each newX method opens its own connection
 * through the stored queue factory and uses the stored defaults unless its overload takes its own.
 * Where none are given, the defaults are a transacted session, AUTO_ACKNOWLEDGE and PERSISTENT
 * delivery.
 */
package com.zallenor.utils.jms;

import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;

public class JMSComponentFactory {
	
	/**
	 * Null when the JNDI overload was given no name for it; a method that uses a null factory
	 * throws NullPointerException.
	 */
	private QueueConnectionFactory qcf;
	private TopicConnectionFactory tcf;
	private boolean transacted;
	private int acknowledgeMode;
	private int deliveryMode;
	
	/**
	 * Reads the jms.config keys. The transacted flag, acknowledge mode and delivery mode fall back
	 * to true, AUTO_ACKNOWLEDGE and PERSISTENT when absent, while missing string keys come through
	 * as null.
	 */
	public static JMSComponentFactory newInstance(Configuration conf) 
	throws JMSException {
		return newInstance(
				conf.getString("jms.config.initialcontextfactory"),
				conf.getString("jms.config.providerurl"),
				conf.getString("jms.config.queueconnectionfactory"),
				conf.getString("jms.config.topicconnectionfactory"),
				conf.getBoolean("jms.config.transacted", true),
				conf.getInt("jms.config.acknowledge_mode", Session.AUTO_ACKNOWLEDGE),
				conf.getInt("jms.config.delivery_mode", DeliveryMode.PERSISTENT));
	}
	
	public static JMSComponentFactory newInstance(QueueConnectionFactory qcf, 
			TopicConnectionFactory tcf) {
		return new JMSComponentFactory(
				qcf, tcf, true, Session.AUTO_ACKNOWLEDGE, 
				DeliveryMode.PERSISTENT);
	}

	public static JMSComponentFactory newInstance(QueueConnectionFactory qcf, 
			TopicConnectionFactory tcf, boolean transacted, 
			int acknowledgeMode, int deliveryMode) {
		return new JMSComponentFactory(qcf, tcf, transacted, 
				acknowledgeMode, deliveryMode);
	}

	public static JMSComponentFactory newInstance(String initialContextFactory,
			String providerURI, String queueConnFactoryName,
			String topicConnFactoryName) throws JMSException {
		return newInstance(initialContextFactory, providerURI, queueConnFactoryName, topicConnFactoryName, 
				true, Session.AUTO_ACKNOWLEDGE, DeliveryMode.PERSISTENT);
	}
	
	public static JMSComponentFactory newInstance(String initialContextFactory,
			String providerURI, String queueConnFactoryName,
			String topicConnFactoryName, boolean transacted,
			int acknowledgeMode, int deliveryMode) throws JMSException {
		
		Properties props = new Properties();
		
	    // These are the standard JNDI property names for the initial context factory class and the
	    // provider URL.
	    props.setProperty("java.naming.factory.initial", initialContextFactory);
	    props.setProperty("java.naming.provider.url", providerURI);
	    
	    QueueConnectionFactory qcf = null;
	    TopicConnectionFactory tcf = null;
	    InitialContext ctx = null;
	    
	    try {
	    	ctx = new InitialContext(props);
	    	// A null name skips the lookup and leaves that factory null.
	    	if(queueConnFactoryName != null) {
	    		qcf = (QueueConnectionFactory) ctx.lookup(queueConnFactoryName);
	    	}
	    	
	    	if(topicConnFactoryName != null) {
	    		tcf = (TopicConnectionFactory) ctx.lookup(topicConnFactoryName);
	    	}
	    	
	    	return new JMSComponentFactory(qcf, tcf, transacted, acknowledgeMode, deliveryMode);	    
	    }catch(NamingException e){
	    	JMSException jmse = new JMSException(e.getMessage());
	    	jmse.initCause(e);
	      throw jmse;
	    }finally{
	    	if(ctx != null) {
	    		try {
	    			ctx.close();
	    		} catch (NamingException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	}
	
	private JMSComponentFactory(QueueConnectionFactory qcf, 
			TopicConnectionFactory tcf, boolean transacted, 
			int acknowledgeMode, int deliveryMode) {
		super();
		this.qcf = qcf;
		this.tcf = tcf;
		this.transacted = transacted;
		this.acknowledgeMode = acknowledgeMode;
		this.deliveryMode = deliveryMode;
	}

	public QueueConnection newQueueConnection() throws JMSException {
		return qcf.createQueueConnection();
	}
	
	public TopicConnection newTopicConnection() throws JMSException {
		return tcf.createTopicConnection();
	}
	
	/**
	 * Uses the stored defaults. The overload below takes transacted and acknowledgeMode as
	 * parameters that shadow the fields.
	 */
	public JMSQueueSession newQueueSession() 
	throws JMSException {
		return new JMSQueueSession(qcf, transacted, acknowledgeMode);
	}

	public JMSQueueSession newQueueSession(boolean transacted, int acknowledgeMode) 
	throws JMSException {
		return new JMSQueueSession(qcf, transacted, acknowledgeMode);
	}

	/**
	 * The sender opens and owns its own connection. Delivery mode is passed only to senders.
	 */
	public JMSQueueSender newQueueSender(String queuename)
	throws JMSException {
		return new JMSQueueSender(qcf, queuename, transacted, acknowledgeMode, deliveryMode);
	}
	
	public JMSQueueSender newQueueSender(String queuename, boolean transacted, 
			int acknowledgeMode, int deliveryMode)
	throws JMSException {
		return new JMSQueueSender(qcf, queuename, transacted, acknowledgeMode, deliveryMode);
	}
	
	public JMSQueueReceiver newQueueReceiver(String queuename)
	throws JMSException {
		// The receiver is built on a session opened here. If creating the receiver fails, that
		// session and its connection are closed before the exception is rethrown. Closing the
		// receiver later does not close this session; reach it through getJMSQueueSession.
		JMSQueueSession qs = new JMSQueueSession(qcf, transacted, acknowledgeMode);
		try {
			return new JMSQueueReceiver(qs, queuename);
		} catch (JMSException e) {
			qs.close();
			throw e;
		}
	}
	
	public JMSQueueReceiver newQueueReceiver(String queuename, String messageSelector)
	throws JMSException {
		JMSQueueSession qs = new JMSQueueSession(qcf, transacted, acknowledgeMode);
		try {
			return new JMSQueueReceiver(qs, queuename, messageSelector);
		} catch (JMSException e) {
			qs.close();
			throw e;
		}
	}
	
	public JMSQueueReceiver newQueueReceiver(String queuename, boolean transacted, int acknowledgeMode)
	throws JMSException {
		JMSQueueSession qs = new JMSQueueSession(qcf, transacted, acknowledgeMode);
		try {
			return new JMSQueueReceiver(qs, queuename);
		} catch (JMSException e) {
			qs.close();
			throw e;
		}
	}
	
	public JMSQueueReceiver newQueueReceiver(String queuename, boolean transacted, int acknowledgeMode, String messageSelector)
	throws JMSException {
		JMSQueueSession qs = new JMSQueueSession(qcf, transacted, acknowledgeMode);
		try {
			return new JMSQueueReceiver(qs, queuename, messageSelector);
		} catch (JMSException e) {
			qs.close();
			throw e;
		}
	}
	
	/**
	 * Browsers use a non-transacted AUTO_ACKNOWLEDGE session and ignore the stored defaults.
	 */
	public JMSQueueBrowser newQueueBrowser(String queuename)
	throws JMSException {
		return new JMSQueueBrowser(qcf, queuename);
	}

	public JMSQueueBrowser newQueueBrowser(String queuename, String messageSelector)
	throws JMSException {
		return new JMSQueueBrowser(qcf, queuename, messageSelector);
	}

}
