// Stands in for the asset server's token and REST sign-in endpoints, checked against a properties file of user=password and token.user=token.
package assetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public class AssetServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Listening on http://localhost:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, String usersFile) throws IOException {
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(usersFile)) {
			users.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/token", exchange -> {
			HashMap<String, String> params = params(exchange);
			String userid = params.get("userid");
			reply(exchange, userid != null && params.get("mxtoken") != null
					&& params.get("mxtoken").equals(users.getProperty("token." + userid)));
		});
		server.createContext("/rest/mbo/report", exchange -> {
			HashMap<String, String> params = params(exchange);
			String lid = params.get("_lid");
			reply(exchange, lid != null && params.get("_lpwd") != null
					&& params.get("_lpwd").equals(users.getProperty(lid)));
		});
		server.start();
		return server;
	}

	private static HashMap<String, String> params(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		HashMap<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, boolean valid) throws IOException {
		exchange.sendResponseHeaders(valid ? 200 : 401, -1);
		exchange.close();
	}
}
