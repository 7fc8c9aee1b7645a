/*
 * Stand-in for the client framework's data provider, which is not available here: authorizeUser
 * posts the user, password and security key to the published DataBus URL and reads the reply.
 */
package candle.fw.util;

import candle.fw.model.RequestContext;
import candle.fw.model.RequestException;
import candle.fw.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class TepDataProvider {

	public TepDataProvider(RequestContext requestContext) {
	}

	public User authorizeUser(String user, String password) throws RequestException {
		Properties request = new Properties();
		request.setProperty("user", user);
		request.setProperty("password", password == null ? "" : password);
		request.setProperty("key", SecurityKey.getKey());

		Properties reply = new Properties();
		int status;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(CNPGlobalAppContext.getProperty("cnp.http.url.DataBus")).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				request.store(out, null);
			}
			status = connection.getResponseCode();
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				if (in != null) {
					reply.load(in);
				}
			}
		} catch (IOException ioe) {
			throw new RequestException(-108, reply, ioe);
		}

		if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new RequestException(-109, reply, null);
		} else if (status != HttpURLConnection.HTTP_OK) {
			throw new RequestException(status, reply, null);
		}
		return new User(reply);
	}
}
