package com.telronor.application.settings;

/* ----------------------------------------------------------------------------
 * SettingsFeedItem
 * represents a feed that appears in the settings-activities's feed list
 * ---------------------------------------------------------------------------- */

public class SettingsFeedItem {

    /**
     * Mutable row state; id links back to a feed, and TestingApi.checkCategory sets
     * showInFrontPage directly.
     */
    public String id;
    public String title;
    public boolean showInFrontPage;

    public SettingsFeedItem(String id, String title, boolean showInFrontPage) {
        this.id = id;
        this.title = title;
        this.showInFrontPage = showInFrontPage;
    }

}
