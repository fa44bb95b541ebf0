/*
 * Registers H2ConnectionFactory by class name under a key and checks that getFactory returns that
 * object, that a failing registration, whether configure throws or the class cannot be found,
 * reports SQLException and leaves the earlier factory in place, and that the deprecated
 * configurate and getInstance pair behaves the same for the default instance. The registry is
 * reached through static methods, so each test uses its own key.
 */
package com.zallenor.utils.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/**
 * UTIL-4: the ConnectionFactory registry with a caller's subclass over an in-memory H2 database.
 */
public class ConnectionFactoryTest {

	/** The caller's subclass: connects to the JDBC URL given as property "url". */
	public static class H2ConnectionFactory extends ConnectionFactory {
		private String url;

		@Override
		protected void configure(Properties props) throws SQLException {
			// configure receives the Properties passed to registerFactory or configurate; throwing
			// here is what makes those calls fail in the tests below.
			url = props.getProperty("url");
			if (url == null) {
				throw new SQLException("url is not set");
			}
		}

		@Override
		public Connection getConnection() throws SQLException {
			// Each call opens a new connection and relies on configure having set the URL first.
			return DriverManager.getConnection(url);
		}
	}

	private static Properties url(String url) {
		Properties props = new Properties();
		// A null url leaves the property unset, so configure throws.
		if (url != null) {
			props.setProperty("url", url);
		}
		return props;
	}

	@Test
	public void registeredFactoryConnectsToTheDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the second connection below still sees the table.
		ConnectionFactory.registerFactory("accounts", H2ConnectionFactory.class.getName(),
				url("jdbc:h2:mem:accounts;DB_CLOSE_DELAY=-1"));
		Connection conn = ConnectionFactory.getFactory("accounts").getConnection();
		try {
			conn.createStatement().execute("CREATE TABLE account (name VARCHAR(40))");
			PreparedStatement insert = conn.prepareStatement("INSERT INTO account (name) VALUES (?)");
			insert.setString(1, "alice");
			insert.executeUpdate();
		} finally {
			conn.close();
		}
		conn = ConnectionFactory.getFactory("accounts").getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT name FROM account");
			assertTrue(rs.next());
			assertEquals("alice", rs.getString(1));
		} finally {
			conn.close();
		}
	}

	@Test
	public void failedRegistrationKeepsTheEarlierFactory() throws Exception {
		ConnectionFactory first = ConnectionFactory.registerFactory("kept",
				H2ConnectionFactory.class.getName(), url("jdbc:h2:mem:kept"));
		try {
			ConnectionFactory.registerFactory("kept", H2ConnectionFactory.class.getName(), url(null));
			fail("configure failure not reported");
		} catch (SQLException expected) {
		}
		try {
			ConnectionFactory.registerFactory("kept", "com.example.NoSuchFactory", url("jdbc:h2:mem:kept"));
			fail("unknown class not reported");
		} catch (SQLException expected) {
		}
		// The same object, not a fresh one, must come back after both failed attempts.
		assertSame(first, ConnectionFactory.getFactory("kept"));
		// An unknown key gives null rather than an exception.
		assertNull(ConnectionFactory.getFactory("never registered"));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void configurateSetsTheDefaultInstanceOnlyOnSuccess() throws Exception {
		ConnectionFactory.configurate(H2ConnectionFactory.class.getName(), url("jdbc:h2:mem:default"));
		ConnectionFactory instance = ConnectionFactory.getInstance();
		Connection conn = instance.getConnection();
		assertTrue(conn.isValid(1));
		conn.close();
		try {
			ConnectionFactory.configurate(H2ConnectionFactory.class.getName(), url(null));
			fail("configure failure not reported");
		} catch (SQLException expected) {
		}
		assertSame(instance, ConnectionFactory.getInstance());
	}
}
