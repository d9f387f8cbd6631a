package com.telronor.application.datasatellite.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.services.UpdateService;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.TimeFormatCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A category feed served on loopback, read through the app's own satellite, parser and object map.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDataObjectTest {

	private static final String[][] FIRST = {
			// guid, title, author, pubDate
			{"a1", "Alpha", "Ann", "Mon, 01 Jan 2024 10:00:00 +0000"},
			{"b1", "Beta", "Bob", "Wed, 03 Jan 2024 10:00:00 +0000"},
			{"c1", "Gamma", "Cid", "Tue, 02 Jan 2024 10:00:00 +0000"}};
	private static final String[][] SECOND = {
			{"d1", "Delta", "Dan", "Thu, 04 Jan 2024 10:00:00 +0000"},
			{"e1", "Epsilon", "Eve", "Fri, 05 Jan 2024 10:00:00 +0000"}};

	private HttpServer server;
	private volatile String feed;
	private final List<String> requests = new ArrayList<String>();
	private NewsApplication app;
	private NewsDataSatellite ds;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			synchronized (requests) {
				requests.add(path);
			}
			String body = path.startsWith("/feed/") ? feed
					: path.startsWith("/article/") ? rss(item(find(path.substring(9)), true))
					: "image bytes";
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();

		// the configuration download is left out: the app starts offline, then comes online
		app = (NewsApplication) RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// the host binds the update service, as Android does
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				Robolectric.setupService(UpdateService.class).onBind(null));
		app.initApplication();
		ds = (NewsDataSatellite) app.getDataSatellite();
		waitReady(ds.getConfiguration());
		shadowOf(cm).setActiveNetworkInfo(online);
		ds.setResource("pl__ServerSide_XMLFormat_AuthorNameTag", "author");
		ds.setResource("pl__ServerSide_XMLFormat_ContentTag", "content");
		ds.setResource("pl__ServerSide_XMLFormat_ArticleListDateFormat", "EEE, dd MMM yyyy HH:mm:ss Z");
		ds.setResource("pl__Display_articleViewDateFormat", "dd.MM.yyyy HH:mm");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void feedBecomesArticlesInDateOrderAndUpdatesReplaceIt() {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "news";
		FeedDataObject news = (FeedDataObject) ds.locateObject(key);
		news.setUrl(base + "/feed/%s");
		news.setArticleUrl(base + "/article/%1$s");
		news.setItemsPerCategory(3);

		feed = rss(item(FIRST[0], false) + item(FIRST[1], false) + item(FIRST[2], false));
		news.prepare();
		waitReady(news);
		assertTrue(requests.contains("/feed/3"));
		assertEquals("[b1, c1, a1]", ids(news).toString());

		for (int i = 0; i < news.getArticlesCount(); i++) {
			ArticleDataObject article = news.getArticleByIndex(i);
			article.prepare();
			waitReady(article);
			String[] item = find(article.getId());
			assertEquals(item[1], article.getTitle());
			assertEquals(item[2], article.getAuthor());
			assertEquals(TimeFormatCache.getInstance(app).getFormatedDate(item[3]), article.getUpdatedTimeStamp());
			assertEquals("News", article.getCategory());
			// the feed lists no content: it comes with the article itself
			assertTrue(article.getContent(), article.getContent().contains("Body of " + item[1]));
			assertEquals(base + "/img/" + item[0] + ".png", article.getImageUrl());
			assertTrue(new File(ds.getImageLoader(article.getImageUrl()).getLocalPath()).exists());
		}

		feed = rss(item(SECOND[0], false) + item(SECOND[1], false));
		news.update();
		waitReady(news);
		assertEquals("[e1, d1]", ids(news).toString());

		// a broken feed keeps the list it had
		feed = "<rss><channel><item><guid>x";
		news.update();
		waitReady(news);
		assertEquals("[e1, d1]", ids(news).toString());
	}

	private static List<String> ids(FeedDataObject feed) {
		List<String> ids = new ArrayList<String>();
		for (BaseDataObject item : ((FeedContentObject) feed.getContentObject()).getItemsList()) {
			ids.add(((ArticleDataObject) item).getId());
		}
		return ids;
	}

	private static String[] find(String id) {
		for (String[] item : FIRST) {
			if (item[0].equals(id)) return item;
		}
		for (String[] item : SECOND) {
			if (item[0].equals(id)) return item;
		}
		return null;
	}

	private String item(String[] item, boolean withContent) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		return "<item><guid>" + item[0] + "</guid><title>" + item[1] + "</title><author>" + item[2]
				+ "</author><pubDate>" + item[3] + "</pubDate><description>About " + item[1] + "</description>"
				+ "<enclosure url=\"" + base + "/img/" + item[0] + ".png\" type=\"image/png\"/>"
				+ (withContent ? "<content>&lt;p&gt;Body of " + item[1] + "&lt;/p&gt;</content>" : "") + "</item>";
	}

	private static String rss(String items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title>"
				+ "<category>News</category>" + items + "</channel></rss>";
	}

	/** Runs the main looper, where the state machine's messages arrive, until the object is ready. */
	private static void waitReady(DataObject object) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (object.getState() == DataObject.STATE_READY) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("not ready: " + object.getClass().getSimpleName() + " state " + object.getState());
	}
}
