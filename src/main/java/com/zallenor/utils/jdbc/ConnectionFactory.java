/*
 * Holds connection factories implemented by subclasses. A class name is loaded by reflection,
 * instantiated through its no-argument constructor and configured with properties. The factory is
 * then stored either as the single deprecated default or under a name in a static map, and callers
 * look it up and call getConnection.
 */
package com.zallenor.utils.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class ConnectionFactory {
	private static ConnectionFactory _instance;
	private static Map<String, ConnectionFactory> factorys = new HashMap<String, ConnectionFactory>();
	
	@Deprecated
	public static ConnectionFactory getInstance() {
		return _instance;
	}

	@Deprecated
	public static void configurate(String className, Properties props) 
	throws SQLException {
		try {
			// Any failure in loading, constructing, casting or configure is wrapped in
			// SQLException. Because the assignment comes last, _instance keeps its old value when
			// anything fails.
			ConnectionFactory instance = (ConnectionFactory) Class.forName(className).newInstance();
			instance.configure(props);
			_instance = instance;
		}catch(Exception e) {
			throw new SQLException(e);
		}
	}
	
	public static ConnectionFactory getFactory(String name) {
		return factorys.get(name);
	}
	
	public static ConnectionFactory registerFactory(String name, String className, Properties props) 
	throws SQLException {
		try {
			ConnectionFactory factory = (ConnectionFactory) Class.forName(className).newInstance();
			factory.configure(props);
			// The factory is stored only after configure succeeds. Registering an existing name
			// replaces the previous factory.
			factorys.put(name, factory);
			return factory;
		}catch(Exception e) {
			throw new SQLException(e);
		}
	}

	protected ConnectionFactory() {
		
	}
	
	protected static void registerFactory(String name, ConnectionFactory connfactory) {
		factorys.put(name, connfactory);
	}

	protected abstract void configure(Properties props) throws SQLException;
	public abstract Connection getConnection() throws SQLException;
	
}
