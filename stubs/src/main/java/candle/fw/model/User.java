/*
 * Stand-in for the client framework's user, which is not available here: it holds the properties
 * of the server's reply to an authorization request.
 */
package candle.fw.model;

import java.util.Properties;

public class User {

	private final Properties m_properties;

	public User(Properties properties) {
		m_properties = properties;
	}

	public Object getProperty(String key) {
		return m_properties.get(key);
	}
}
