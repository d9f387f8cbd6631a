/*
 * Starts the app the way the host does and waits until loading ends. It prints each tab's visible
 * text and, when the current tab shows a list, each row's text flattened by the text helper. It
 * then draws the decor view into a bitmap and writes it as a PNG. The NATIVE graphics mode is what
 * makes that drawing produce real pixels.
 */
package com.telronor.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.framework.schemas.ViewSchema;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app in its host as its users do, prints the tab
 * titles and the rows of the current tab, and saves a screenshot as target/start.png. Not part of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("tab " + i + ": " + text(tabs.getChildTabViewAt(i)));
		}
		ViewSchema schema = Host.currentTabSchema(main);
		// Rows are printed only for list schemas. Other schemas print just the tabs.
		if (schema instanceof ListViewSchema) {
			ListView list = ((ListViewSchema) schema).getListView();
			BaseAdapter adapter = ((ListViewSchema) schema).getListAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes the adapter inflate each row anew, so rows off screen
				// are printed too.
				System.out.println("row " + i + ": " + text(adapter.getView(i, null, list)));
			}
		}
		View decor = main.getWindow().getDecorView();
		// The decor view's laid-out size sets the bitmap size. Bitmap.createBitmap throws if
		// either side is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target folder must already exist, or opening the stream throws.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	private static String text(View view) {
		// Hidden views count as empty, so their parents skip them.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String child = text(group.getChildAt(i));
				if (child.length() > 0) {
					// The separator goes only between non-empty parts. A row with children
					// "Sport", a hidden view and "3" gives "Sport | 3".
					sb.append(sb.length() > 0 ? " | " : "").append(child);
				}
			}
		}
		return sb.toString();
	}
}
