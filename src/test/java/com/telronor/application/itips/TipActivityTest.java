package com.telronor.application.itips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.telronor.framework.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipActivityTest
{

	/** The device's media store: content://media/.../NAME is the file NAME in the temp folder. */
	public static class Media extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order)
		{
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {new File(System.getProperty("java.io.tmpdir"), uri.getLastPathSegment()).getPath()});
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	private void pick(TipActivity activity, String name)
	{
		activity.findViewById(R.id.iTipPage_button_OpenGallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + name)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedPhotosAreListedCheckedAndSendMailsTheCheckedOnes()
	{
		Robolectric.setupContentProvider(Media.class, "media");
		TipActivity activity = Robolectric.buildActivity(TipActivity.class).setup().get();
		pick(activity, "a.jpg");
		pick(activity, "b.jpg");

		ListAdapter adapter = activity.getListView().getAdapter();
		assertEquals(2, adapter.getCount());
		CheckBox box = (CheckBox)adapter.getView(1, null, activity.getListView()).findViewById(R.id.itip_item_checkbox);
		assertTrue(box.isChecked());
		box.performClick();

		activity.findViewById(R.id.iTipPage_button_Send).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("itips@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		assertTrue(files.get(0).getPath().endsWith("/a.jpg"));
		assertTrue(activity.isFinishing());
	}
}
