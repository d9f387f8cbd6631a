/*
 * Common base for the news adapters. The constructor stores the activity, casts its Application to
 * MMAFApplication and fetches the data satellite's configuration once, so subclasses share these
 * three fields; the casts throw ClassCastException for other types.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.framework.application.MMAFApplication;

public abstract class NewsBaseAdapter extends BaseAdapter{
    
    protected Activity activity;
    protected MMAFApplication application;
    protected ConfigurationDataObject configurationDataObject;
    
    public NewsBaseAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.application = (MMAFApplication)activity.getApplication();
        this.configurationDataObject = (ConfigurationDataObject)application.getDataSatellite().getConfiguration();
    }

}
