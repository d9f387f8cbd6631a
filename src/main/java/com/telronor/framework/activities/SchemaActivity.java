/*
 * Keeps a stack of ViewSchema screens inside one activity, so that moving between screens does not
 * start new activities. onCreate reads a schema name from the launching intent's "Schema" extra,
 * asks the subclass's getSchema to build that schema and pushes it with setSchema, which also
 * shows its view. backSchema pops and destroys the top schema and shows the one below it, or
 * finishes the activity when one or none remain. The lifecycle, menu and key overrides look up the
 * top schema through getCurrentSchema and hand the call to it.
 */
package com.telronor.framework.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.telronor.framework.schemas.ViewSchema;

import java.util.ArrayList;

/**
 * Shows a stack of ViewSchema screens. The last one added is current and alone receives resume,
 * pause, result, focus, menu and key callbacks; every schema is destroyed with the activity.
 */
public abstract class SchemaActivity extends MMAFBaseActivity {

	/**
	 * Ordered oldest to newest, so the last element is the current schema; setSchema appends to it
	 * and backSchema removes from it.
	 */
	private ArrayList<ViewSchema> schemas = new ArrayList<ViewSchema>();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A launch without extras, or without a "Schema" string, leaves the stack empty, so every
		// forwarding method below finds no current schema and either does nothing or returns
		// false.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			
			if(extras != null) {
				String schemaName = extras.getString("Schema");
				if(schemaName != null) {
					ViewSchema schema = getSchema(schemaName, extras);
					setSchema(schema);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		for (ViewSchema schema : schemas) {
			schema.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ViewSchema schema = getCurrentSchema();
		if(schema != null) {
			schema.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ViewSchema schema = getCurrentSchema();
		if(schema != null) {
			schema.onPause();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ViewSchema schema = getCurrentSchema();
		if(schema != null) {
			schema.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		ViewSchema schema = this.getCurrentSchema();
		if(schema != null)
			schema.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Subclasses turn a name into a new schema; the bundle passed in is the intent's whole extras,
	 * including the "Schema" entry itself.
	 */
	public abstract ViewSchema getSchema(String schemaName, Bundle bundle);
	
	public ViewSchema getCurrentSchema() {
		return schemas.size() > 0 ? schemas.get(schemas.size()-1) : null;
	}

	/**
	 * Earlier schemas are kept, not destroyed, and stay underneath until backSchema or onDestroy.
	 * Example: pushing A and then B gives [A, B], with B's view shown.
	 */
	public void setSchema(ViewSchema schema) {
		
		schemas.add(schema);
		setContentView(schema.getContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	
	}
	
	/**
	 * With [A, B], B is removed and destroyed and A's view is set again. With [A] or an empty list
	 * the activity finishes instead, and A is then destroyed through onDestroy.
	 */
	public void backSchema() {
		if(schemas.size() >= 2) {
			// Read before the removal, while index size-2 still names the schema that will end up
			// on top.
			ViewSchema schema = schemas.get(schemas.size()-2);
			// The popped schema is destroyed; the schema now on top is told through onBackSchema.
			schemas.remove(schemas.size()-1).onDestroy();
			setContentView(schema.getContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			schema.onBackSchema();
		}
		else {
			finish();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu)	{
	    ViewSchema schema = getCurrentSchema();
	    if(schema != null)
	    	return schema.onCreateOptionsMenu(menu);
	    else
	    	return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ViewSchema schema = getCurrentSchema();
		if(schema != null)
			return schema.onPrepareOptionsMenu(menu);
		else
			return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ViewSchema schema = getCurrentSchema();
		if(schema != null)
			return schema.onOptionsItemSelected(item);
		else
			return false;
	}
	
	/**
	 * super.onKeyDown is not called, so with no current schema no default key handling, back
	 * included, takes place here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ViewSchema schema = getCurrentSchema();
		return schema != null ? schema.onKeyDown(keyCode, event) : false;
	}
	
}
