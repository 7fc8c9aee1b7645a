/*
 * Stand-in for the portal server, which is not rebuilt here. Started as
 *   java -cp target/classes stubs.PortalServer PORT USERS_FILE VERSION
 * it listens on the loopback address. On the DataBus path a GET hands out a fresh security key;
 * a POST of user, password and key (properties) is checked against USERS_FILE (user=password
 * lines) and the keys handed out: accepted, the reply holds VERSION under -1024; refused, 401.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PortalServer {

	public static final String DATABUS_PATH = "/cnp/client/ior/CTDataBus::Manager";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			users.load(in);
		}
		String version = args[2];
		Set<String> keys = ConcurrentHashMap.newKeySet();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(DATABUS_PATH, exchange -> {
			Properties reply = new Properties();
			int status = 200;
			if ("GET".equals(exchange.getRequestMethod())) {
				String key = UUID.randomUUID().toString();
				keys.add(key);
				reply.setProperty("key", key);
			} else {
				Properties request = new Properties();
				request.load(exchange.getRequestBody());
				String password = users.getProperty(request.getProperty("user", ""));
				if (password != null && password.equals(request.getProperty("password")) && keys.contains(request.getProperty("key"))) {
					reply.setProperty("-1024", version);
				} else {
					status = 401;
					reply.setProperty("error", "user, password or key refused");
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			reply.store(body, null);
			exchange.sendResponseHeaders(status, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		System.out.println("PortalServer listening on " + server.getAddress());
	}
}
