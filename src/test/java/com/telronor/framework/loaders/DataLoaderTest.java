package com.telronor.framework.loaders;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataSatellite;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLoaderTest.LoaderApplication.class)
public class DataLoaderTest {

	/** The least application DataLoader needs: it asks MMAFApplication.appContext for the network. */
	public static class LoaderApplication extends MMAFApplication {
		protected DataSatellite createDataSatellite() { return null; }
		public void notifyIncrementedCounter() {}
		public void forceSerializeData() {}
		public boolean startUpdate() { return false; }
		public void showNoInternetDialog(boolean needKill) {}
		public void showNoInternetDialog(Activity current, boolean needKill) {}
	}

	@Test
	public void aUrlWithAPortReachesThatPort() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/content"));
		try {
			MMAFApplication.appContext = (MMAFApplication) RuntimeEnvironment.getApplication();
			byte[] image = MMAFApplication.appContext.getDataLoader().downloadBytesFromUrl(server.getBaseUrl() + "/images/n1.png");
			assertArrayEquals(Files.readAllBytes(new File("stubs/content/images/n1.png").toPath()), image);
		} finally {
			server.stop();
		}
	}
}
