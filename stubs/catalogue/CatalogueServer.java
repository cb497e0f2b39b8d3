/*
 * Stand-in for the app's catalogue server (not served): a small working replacement. Serves the
 * *.json files of one folder over HTTP on 127.0.0.1 only: GET /<name>.json answers 200 with the
 * file and an ETag (the quoted SHA-1 of its bytes), 304 with no body when If-None-Match equals
 * that ETag, 404 when there is no such file. Files are read on every request.
 *
 * Command line: java catalogue.CatalogueServer <folder> [port]   (port 8383 by default)
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CatalogueServer implements HttpHandler {

	public static final int DEFAULT_PORT = 8383;

	private final File folder;
	private final int port;
	private HttpServer server;

	public CatalogueServer(File folder, int port) {
		this.folder = folder;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(1);
			File file = new File(folder, name);
			if (!name.endsWith(".json") || name.contains("/") || name.contains("\\")
					|| !file.isFile()) {
				send(exchange, 404, "Not found");
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				String eTag = eTag(body);
				exchange.getResponseHeaders().set("ETag", eTag);
				if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
					exchange.sendResponseHeaders(304, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	private static String eTag(byte[] body) {
		try {
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
				sb.append(String.format("%02x", b));
			}
			return sb.append('"').toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		new CatalogueServer(folder, port).start();
		System.out.println("Catalogue server: " + folder.getAbsolutePath()
				+ " at http://127.0.0.1:" + port + "/");
	}
}
