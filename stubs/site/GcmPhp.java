/*
 * Stand-in for the site's gcm.php: a loopback HTTP server that records each registration it is
 * sent (gcm, device_id, user_id, token), prints it and answers "ok".
 * Start: java stubs/site/GcmPhp.java [port], 8765 by default as the string gcm_php says.
 */
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GcmPhp {

	public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public GcmPhp(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gcm.php", exchange -> {
			Map<String, String> registration = new TreeMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				registration.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			registrations.add(registration);
			System.out.println("gcm.php: " + registration);
			byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new GcmPhp(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

}
