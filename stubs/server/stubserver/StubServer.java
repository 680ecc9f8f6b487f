/*
 * Stub server: the stand-in for every outside server the app calls (stubs/README.md). One
 * JDK-only process listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key in
 * stubs/server.jks), tells the hosts apart by the Host header, computes each answer from
 * the request and the files in stubs/data/, and writes one line per request to the log file.
 *
 * Usage: java -cp <classes> stubserver.StubServer <stubsDir> <logFile>
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	/** Server start time; relative times in the data files count back from it. */
	static final long START = System.currentTimeMillis();

	private static PrintWriter log;
	private static File failScFile;
	private static Comics comics;
	private static Notices notices;
	private static Sns sns;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File stubsDir = new File(args[0]);
		File data = new File(stubsDir, "data");
		File logFile = new File(args[1]);
		String address = args.length > 2 ? args[2] : "127.0.0.1";
		failScFile = new File(logFile.getPath() + ".fail-sc");
		log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8));

		comics = new Comics(data);
		notices = new Notices(data);
		sns = new Sns(data);

		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(stubsDir, "server.jks"))));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("stub server ready");
		System.out.flush();
	}

	private static SSLContext sslContext(File keyStoreFile) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance(keyStoreFile, password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Req r = new Req(exchange);
		try {
			route(r);
		} catch (Exception e) {
			e.printStackTrace();
			r.text(500, "text/plain", "internal error: " + e);
		}
		log(r);
		Headers headers = exchange.getResponseHeaders();
		headers.set("Content-Type", r.type);
		exchange.sendResponseHeaders(r.status, r.out.length == 0 ? -1 : r.out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(r.out);
		os.close();
	}

	private static void route(Req r) {
		switch (r.host) {
		case "api.comicservice.example":
		case "api.comics.example":
			comics.api(r);
			break;
		case "image.comicservice.example":
			comics.image(r);
			break;
		case "board.example":
			notices.board(r);
			break;
		case "notice.example":
			notices.popup(r);
			break;
		case "notice-service.example":
			notices.version(r);
			break;
		case "sc.example":
			if (r.path.equals("/cca") && r.method.equals("POST")) {
				// A test makes the statistics server fail by creating <logFile>.fail-sc.
				if (failScFile.exists()) {
					r.text(503, "text/plain", "service unavailable");
				} else {
					r.text(200, "text/plain", "");
				}
			}
			break;
		case "lcs.example":
			if (r.path.equals("/m")) r.text(200, "text/plain", "");
			break;
		case "clicks.example":
			if (r.path.equals("/cc")) r.text(200, "text/plain", "");
			break;
		case "appreport.example":
			if (r.path.equals("/creport.nhn")) r.text(200, "text/plain", "");
			break;
		case "api.twitter.com":
			sns.twitter(r);
			break;
		case "graph.facebook.com":
			sns.graph(r);
			break;
		default:
			break;
		}
	}

	/** One line per request: [https://]host method path?query status body (decoded, line breaks as \n). */
	private static synchronized void log(Req r) {
		String target = decode(r.rawTarget).replace(' ', '+');
		String body = r.form ? decode(r.body) : r.body;
		log.println((r.tls ? "https://" : "") + r.host + " " + r.method + " " + oneLine(target) + " " + r.status + " " + oneLine(body));
		log.flush();
	}

	private static String oneLine(String s) {
		return s.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static List<String[]> readTable(File file, int fields) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] row = line.split("\\|", fields);
			rows.add(java.util.Arrays.copyOf(row, fields));
		}
		return rows;
	}

	static void el(StringBuilder b, String name, String value) {
		b.append('<').append(name).append('>').append(xml(value == null ? "" : value)).append("</").append(name).append('>');
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A JSON string literal; everything outside printable ASCII is escaped as \\uXXXX. */
	static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	/** The request as read, and the answer being built. */
	static class Req {
		final String host;
		final String method;
		final String path;
		final String rawTarget;
		final Headers headers;
		final String body;
		/** Query parameters, then form body parameters; the first value of a name wins. */
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final boolean form;
		final boolean tls;

		int status = 404;
		String type = "text/plain; charset=UTF-8";
		byte[] out = "not found".getBytes(StandardCharsets.UTF_8);

		Req(HttpExchange exchange) throws IOException {
			headers = exchange.getRequestHeaders();
			String h = headers.getFirst("Host");
			host = h == null ? "-" : h.replaceAll(":\\d+$", "").toLowerCase();
			tls = exchange instanceof HttpsExchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			rawTarget = query == null ? path : path + "?" + query;
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String contentType = headers.getFirst("Content-Type");
			form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
			parse(query);
			if (form) parse(body);
		}

		private void parse(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				if (!params.containsKey(name)) params.put(name, value);
			}
		}

		String param(String name) {
			return params.get(name);
		}

		void text(int code, String contentType, String text) {
			bytes(code, contentType, text.getBytes(StandardCharsets.UTF_8));
		}

		void bytes(int code, String contentType, byte[] data) {
			status = code;
			type = contentType;
			out = data;
		}
	}
}
