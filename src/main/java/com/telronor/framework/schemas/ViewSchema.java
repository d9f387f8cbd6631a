/*
 * Holds the activity and a frame layout that subclasses fill after calling super. Every callback
 * is a no-op except Back, which pops the schema through the activity.
 */
package com.telronor.framework.schemas;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telronor.framework.activities.SchemaActivity;

/**
 * One screen shown by a SchemaActivity. Its view is built in code; the callbacks do nothing here
 * and subclasses override the ones they need.
 */
public class ViewSchema {

	protected SchemaActivity context;
	
	/**
	 * A FrameLayout, so children added later cover the whole screen and can be brought to front.
	 */
	protected ViewGroup contentView;

	public ViewSchema(SchemaActivity context) {
		this.context = context;
		// Built before any subclass code runs, so subclass constructors can add children right
		// after super.
		contentView = new FrameLayout(context);
	}
	
	public ViewGroup getContentView() {
		return contentView;
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	/**
	 * Called once when the schema is dropped: popped by backSchema, or its activity destroyed.
	 */
	public void onDestroy() {
	}
	
	/**
	 * Called when the schema above this one was popped and this one is shown again.
	 */
	public void onBackSchema() {
	}
	
	/**
	 * A hook for refreshing shown data; there is nothing to refresh here.
	 */
	public void updateContent() {
	}
	
	/**
	 * Adds nothing; subclasses clear the menu, call this and inflate their own items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the menu shown.
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false reports the item as not handled.
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// SchemaActivity never passes keys on to Activity, so Back returns to the previous schema
		// here, or finishes the activity from the first one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.backSchema();
			return true;
		}
		// Other keys are reported as unhandled.
		return false;
	}
}
