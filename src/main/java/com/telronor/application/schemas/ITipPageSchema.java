/*
 * Shows the tips list on a black background and passes lifecycle events and activity results to
 * its adapter. Construction binds an adapter built from the activity. Resume lets the adapter
 * refresh and opens an analytics session that pause closes. Results of activities started from
 * this page go straight to the adapter.
 */
package com.telronor.application.schemas;

import android.content.Intent;
import android.graphics.Color;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.datasatellite.adapters.ITipAdapter;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ListViewSchema;

public class ITipPageSchema extends ListViewSchema {
	
	public ITipPageSchema(SchemaActivity context) {
		super(context);
		
		ITipAdapter adapter = new ITipAdapter(context, context);
		
        setListAdapter(adapter);
        // Both the schema's content view and the list view are painted black, so no default
        // background shows around the rows.
        contentView.setBackgroundColor(Color.BLACK);
        getListView().setBackgroundColor(Color.BLACK);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        ITipAdapter adapter = (ITipAdapter)getListAdapter();
        adapter.onResumeToActivity();
        

        String FLURRY_KEY = context.getMMAFApplication().getDataSatellite().getResource(
                "pl__Share And Stats_android flurry api key");

        // Without a non-empty key no session starts, though the event and page view are still
        // logged.
        if(FLURRY_KEY != null && !FLURRY_KEY.equals("")) {
            FlurryAgent.onStartSession(context, FLURRY_KEY);
        }
        FlurryAgent.logEvent("Open iTip Page");
        FlurryAgent.onPageView();

        SharingUtils.informComScore("itip.overview", EventType.View);
    }
	
    @Override
    public void onPause() {
        super.onPause();

        FlurryAgent.onEndSession(context);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The call is not passed to the superclass; the adapter alone handles the result.
        ITipAdapter adapter = (ITipAdapter)getListAdapter();
        adapter.onActivityResult(requestCode, resultCode, data);
    }
}
