// Stand-in for the publisher's content server, which can't be had here. It serves a content folder
// (stubs/content) on 127.0.0.1 and a free port: configuration.php answers with configuration.plist,
// /search searches the folder's articles, and any other path answers with the file at that path,
// or 404. In text files "{{base}}" becomes this server's base URL and "{{now}}" the current time
// as an RSS date. subscription.php stands in for the subscription server, a billing service: it
// answers unpaid (no activation key, no valid subscription) unless a test records a subscription.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class ContentServer {

	private final File folder;
	private final HttpServer server;
	/** The activation key of the one subscription a test recorded, or null. */
	private String activationKey;

	public ContentServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		try {
			if (path.equals("/configuration.php")) {
				body = read("configuration.plist");
			} else if (path.equals("/subscription.php")) {
				String answer = subscription(exchange.getRequestURI().getQuery());
				body = answer == null ? null : answer.getBytes("UTF-8");
			} else if (path.equals("/search")) {
				body = fill(search(exchange.getRequestURI().getRawQuery()));
			} else {
				body = read(path);
			}
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	/** Tests only: records a paid subscription with this activation key; null forgets it. */
	public synchronized void recordSubscription(String activationKey) {
		this.activationKey = activationKey;
	}

	/**
	 * The subscription server's JSON answer to type=register_purchase (the recorded key, or none),
	 * new_device and validate_subscription (valid only for the recorded key), and to the empty type
	 * of the app's availability check (that the server is available); null for any other type,
	 * which answers 404.
	 */
	private synchronized String subscription(String query) {
		String type = "";
		String key = null;
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue[0].equals("type")) {
				type = nameValue.length < 2 ? "" : nameValue[1];
			} else if (nameValue[0].equals("activation_key") && nameValue.length == 2) {
				key = nameValue[1];
			}
		}
		long validDate = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
		if (type.equals("register_purchase")) {
			return "{\"response\":{\"activationkey\":\"" + (activationKey == null ? "" : activationKey)
					+ "\",\"valid_date\":" + (activationKey == null ? 0 : validDate) + "}}";
		}
		if (type.equals("new_device") || type.equals("validate_subscription")) {
			boolean valid = activationKey != null && activationKey.equals(key);
			return "{\"response\":{\"valid\":" + valid + ",\"valid_date\":" + (valid ? validDate : 0) + "}}";
		}
		return type.isEmpty() ? "{\"response\":{\"available\":true}}" : null;
	}

	private byte[] read(String path) throws IOException {
		File file = new File(folder, path);
		if (!file.isFile()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		return path.endsWith(".png") ? bytes : fill(new String(bytes, "UTF-8"));
	}

	private byte[] fill(String text) throws IOException {
		SimpleDateFormat rssDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		return text.replace("{{base}}", getBaseUrl()).replace("{{now}}", rssDate.format(new Date())).getBytes("UTF-8");
	}

	/**
	 * An RSS feed of the articles (articles/*.xml, one item each) whose title, description or
	 * content contains any query_or term, ignoring case, at most count of them.
	 */
	private String search(String query) throws Exception {
		List<String> terms = new ArrayList<String>();
		int count = Integer.MAX_VALUE;
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String value = nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8");
			if (nameValue[0].equals("query_or") && !value.equals("")) {
				terms.add(value.toLowerCase(Locale.ENGLISH));
			} else if (nameValue[0].equals("count")) {
				count = Integer.parseInt(value);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter items = new StringWriter();
		File[] articles = new File(folder, "articles").listFiles();
		Arrays.sort(articles);
		int found = 0;
		for (int i = 0; i < articles.length && found < count; i++) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(articles[i])
					.getElementsByTagName("item").item(0);
			String text = (textOf(item, "title") + " " + textOf(item, "description") + " " + textOf(item, "content")).toLowerCase(Locale.ENGLISH);
			for (String term : terms) {
				if (text.contains(term)) {
					transformer.transform(new DOMSource(item), new StreamResult(items));
					found++;
					break;
				}
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Search</title>" + items + "</channel></rss>\n";
	}

	private static String textOf(Element item, String tag) {
		org.w3c.dom.Node node = item.getElementsByTagName(tag).item(0);
		return node == null ? "" : node.getTextContent();
	}
}
