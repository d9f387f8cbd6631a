/*
 * Hosts the app's tabs. onCreate waits for the application to finish initializing, shows the
 * no-internet dialog when offline and applies the configured locale. It then sets up the
 * scrollable tab strip and builds one tab per configured TabInstance through FactoryMethod, each
 * tab starting NewsSchemaActivity with a schema name in its intent. Switching tabs refreshes
 * category-feed schemas, and a stored "needUpdate" resource decides whether an update starts.
 * Analytics and push handling are configured last. showLoadingBar and getUpdating both use the
 * progress bar's visibility as the loading state.
 */
package com.telronor.application.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.comscore.applications.EventType;
import com.google.android.c2dm.C2DMessaging;
import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoGalleryFeedDataObject;
import com.telronor.application.schemas.CategoryFeedPageSchema;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.application.utils.SharingUtils;
import com.telronor.application.views.CustomScrollView;
import com.telronor.framework.R;
import com.telronor.framework.schemas.ViewSchema;

import java.util.List;

public class MainActivity extends TabActivity {
    NewsApplication application;
    public static final int DIALOG_ERROR_NO_INTERNET = 1;
    private LinearLayout mainLayout;
    private CustomScrollView tabsScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title must be requested before super.onCreate and setContentView;
        // setFeatureInt below only works after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        BillingActivity.isFromSplash = false;
        // The tabs layout is inflated without a parent and then installed as the whole content
        // view.
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tabs, null);
        //Do not keep screen enable
        mainLayout.setKeepScreenOn(false);
        this.setContentView(mainLayout);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
        application = ((NewsApplication) getApplication());
        application.setNeedKill(false);
        // If the data satellite is still null after waiting, the UI thread sleeps once for 2.5 s
        // and logs; the calls below still go through getDataSatellite().
        application.waitApplicationInitialized();
        if (application.getDataSatellite() == null) {
            try {
                Thread.sleep(2500);
                Log.i("Main Activity", "2,5 sec wait completed");
            } catch (InterruptedException e) {
                Log.i("Main Activity", e.getMessage());
            }
            Log.i("Main Activity", "dataStatellite == null");
        }
        // Paired with startBackgroundPersistingToDB in onDestroy, so background persisting is
        // paused while this activity exists.
        application.stopBackgroundPersistingToDB();
        application.setActivityOnTop(this);

        /* Check Internet connection */
        if (!application.isNetworkAvailable()) {
            ConfigurationContentObject cco = (ConfigurationContentObject) application.getDataSatellite().getConfiguration().getContentObject();
            // The dialog's flag is false when the stored configuration already has both feeds and
            // tabs to show, and true when either list is empty.
            if (cco.getFeedsList().size() > 0 && cco.getTabsList().size() > 0) {
                application.showNoInternetDialog(false);
            } else {
                application.showNoInternetDialog(true);
            }
        }

        String loc = application.getDataSatellite().getResource("pl__Display_applicationLocale");
        // The locale comes from a configured resource key and is applied again in onResume.
        ActivityUtils.forceLocaleByKey(this, loc);

        tabsScroll = (CustomScrollView) findViewById(R.id.tabsScroll);

        View arrowLeft = findViewById(R.id.arrowLeft);
        View arrowRight = findViewById(R.id.arrowRight);

        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        tabsScroll.setArrows(arrowLeft, arrowRight);
        // The scroll view gets the arrow views and the screen width, and starts scrolled to the
        // left edge.
        tabsScroll.setDisplayWidth(displayWidth);

        tabsScroll.scrollTo(0, 0);

        application.setMainActivity(this);
        application.addActivityToStack(this);
        // Tabs must exist before the change listener below is attached.
        createTabs();

        /* refresh category feed content when switching tabs */
        this.getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {
                // tabId is the tag set in createTabSpec, and the local activity manager uses it as
                // the activity id. The cast holds because createTabSpec always targets
                // NewsSchemaActivity.
                NewsSchemaActivity tabActivity = (NewsSchemaActivity) getLocalActivityManager().getActivity(tabId);
                ViewSchema currSchema = tabActivity.getCurrentSchema();
                if (currSchema instanceof CategoryFeedPageSchema) {
                    ((CategoryFeedPageSchema) currSchema).updateContent();
                }
            }
        });

        /* Start an update if one was requested */
        if (application.getDataSatellite().getResource("needUpdate", false))
            application.startUpdate();
        // The flag is stored as true after the check. On a first launch with false no update runs,
        // but the next onCreate starts one unless the value is reset elsewhere.
        application.getDataSatellite().setResource("needUpdate", true);

        configureLibs();
        processPushes();
    }

    /*
     * Processes the push message from the intent and registers for pushes if needed.
     */
    private void processPushes() {
        /* Process push queue */
        Intent intent = getIntent();

        if (intent != null) {
            String sMsg = intent.getStringExtra("message");
            // The "message" extra is passed on even when absent; processPushMessage currently has
            // an empty body.
            processPushMessage(sMsg);
        }

        // Registers for push messages only when no registration id is stored yet.
        if (C2DMessaging.getRegistrationId(this).equals(""))
            C2DMessaging.register(this, "push-sender@example.com");
    }

    /**
     * Processes one push message
     */
    private void processPushMessage(String msg) {

    }

    /**
     * Configures the external libraries used
     */
    private void configureLibs() {
        configComScore();
    }

    private void configComScore() {
        String appName = "android_phone_general";
        String salt = application.getDataSatellite().getResource("pl__Statistic_ComScore_salt");
        String pixelURL = application.getDataSatellite().getResource("pl__Statistic_ComScore_pixelURL");
        // The analytics library is configured, and a Start event sent, only when both the salt and
        // pixel URL resources are non-empty.
        if (!salt.equals("") && !pixelURL.equals("")) {
            SharingUtils.configureComScore(getApplicationContext(), appName, salt, pixelURL);
            SharingUtils.informComScore(null, EventType.Start);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        NewsApplication application = ((NewsApplication) getApplication());
        NewsDataSatellite ds = ((NewsDataSatellite) application.getDataSatellite());
        if (ds != null) {
            // A positive object counter turns the loading bar on; this method never turns it off.
            if (ds.getObjectCounter() > 0) {
                showLoadingBar(true);
            }
        }
    }

    public void showLoadingBar(Boolean show) {
        final ProgressBar loading_bar = (ProgressBar) findViewById(R.id.progressBar1);
        if (show) {
            loading_bar.setVisibility(View.VISIBLE);
        } else {
            loading_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the loading bar is visible, the state that showLoadingBar sets.
     */
    public boolean getUpdating() {
        final ProgressBar loading_bar = (ProgressBar) findViewById(R.id.progressBar1);
        if (loading_bar.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewsApplication application = ((NewsApplication) getApplication());

        application.setActivityOnTop(this);

        String loc = application.getDataSatellite().getResource("pl__Display_applicationLocale");
        ActivityUtils.forceLocaleByKey(this, loc);

    }

    /**
     * Builds no tabs when the configuration or its tab list is missing or empty. Tabs are added in
     * configuration order, and names that FactoryMethod does not know return null and are skipped.
     */
    private void createTabs() {

        NewsApplication application = ((NewsApplication) getApplication());
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();

        if (cdo != null) {
            ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();
            if (cco != null && cco.getTabsList().size() > 0) {
                List<ConfigurationContentObject.TabInstance> tabsList = cco.getTabsList();

                FactoryMethod factory = new FactoryMethod();
                TabHost tabHost = getTabHost();
                TabHost.TabSpec currTab;

                for (ConfigurationContentObject.TabInstance tab : tabsList) {
                    currTab = factory.getTab(tab, tabHost);
                    if (currTab != null)
                        tabHost.addTab(currTab);
                }
            }
        }

    }

    private View getTabView(int iconResourceId, String tabTitle) {

        NewsApplication application = ((NewsApplication) getApplication());

        LinearLayout tabView = (LinearLayout) getLayoutInflater().inflate(R.layout.tabbar_item, null);

        ImageView icon = (ImageView) tabView.findViewById(R.id.image);
        TextView tv = (TextView) tabView.findViewById(R.id.title);
        icon.setImageDrawable(getResources().getDrawable(iconResourceId));
        String tabName = application.getDataSatellite().getResource(tabTitle);
        // The tabTitle acts as a resource key; when no resource text is found, the key itself is
        // shown as the label.
        if (tabName.equals("")) {
            tabName = tabTitle;
        }
        tv.setText(tabName);

        return tabView;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewsApplication application = ((NewsApplication) getApplication());
        // Undoes the stack registration made in onCreate, marks an update as needed and resumes
        // background persisting, which onCreate had stopped.
        application.removeActivityFromStack(this);
        application.setNeedUpdate(true);
        application.startBackgroundPersistingToDB();
    }

    public void onLowMemory() {
        // Only logs; no memory is released here.
        Log.i("Application.MainActivity", "On LOW MEMORY !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    // Function used for free memory
    private void unbindDrawables(View view) {
        // Walks the view tree depth-first, clearing each background's callback, then removes each
        // group's children after visiting them.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Maps a configured className to its default icon, default name and tab tag. getTab stores the
     * TabHost and its context, which createTabSpec needs, so getTab must run first on each call.
     */
    public class FactoryMethod {
        private TabHost tabHost;
        private Context context;

        public TabHost.TabSpec getTab(ConfigurationContentObject.TabInstance tabInstance, TabHost tabHost) {
            this.tabHost = tabHost;
            this.context = tabHost.getContext();
            String tabClass = tabInstance.className;
            TabHost.TabSpec res = null;

            // The checks are separate ifs, but the class names are distinct, so at most one of
            // them matches.
            if (tabClass.equals("MMFiTipsViewController")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_itip", "str_itip", "tip");
            }
            if (tabClass.equals("MMFFrontPageViewController")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_home", "str_home", "home");
            }
            if (tabClass.equals("MMFMoreSectionsViewController")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_more", "str_sections", "content");
            }
            if (tabClass.equals("MMFFavoriteArticlesFeedViewController")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_favorite", "str_favourites", "favorite");
            }
            if (tabClass.equals("MMFVideoGallerySectionListViewController")) {
                // The video tab is created only when the configuration lists at least one video
                // gallery feed; otherwise res stays null and the tab is skipped.
                ConfigurationContentObject cco = (ConfigurationContentObject) application.getDataSatellite().getConfiguration().getContentObject();
                List<VideoGalleryFeedDataObject> videoGalleryList = cco.getVideoGalleryFeedsList();
                if (videoGalleryList != null && videoGalleryList.size() > 0) {
                    res = createTabSpec("MMFVideoGallerySectionListViewController", tabInstance, "tabbar_tv", "str_tv", "videogallery");
                }
            }
            if (tabClass.equals("MMFImageGalleryListViewController")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_gallery", "str_image_gallery", "gallery");
            }
            if (tabClass.equals("MMFHotTopicsViewController")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_hot_topic", "str_hot_topic", "hottopic");
            }
            if (tabClass.equals("MMFCategoryFeedViewControllerLoader")) {
                // Category and web tabs share the tip defaults. For web tabs and categories with a
                // non-empty id, the tab tag is replaced in createTabSpec.
                res = createTabSpec(tabClass, tabInstance, "tabbar_itip", "str_itip", "FeedViewController");
            }
            if (tabClass.equals("MMFWebViewControllerLoader")) {
                res = createTabSpec(tabClass, tabInstance, "tabbar_itip", "str_itip", "FeedViewController");
            }
            return res;
        }

        /**
         * Builds the intent for NewsSchemaActivity with the schema name, sets the tag, label and
         * icon, and returns the spec.
         */
        private TabHost.TabSpec createTabSpec(String schemaName, ConfigurationContentObject.TabInstance tabInstance, String defaultIcon, String defaultName, String tabTag) {
            Intent i = new Intent(context, NewsSchemaActivity.class);
            i.putExtra("Schema", schemaName);
            if (schemaName.equals("MMFWebViewControllerLoader")){
                i.putExtra("url", tabInstance.url);
                // Each web tab's own tag, so two web tabs keep their own pages.
                tabTag = schemaName + "_" + tabInstance.url;
            }
            String tabName;
            if (schemaName.equals("MMFCategoryFeedViewControllerLoader")) {
                String categoryId = tabInstance.categoryId;
                Boolean showAllArticles = tabInstance.showAllArticles;
                // An empty categoryId adds no FeedId extra and keeps the shared
                // "FeedViewController" tag. Id "12" gives the tag
                // "MMFCategoryFeedViewControllerLoader_12".
                if (!categoryId.equals("")) {
                    i.putExtra("FeedId", categoryId);
                    i.putExtra("showAllArticles", showAllArticles);
                    tabTag = tabInstance.className + "_" + tabInstance.categoryId;
                }
            }
            tabName = tabInstance.nonLocalizedTitle;
            // An empty configured title falls back to the default key, such as "str_home", which
            // getTabView then resolves as a resource.
            if (tabName.equals("")) {
                tabName = defaultName;
            }
            // icon
            int iconResourceId = 0;
            String icon = tabInstance.icon;

            if (!icon.equals("")) {
                // The trailing dot and three- or four-letter extension are stripped, so "news.png"
                // or "news.jpeg" becomes "news", a drawable resource name.
                icon = icon.replaceAll("\\.[a-zA-Z]{3,4}$", "");
                iconResourceId = getResources().getIdentifier(context.getPackageName() + ":drawable/" + icon, null, null);
            }
            if (icon.equals("") || (iconResourceId == 0)) {
                // An empty or unresolvable configured icon is replaced by the default drawable
                // name, for example "tabbar_home".
                icon = defaultIcon;
                iconResourceId = getResources().getIdentifier(context.getPackageName() + ":drawable/" + icon, null, null);
            }
            // tabTag is the tag that onTabChanged uses to find the tab's activity.
            return tabHost.newTabSpec(tabTag).setIndicator(getTabView(iconResourceId, tabName)).setContent(i);
        }
    }
}
