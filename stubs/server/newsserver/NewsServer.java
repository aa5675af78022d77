/*
 * Stand-in for the news servers that the app reaches by fixed URL: the feed list, the RSS channels,
 * the article pages and the pictures. The app finds it through the JVM's proxy setting
 * (http.proxyHost / http.proxyPort = 127.0.0.1 / its port): a request for http://HOST/PATH is
 * answered from DATA/HOST/PATH, or 404. RSS items that the data leaves undated get a pubDate at the
 * time they are served, a few minutes apart by position, so the sample never goes stale.
 *
 * Run: java newsserver.NewsServer PORT [DATA]   (DATA defaults to stubs/data)
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {

	private static final Pattern ITEM = Pattern.compile("(?s)<item>(.*?)</item>");
	private static final long ITEM_SPACING_MS = 5 * 60 * 1000;

	private final HttpServer server;
	private final Path data;

	public NewsServer(int port, Path data) throws IOException {
		this.data = data.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		Path file = data.resolve(host + uri.getPath()).normalize();
		byte[] body = null;
		if (file.startsWith(data) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
			if (file.toString().endsWith(".xml"))
				body = dateItems(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** Gives each undated RSS item a pubDate: now for the first, then a few minutes earlier each. */
	static String dateItems(String xml) {
		if (!xml.contains("<rss"))
			return xml;
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		long now = System.currentTimeMillis();
		StringBuffer out = new StringBuffer();
		Matcher m = ITEM.matcher(xml);
		int position = 0;
		while (m.find()) {
			String item = m.group(1);
			if (!item.contains("<pubDate>"))
				item += "<pubDate>" + format.format(new Date(now - position * ITEM_SPACING_MS)) + "</pubDate>";
			m.appendReplacement(out, Matcher.quoteReplacement("<item>" + item + "</item>"));
			position++;
		}
		m.appendTail(out);
		return out.toString();
	}

	public static void main(String[] args) throws IOException {
		NewsServer s = new NewsServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("news server stand-in on 127.0.0.1:" + s.getPort());
	}
}
