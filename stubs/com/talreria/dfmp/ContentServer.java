/*
 * A stand-in for the DFMP content server, which cannot be had: it serves a folder of property-list
 * XML documents written for it (see stubs/sample), so the app can be run and tested against it.
 */
package com.talreria.dfmp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talreria.core.resources.PlistParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves the configuration, categories, content items, search results, files and Twitter feeds of
 * a content folder, issues session ids and records every other request as a ping. In every XML
 * document served, the text ${server} is replaced by the server's own URL.
 */
public class ContentServer {

	private final File dir;
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> pings = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public ContentServer(File contentDir) {
		this.dir = contentDir;
	}

	/**
	 * Binds 127.0.0.1 on the given port (0 picks a free one), starts serving and returns the port.
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				route(exchange);
			} catch (FileNotFoundException e) {
				send(exchange, 404, null, new byte[0]);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, null, new byte[0]);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The pings received so far: each request path not served otherwise, with its raw query.
	 */
	public List<String> getPings() {
		return new ArrayList<String>(pings);
	}

	private void route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = query(rawQuery);
		if ("/session".equals(path)) {
			String id = UUID.randomUUID().toString();
			sessions.add(id);
			sendXml(exchange, plist(Collections.singletonMap("SessionID", id)));
		} else if (path.startsWith("/files/")) {
			File file = file("files", path.substring(7), "");
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
			String type = URLConnection.guessContentTypeFromName(file.getName());
			send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
		} else if (path.startsWith("/twitter/")) {
			sendXmlFile(exchange, file("twitter", path.substring(9), ".xml"));
		} else if ("/configuration".equals(path) || "/search".equals(path)
				|| path.startsWith("/category/") || path.startsWith("/content/")) {
			if (!sessions.contains(query.get("sid"))) {
				send(exchange, 403, null, new byte[0]);
			} else if ("/configuration".equals(path)) {
				sendXmlFile(exchange, file("", "configuration", ".xml"));
			} else if ("/search".equals(path)) {
				sendXml(exchange, search(query.get("q")));
			} else if (path.startsWith("/category/")) {
				sendXmlFile(exchange, file("category", path.substring(10), ".xml"));
			} else {
				sendXmlFile(exchange, file("content", path.substring(9), ".xml"));
			}
		} else {
			pings.add(rawQuery == null ? path : path + "?" + rawQuery);
			send(exchange, 200, null, new byte[0]);
		}
	}

	/**
	 * The file named by a URL-encoded path segment in a folder of the content; throws
	 * FileNotFoundException, answered with 404, when there is none.
	 */
	private File file(String folder, String segment, String suffix) throws IOException {
		String name = URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
		File file = new File(new File(dir, folder), name + suffix);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
			throw new FileNotFoundException(segment);
		}
		return file;
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return query;
	}

	/**
	 * Collects every header of every category whose Title or Summary contains the query, ignoring
	 * case, each CID once, into a single "Search" group.
	 */
	@SuppressWarnings("unchecked")
	private String search(String q) throws Exception {
		List<Object> headers = new ArrayList<Object>();
		Set<String> cids = new HashSet<String>();
		File[] files = new File(dir, "category").listFiles((folder, name) -> name.endsWith(".xml"));
		if (q != null && !q.isEmpty() && files != null) {
			String needle = q.toLowerCase(Locale.ROOT);
			Arrays.sort(files);
			for (File file : files) {
				Map<String, ?> list;
				try (InputStream in = new FileInputStream(file)) {
					list = PlistParser.parse(in);
				}
				for (Map<String, ?> group : (List<Map<String, ?>>) orEmpty(list.get("CategoryContent"))) {
					for (Map<String, ?> header : (List<Map<String, ?>>) orEmpty(group.get("Headers"))) {
						if ((contains(header.get("Title"), needle) || contains(header.get("Summary"), needle))
								&& cids.add((String) header.get("CID"))) {
							headers.add(header);
						}
					}
				}
			}
		}
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("Title", "Search");
		group.put("Headers", headers);
		return plist(Collections.singletonMap("CategoryContent", Collections.singletonList(group)));
	}

	private static Object orEmpty(Object list) {
		return list instanceof List ? list : Collections.emptyList();
	}

	private static boolean contains(Object text, String needle) {
		return text instanceof String && ((String) text).toLowerCase(Locale.ROOT).contains(needle);
	}

	private static String plist(Object root) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">");
		write(out, root);
		return out.append("</plist>\n").toString();
	}

	private static void write(StringBuilder out, Object value) {
		if (value instanceof Map) {
			out.append("<dict>");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append("<key>").append(escape(String.valueOf(entry.getKey()))).append("</key>");
				write(out, entry.getValue());
			}
			out.append("</dict>");
		} else if (value instanceof List) {
			out.append("<array>");
			for (Object item : (List<?>) value) {
				write(out, item);
			}
			out.append("</array>");
		} else {
			out.append("<string>").append(escape(String.valueOf(value))).append("</string>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void sendXmlFile(HttpExchange exchange, File file) throws IOException {
		sendXml(exchange, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	private void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml; charset=UTF-8", xml.replace("${server}", getUrl()).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	/**
	 * Serves args[0] (default stubs/sample) on port args[1] (default 8080) until killed.
	 */
	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/sample"));
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println(server.getUrl());
	}
}
