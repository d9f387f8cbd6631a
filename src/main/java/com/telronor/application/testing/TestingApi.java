/*
 * Static helpers for test code that read the application's configuration and articles and change
 * the settings screen's rows. Most methods reach the configuration through
 * NewsApplication.appContext and its data satellite, returning null or an empty list when data is
 * absent. Update status is polled from the main activity under a shared lock: isUpdating refreshes
 * a cached flag and schedules a Handler that keeps refreshing it every 200 ms, and waitForUpdate
 * loops on isUpdating, releasing the lock during each 200 ms wait.
 */
package com.telronor.application.testing;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telronor.application.NewsApplication;
import com.telronor.application.activities.MainActivity;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.settings.SettingsActivity;
import com.telronor.application.settings.SettingsFeedItem;

import java.util.ArrayList;
import java.util.List;

public class TestingApi {
    private static final String tag = "TestingApi";
    /**
     * Guards updating; waitForUpdate waits on this monitor, which releases it so other threads
     * calling getStatus are not blocked for the whole wait.
     */
    private static Object lock = new Object();
    /**
     * Last update state read from MainActivity, current only as of the latest getStatus call.
     */
    private static boolean updating = false;

    /**
     * Refreshes the status and reposts itself, so once started it keeps polling every 200 ms; each
     * runChecker call starts another such chain.
     */
    private static Handler onTimerChecker = new Handler() {
        public void handleMessage(Message msg) {
            getStatus();
            onTimerChecker.sendEmptyMessageDelayed(0, 200);
        }
    };

    public static List<ConfigurationContentObject.TabInstance> getTabsList() {
        NewsApplication application = (NewsApplication) NewsApplication.appContext;
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();

        ConfigurationContentObject cco = null;
        if (cdo != null) {
            cco = (ConfigurationContentObject) cdo.getContentObject();
            if (cco != null) {
                // An empty tab list is reported as null, the same as a missing configuration, so
                // callers need only a null check.
                if (cco.getTabsList().size() > 0)
                    return  cco.getTabsList();
            }
        }
        return null;
    }

    public static String getTabLocalizedName(ConfigurationContentObject.TabInstance tab) {
        NewsApplication application = (NewsApplication) NewsApplication.appContext;
        String tabName = application.getDataSatellite().getResource(tab.nonLocalizedTitle);
        // Falls back to the raw title when the resource lookup returns an empty string.
        if (tabName.equals("")) tabName = tab.nonLocalizedTitle;
        return tabName;
    }

    public static List<FeedDataObject> getAllCategories() {
        NewsApplication application = (NewsApplication) NewsApplication.appContext;
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();

        ConfigurationContentObject cco = null;
        if (cdo != null) {
            cco = (ConfigurationContentObject) cdo.getContentObject();
            return cco.getFeedsList();
        }
        // Null when there is no configuration; getFrontPageCategories turns this case into an
        // empty list.
        return null;
    }

    public static List<FeedDataObject> getFrontPageCategories() {
        List<FeedDataObject> feeds = getAllCategories();
        List<FeedDataObject> result = new ArrayList<FeedDataObject>();
        if (feeds != null) {
            for (FeedDataObject feed : feeds) {
                if (feed.getShowInFrontPage())
                    result.add(feed);
            }
        }
        return result;
    }


    public static List<FeedDataObject> getSubcategoriesForCategory(FeedDataObject feed) {
        NewsApplication application = (NewsApplication) NewsApplication.appContext;
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
        ConfigurationContentObject cco = null;
        List<FeedDataObject> feeds = null;
        if (cdo != null) {
            cco = (ConfigurationContentObject) cdo.getContentObject();
            // Stays null when there is no configuration; otherwise holds the nested categories the
            // content object returns for this feed id.
            feeds = cco.getNestedCategories(feed.getId());
        }
        return feeds;
    }

    public static FeedDataObject getFeedForTab(ConfigurationContentObject.TabInstance tabInstance) {
        NewsApplication application = (NewsApplication) NewsApplication.appContext;
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();

        if (cdo != null) {
            ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();
            // Linear search returning the first feed whose id equals the tab's category id; both
            // ids are logged at error level on every comparison.
            for (FeedDataObject feed : cco.getFeedsList()) {
                Log.e("feed.getId()", feed.getId());
                Log.e("tabInstance.categoryId", tabInstance.categoryId);
                if (feed.getId().equals(tabInstance.categoryId))
                    return feed;
            }
        }
        return null;
    }

    public static List<ArticleDataObject> getArticlesForCategory(FeedDataObject categoryDataObject) {

        List<ArticleDataObject> result = new ArrayList<ArticleDataObject>();


        // Articles are fetched by index from 0 to count minus one, so the result keeps the feed's
        // own article order.
        final int feedArticlesCount = categoryDataObject.getArticlesCount();

        for (int i = 0; i < feedArticlesCount; i++) {
            ArticleDataObject articleDataObject = categoryDataObject.getArticleByIndex(i);
            result.add(articleDataObject);
        }

        return result;
    }


    /**
     * returns list of articles to be shown on front page for the given category
     */
    public static List<ArticleDataObject> getArticlesForCategoryOnFrontPage(FeedDataObject categoryDataObject) {

        int maxIndex = categoryDataObject.getArticlesCount();
        List<ArticleDataObject> result = new ArrayList<ArticleDataObject>();

        // Caps the count at the feed's items-per-front setting. Example: 12 articles with 5 per
        // front returns indices 0 to 4; 3 articles with 5 per front returns all 3.
        if (maxIndex > categoryDataObject.getItemsPerFront())
            maxIndex = categoryDataObject.getItemsPerFront();

        for (int i = 0; i < maxIndex; i++) {
            ArticleDataObject articleDataObject = categoryDataObject.getArticleByIndex(i);
            result.add(articleDataObject);
        }

        return result;
    }


    /**
     * Changes only the settings rows, not the configuration; the flag reaches the feed data when
     * SettingsActivity saves on pause. Every row with a matching id is set, and none is cleared.
     */
    public static void checkCategory(SettingsActivity activity, FeedDataObject feed) {
        List<SettingsFeedItem> items = activity.getSettingsFeedItems();
        for(SettingsFeedItem item : items) {
            if (item.id.equals(feed.getId()))
                item.showInFrontPage = true;
        }
    }

    /**
     * Returns the flag of the first row with the feed's id, or false when no row matches.
     */
    public static boolean isCategoryChecked(SettingsActivity activity, FeedDataObject feed) {
        List<SettingsFeedItem> items = activity.getSettingsFeedItems();
        for(SettingsFeedItem item : items) {
            if (item.id.equals(feed.getId()))
                return item.showInFrontPage;
        }
        return false;
    }

    private static void getStatus() {
        synchronized (lock) {
            NewsApplication application = (NewsApplication) NewsApplication.appContext;
            MainActivity mainActivity = (MainActivity) application.getMainActivity();
            // Reads the flag from the application's current main activity.
            updating = mainActivity.getUpdating();
        }
    }

    private static void runChecker() {
        getStatus();
        onTimerChecker.sendEmptyMessageDelayed(0, 200);
    }

    public static boolean isUpdating() {
        synchronized (lock) {
            // Refreshes the cached flag synchronously before returning it, and also schedules a
            // 200 ms repeat through the handler.
            runChecker();
            return updating;
        }
    }

    public static void waitForUpdate() {
        synchronized (lock) {
            // The lock is reentrant, so isUpdating can take it again inside this block; wait(200)
            // releases it and rechecks at most every 200 ms even without a notify. An interrupt is
            // printed and the loop continues.
            while (isUpdating()) {
                try {
                    lock.wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void logAllTitlesOnFrontPage() {

        List<FeedDataObject> feeds = getFrontPageCategories();
        for (FeedDataObject feed : feeds) {
            // Logs each front-page category's title and URL, then the titles of at most its
            // items-per-front articles.
            Log.d(tag, "Category : " + feed.getTitle() + " url = " + feed.getUrl());
            List<ArticleDataObject> articles = getArticlesForCategoryOnFrontPage(feed);
            for(ArticleDataObject article : articles) {
                Log.i(tag, "Article : " + article.getTitle());
            }
        }
    }

    /**
     * Marks each feed the configuration already shows on the front page as checked in the given
     * activity's rows; rows for other feeds keep their current state.
     */
    public static void checkAllCategoriesInSettings(SettingsActivity settingsActivity) {
        List<FeedDataObject> feeds = getFrontPageCategories();
        for (FeedDataObject feed : feeds) {
            checkCategory(settingsActivity, feed);
        }
    }

}
