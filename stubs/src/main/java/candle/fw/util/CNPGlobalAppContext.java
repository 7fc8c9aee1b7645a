/*
 * Stand-in for the client framework's process-wide application context, which is not available
 * here: only the members this project calls.
 */
package candle.fw.util;

import java.util.Properties;

public final class CNPGlobalAppContext {

	private static final Properties m_properties = new Properties();

	public static void putProperty(String key, String value) {
		m_properties.setProperty(key, value);
	}

	public static String getProperty(String key) {
		return m_properties.getProperty(key);
	}
}
