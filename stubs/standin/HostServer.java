/*
 * Stand-in for the HTTP hosts the app names (www.songdata.example, www.songstore.example,
 * www.mediastore.example, www.songfiles.example, songs.example, www.songserver.example,
 * www.ad-server.example), written for this project: those servers can't be reached here.
 *
 * What it really does: one small HTTP server on 127.0.0.1 that serves the files of a folder,
 * one sub-folder per host name (<root>/<host>/<path>), with a true Content-Length, and answers
 * 404 for what it lacks. start() points the JVM's proxy setting (http.proxyHost, http.proxyPort)
 * at it, so the app's fixed http:// addresses reach it unchanged.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class HostServer {
	private final File root;
	private HttpServer server;

	public HostServer(File root) {
		this.root = root;
	}

	/** The folder that holds the files of host. */
	public File host(String host) {
		File dir = new File(root, host);
		dir.mkdirs();
		return dir;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = exchange.getRequestURI().getHost();
		}
		host = host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		File file = new File(new File(root, host), path.endsWith("/") ? path + "index" : path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", "" + file.length());
		}
		exchange.sendResponseHeaders(200, head ? -1 : file.length());
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
		exchange.close();
	}
}
