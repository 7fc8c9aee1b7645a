/*
 * Stand-in for the client framework's request context, which is not available here: only the
 * members this project calls.
 */
package candle.fw.model;

public class RequestContext {

	private String m_host = null;

	public void setHost(String host) {
		m_host = host;
	}
}
