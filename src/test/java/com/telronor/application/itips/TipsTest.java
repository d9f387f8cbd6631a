/*
 * Drives the tips flow twice over: in the iTip tab's rows and in the separate tip screen opened
 * from the front page's menu. Test content providers registered under the "media" and "cloud"
 * authorities answer the app's queries; file() maps a name into the app's cache folder, and both
 * providers and assertions use it, so expected file URIs match the paths the app reads. Each test
 * taps rows or buttons, feeds camera and picker results back through the activity's shadow, and
 * finally reads the mail intent wrapped in the chooser the app starts.
 */
package com.telronor.application.itips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.datasatellite.staticobjects.TipObject;
import com.telronor.application.schemas.FrontPageSchema;
import com.telronor.application.schemas.ITipPageSchema;
import com.telronor.framework.R;
import com.telronor.testing.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TipsTest
{

	/**
	 * The device's media store: content://media/.../NAME is the file NAME in the app's cache
	 * folder; an inserted row is named after the file its _data gives.
	 */
	public static class Media extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order)
		{
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {file(uri.getLastPathSegment()).getPath()});
			return c;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * The new row's URI is the given one plus the file name from _data, so a row whose _data
		 * ends in x.jpg becomes <uri>/x.jpg and query resolves it back to that cache file.
		 */
		public Uri insert(Uri uri, ContentValues values)
		{
			return Uri.withAppendedPath(uri, new File(values.getAsString("_data")).getName());
		}
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	/**
	 * Shared by providers and assertions, so one name always maps to one path.
	 */
	private static File file(String name)
	{
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/** A small photo in the media store's folder. */
	private static Uri photo(String name) throws Exception
	{
		// A real 4x4 PNG is written so the app finds a readable image at the path the provider
		// reports.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file(name));
		// The URI's last segment is the name, which Media.query turns back into the file just
		// written.
		return Uri.parse("content://media/external/images/media/" + name);
	}

	@Test
	public void theITipTabTakesAndPicksPhotosUnderTheirButtonsAndMailsThemToTheIReportAddress() throws Exception
	{
		// Both providers are registered before the app starts, so its content resolver reaches
		// them by authority.
		Robolectric.setupContentProvider(Media.class, "media");
		Robolectric.setupContentProvider(Cloud.class, "cloud");
		MainActivity main = Host.startApp();
		// Index 7 is the iTip tab in the default configuration's tab order.
		main.getTabHost().setCurrentTab(7);
		// Lets the tab's schema build its rows before they are read.
		Host.idle();
		ITipPageSchema tab = (ITipPageSchema) Host.currentTabSchema(main);
		// Results must go to the activity hosting the tab, not to the main activity.
		ShadowActivity shadow = shadowOf(main.getCurrentActivity());

		click(tab, "Take photo");
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes the photo where the media store row it was given points
		String taken = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		// The file must exist before the result arrives, because the app reads the photo from the
		// row it handed to the camera.
		photo(taken);
		// Result data is null: the photo is known only from the output URI the app passed to the
		// camera.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		click(tab, "Choose photo");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(photo("picked.png")));
		click(tab, "Choose photo");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(photo("dropped.png")));
		// a cloud app's photo, which has no file path, adds no row
		click(tab, "Choose photo");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cloud/c.png")));
		// Lets the picked photos' rows appear before reading them.
		Host.idle();
		// subList(3, 12) skips the first three rows; each tip sits right under its button's row,
		// and the cloud pick added nothing between dropped.png and "Choose video".
		assertEquals(Arrays.asList("Take photo", taken, "Take video", "From the gallery", "Choose photo", "picked.png",
				"dropped.png", "Choose video", "Continue"), rows(tab).subList(3, 12));
		// Clicking a tip row's button removes it: rows 7 to 9 then read "Choose photo",
		// "picked.png", "Choose video", with dropped.png gone.
		click(tab, "dropped.png");
		assertEquals(Arrays.asList("Choose photo", "picked.png", "Choose video"), rows(tab).subList(7, 10));

		click(tab, "Continue");
		// The app starts a chooser, so the mail is the intent carried in its EXTRA_INTENT.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tips@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Only the taken and the picked photo are attached, in the order they were added.
		assertEquals(Arrays.asList(Uri.fromFile(file(taken)), Uri.fromFile(file("picked.png"))), files);
	}

	@Test
	public void theITipTabsTakeVideoInsertsItsMediaStoreRowAmongTheVideos() throws Exception
	{
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity main = Host.startApp();
		main.getTabHost().setCurrentTab(7);
		Host.idle();
		click((ITipPageSchema) Host.currentTabSchema(main), "Take video");

		Intent camera = shadowOf(main.getCurrentActivity()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		// The output row comes from Media.insert, which appends the file name to the URI it was
		// given.
		Uri row = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Equality holds only if the app inserted into the video collection, not the image one.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + row.getLastPathSegment(), row.toString());
	}

	@Test
	public void theTipScreenListsAPickedPhotoCheckedAndSendMailsTheCheckedOnes() throws Exception
	{
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity main = Host.startApp();
		((FrontPageSchema) Host.currentTabSchema(main)).onOptionsItemSelected(new RoboMenuItem(R.id.TipMenu));
		// The menu item started the tip screen; Host.startActivity runs it with that intent.
		TipActivity activity = Host.startActivity(TipActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		pick(activity, "a.png");
		pick(activity, "b.png");

		ListAdapter adapter = activity.getListView().getAdapter();
		assertEquals(2, adapter.getCount());
		// Row 1 is b.png, the second pick; a newly picked photo is listed already checked.
		CheckBox box = (CheckBox) adapter.getView(1, null, activity.getListView()).findViewById(R.id.itip_item_checkbox);
		assertTrue(box.isChecked());
		// Unchecking b.png leaves a.png as the only checked tip.
		box.performClick();

		// Send mails only the checked tips, then the screen finishes.
		activity.findViewById(R.id.iTipPage_button_Send).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("itips@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Arrays.asList(Uri.fromFile(file("a.png"))), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertTrue(activity.isFinishing());
	}

	/** A cloud app's files: it names them but has no path on the device. */
	public static class Cloud extends Media
	{
		/**
		 * The row carries only a display name and no _data column, and the tests expect the app to
		 * add no tip for such a photo.
		 */
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order)
		{
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			c.addRow(new Object[] {uri.getLastPathSegment()});
			return c;
		}
	}

	@Test
	public void theTipScreenSkipsACloudPhotoAndKeepsItsTipsWhenRecreatedDuringACapture() throws Exception
	{
		Robolectric.setupContentProvider(Media.class, "media");
		Robolectric.setupContentProvider(Cloud.class, "cloud");
		MainActivity main = Host.startApp();
		((FrontPageSchema) Host.currentTabSchema(main)).onOptionsItemSelected(new RoboMenuItem(R.id.TipMenu));
		// Built through a controller so the test can recreate the screen later.
		ActivityController<TipActivity> screen = Robolectric.buildActivity(TipActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		pick(screen.get(), "a.png");
		screen.get().findViewById(R.id.iTipPage_button_OpenGallery).performClick();
		// The cloud pick is answered like a gallery pick but must add no tip.
		shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/b.png")));

		screen.get().findViewById(R.id.iTipPage_button_TakePicture).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		String taken = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		photo(taken);
		// the system recreates the screen while the camera is open
		screen.recreate();
		// The result reaches the new instance with the old request code; the new instance must
		// still know the camera's output row and keep a.png.
		shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		Host.idle();
		screen.get().findViewById(R.id.iTipPage_button_Send).performClick();
		Intent mail = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// a.png survives the recreation, the taken photo follows it, and the cloud photo is
		// absent.
		assertEquals(Arrays.asList(Uri.fromFile(file("a.png")), Uri.fromFile(file(taken))),
				mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Opens the gallery, answers with the named photo's URI and idles so the new tip row appears.
	 */
	private static void pick(TipActivity activity, String name) throws Exception
	{
		activity.findViewById(R.id.iTipPage_button_OpenGallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(photo(name)));
		Host.idle();
	}

	/** Taps the button of the tab's row named so. */
	private static void click(ITipPageSchema tab, String name)
	{
		// indexOf returns -1 for an absent name, and getView(-1) then fails.
		int row = rows(tab).indexOf(name);
		// A fresh row is built for the position and its R.id.button is clicked, so the click goes
		// through the handler the adapter attaches to that row.
		tab.getListAdapter().getView(row, null, tab.getListView()).findViewById(R.id.button).performClick();
	}

	/** The tab's rows: a tip by its file's name, any other row by its text. */
	private static List<String> rows(ITipPageSchema tab)
	{
		// Tip rows are named by their content file's name, since that is what the assertions
		// compare; other rows use their shown text.
		BaseAdapter adapter = tab.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			rows.add(row instanceof TipObject ? new File(((TipObject) row).getContentPath()).getName()
					: text(adapter.getView(i, null, tab.getListView())));
		}
		return rows;
	}

	/**
	 * Concatenates every TextView's text depth-first with no separator; a view that is neither a
	 * TextView nor a group adds "".
	 */
	private static String text(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String text = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += text(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
