package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the ad server: a small HTTP server on 127.0.0.1 that takes POST /api/click,
 * prints each request's body and keeps it in received. The app's URL http://ads.example/api/click
 * reaches it when the app's JVM has http.proxyHost=127.0.0.1 and http.proxyPort set to its port.
 */
public class AdClickServer {
	public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/click", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("ad server: POST " + exchange.getRequestURI() + " " + body);
			received.add(body);
			byte[] reply = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		start(port);
		System.out.println("ad server stand-in on 127.0.0.1:" + port);
	}
}
