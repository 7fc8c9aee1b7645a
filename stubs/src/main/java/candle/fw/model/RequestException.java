/*
 * Stand-in for the client framework's request failure, which is not available here: an error code
 * (-108 server unreachable, -109 credentials refused, else the server's HTTP status) and the
 * properties of the server's reply.
 */
package candle.fw.model;

import java.util.Properties;

public class RequestException extends Exception {

	private final int m_errorCode;
	private final Properties m_properties;

	public RequestException(int errorCode, Properties properties, Throwable cause) {
		super("Request failed with error code " + errorCode, cause);
		m_errorCode = errorCode;
		m_properties = properties;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public Properties getProperties() {
		return m_properties;
	}
}
