package com.telronor.framework.loaders;

import static org.junit.Assert.assertArrayEquals;

import com.telronor.framework.application.MMAFApplication;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	@Test
	public void aUrlWithAPortReachesThatPort() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/content"));
		try {
			byte[] image = MMAFApplication.appContext.getDataLoader().downloadBytesFromUrl(server.getBaseUrl() + "/images/n1.png");
			assertArrayEquals(Files.readAllBytes(new File("stubs/content/images/n1.png").toPath()), image);
		} finally {
			server.stop();
		}
	}

	@Test
	public void curlGetInputStreamFromUrlReturnsTheServedBody() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/content"));
		try {
			InputStream ips = DataLoader.getInstance(null).curlGetInputStreamFromUrl(server.getBaseUrl() + "/images/n1.png?v=1");
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			for (int b; (b = ips.read()) != -1; ) {
				read.write(b);
			}
			assertArrayEquals(Files.readAllBytes(new File("stubs/content/images/n1.png").toPath()), read.toByteArray());
		} finally {
			server.stop();
		}
	}
}
