package com.zallenor.utils.jms;

import javax.jms.JMSException;

/**
 * A JMS helper that holds resources; close releases them.
 */
public interface JMSComponent {

	void close() throws JMSException;
}
