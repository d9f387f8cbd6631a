package com.telronor.application.activities;

import com.telronor.framework.activities.MMAFBaseActivity;

/**
 * Base of the application's own activities that host no schema.
 */
public abstract class NewsBaseActivity extends MMAFBaseActivity {

}
