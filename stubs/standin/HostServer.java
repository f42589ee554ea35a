/*
 * Stand-in for the HTTP hosts the app names (www.songdata.example, www.songstore.example,
 * www.mediastore.example, www.songfiles.example, songs.example, www.songserver.example,
 * www.ad-server.example, and https://www.baidu.com, the splash's network check), written for this
 * project: those servers can't be reached here.
 *
 * What it really does: one small HTTP server on 127.0.0.1 that serves the files of a folder,
 * one sub-folder per host name (<root>/<host>/<path>), with a true Content-Length, and answers
 * 404 for what it lacks. start() points the JVM's proxy setting (http.proxyHost, http.proxyPort)
 * at it, so the app's fixed http:// addresses reach it unchanged.
 *
 * For https the same start() opens a small proxy on 127.0.0.1 (https.proxyHost, https.proxyPort):
 * it takes "CONNECT host:443", answers "200 Connection established", then speaks TLS on that
 * socket as the asked host and answers the request there the same way (the host's folder, 404
 * for what it lacks). Its certificate is self-signed, made with the JDK's keytool when missing
 * (<root>.p12), and javax.net.ssl.trustStore points the JVM at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class HostServer {
	private final File root;
	private HttpServer server;
	private ServerSocket tunnel;
	private SSLContext tls;
	private static final String PASSWORD = "hostserver";
	/** The https host the app names; the certificate is made for it. */
	private static final String TLS_HOST = "www.baidu.com";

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
		startTls();
	}

	private void startTls() throws IOException {
		File store = new File(root.getPath() + ".p12");
		if (!store.isFile()) {
			try {
				new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "hosts",
						"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + TLS_HOST, "-ext", "SAN=dns:" + TLS_HOST,
						"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD)
						.inheritIO().start().waitFor();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		try (InputStream in = new FileInputStream(store)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD.toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, PASSWORD.toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
		} catch (Exception e) {
			throw new IOException(e);
		}
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket socket = tunnel.accept();
					new Thread(() -> tunnel(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "HostServer https");
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
				"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
			System.clearProperty(key);
		}
	}

	/** The file of host (a port after it left out) at path, or null when the host's folder lacks it. */
	private File file(String host, String path) throws IOException {
		File file = new File(new File(root, host.replaceFirst(":\\d+$", "")), path.endsWith("/") ? path + "index" : path);
		return file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath()) ? file : null;
	}

	/** One CONNECT: the tunnel, then TLS as the asked host and one request answered over it. */
	private void tunnel(Socket socket) {
		try (Socket raw = socket) {
			String[] connect = line(raw.getInputStream()).split(" ");
			while (!line(raw.getInputStream()).isEmpty()) {
				// the proxy headers
			}
			String host = connect[1];
			raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			raw.getOutputStream().flush();
			SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, host, raw.getPort(), true);
			ssl.setUseClientMode(false);
			String[] request = line(ssl.getInputStream()).split(" ");
			while (!line(ssl.getInputStream()).isEmpty()) {
				// the request headers
			}
			File file = file(host, request[1].replaceFirst("\\?.*$", ""));
			OutputStream out = ssl.getOutputStream();
			// Each tunnel answers only one request and then closes with Connection: close, where a
			// real HTTPS host keeps the connection open for more, so here every request needs its
			// own CONNECT and TLS handshake.
			out.write(((file == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0" : "HTTP/1.1 200 OK\r\nContent-Length: " + file.length())
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			if (file != null && !"HEAD".equals(request[0])) {
				Files.copy(file.toPath(), out);
			}
			out.flush();
			ssl.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** One header line, read byte by byte so that nothing past it is taken from the socket. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new IOException("closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("US-ASCII");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = exchange.getRequestURI().getHost();
		}
		File file = file(host, exchange.getRequestURI().getPath());
		if (file == null) {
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
