/*
 * Stand-in for the client framework's security key, which is not available here: init asks the
 * server at the published DataBus URL for a key and keeps it for later requests.
 */
package candle.fw.util;

import candle.fw.model.RequestContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public final class SecurityKey {

	private static String m_key = null;

	public static void init(RequestContext context) throws IOException {
		Properties reply = new Properties();
		try (InputStream in = new URL(CNPGlobalAppContext.getProperty("cnp.http.url.DataBus")).openStream()) {
			reply.load(in);
		}
		m_key = reply.getProperty("key", "");
	}

	static String getKey() {
		return m_key;
	}
}
