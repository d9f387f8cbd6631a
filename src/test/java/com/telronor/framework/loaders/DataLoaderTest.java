package com.telronor.framework.loaders;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLoaderTest {

	@Test
	public void curlGetInputStreamFromUrlReturnsTheServedBody() throws Exception {
		final byte[] body = "{\"response\":{\"hottopic\":[]}}".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hottopics", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hottopics?v=1";
			InputStream ips = DataLoader.getInstance(null).curlGetInputStreamFromUrl(url);
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			for (int b; (b = ips.read()) != -1; ) {
				read.write(b);
			}
			assertArrayEquals(body, read.toByteArray());
		} finally {
			server.stop(0);
		}
	}
}
