/*
 * Replacement for the app's plain-http hosts, which don't exist here: www.image-host.example (the
 * base image URL), graphics-host.example (the images) and moreapps-icons.example (the more-apps
 * XML and icons). An HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort point
 * at, so the app's URLs stay as they are; it serves stubs/hosts/files/<host><path> and answers 404
 * for anything else. Compiled for the tests and the start only, not into the app.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public final class HostServer {
	private static final List<String> HOSTS = Arrays.asList("www.image-host.example", "graphics-host.example",
			"moreapps-icons.example");
	private static final File FILES = new File("stubs/hosts/files");
	private static HttpServer server;

	private HostServer() {
	}

	/** Starts the server, if it isn't running, and points the JVM's http proxy at it. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", HostServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "host-replacement");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops the server; the proxy setting stays, so the hosts can't be reached until the next start. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		File file = host == null ? null : new File(new File(FILES, host), exchange.getRequestURI().getPath());
		try {
			if (file == null || !HOSTS.contains(host) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}
}
