package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.datasatellite.dataobjects.AdDataObject;
import com.telronor.application.datasatellite.dataobjects.AdOceanAdDataObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.BreakingNewsFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.staticobjects.CopyrightObject;
import com.telronor.application.datasatellite.staticobjects.FeedBackObject;
import com.telronor.application.datasatellite.staticobjects.GalleryFeedObject;
import com.telronor.application.datasatellite.staticobjects.GalleryWheelObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Hierarchical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FrontPageAdapter extends NewsArrayListAdapter implements Hierarchical {
    private GalleryWheelObject galleryWheel = null;
    /**
     * Each ad is looked up in the configuration's ad map under "Ad1", "Ad2" or "Ad3" only while
     * its field is still null, so once found it is kept across rebuilds even if the map later
     * changes.
     */
    private AdDataObject firstAd = null;
    private AdDataObject secondAd = null;
    private AdDataObject thirdAd = null;
    /**
     * Reset and set by each fillList when the breaking-news article was inserted after the first
     * feed, so the row styling and getShowBreakingNewsArticle reflect the latest rebuild.
     */
    private boolean breakingNewsAdded = false;
    public FrontPageAdapter(Activity activity) {
        super(activity);
        initObjectComunication();
    }
    @Override
    public void onObjectReady(DataObject dataObject) {
        if (dataObject instanceof ConfigurationDataObject) {
            updateSelection();
        } else if (dataObject instanceof FeedDataObject) {
            if (((FeedDataObject)dataObject).getShowInFrontPage() || dataObject instanceof BreakingNewsFeedDataObject) {
                updateSelection();
            }
        } else if (dataObject instanceof AdDataObject) {
            updateSelection();
            Log.d("FrontPageAdapter", "Banner ready!!!");
        } else {
            for (Displayable obj : this.getSelection()) {
                if (obj == dataObject) {
                    updateSelection();
                    return;
                }
            }
        }
    }

    @Override
    protected void selectObjects(ArrayList<Displayable> list) {
        // Requires the configuration to be loaded, since its content object is cast and used
        // without a null check; only flagged feeds are kept, in configuration order.
        ConfigurationContentObject cco = (ConfigurationContentObject)configurationDataObject.getContentObject();
        ArrayList<FeedDataObject> feeds = new ArrayList<FeedDataObject>();
        //фиды для главной страницы
        List<FeedDataObject> allFeeds = cco.getFeedsList();
        for (FeedDataObject curr: allFeeds) {
            if (curr.getShowInFrontPage()) {
                feeds.add(curr);
            }
        }
        Map<String, AdDataObject> adsList = cco.getAdsList();
        fillList(feeds, adsList, list);
    }

    private void fillList(List<FeedDataObject> feeds, Map<String, AdDataObject> adsList, List<Displayable> list) {
        ConfigurationContentObject cco = (ConfigurationContentObject)configurationDataObject.getContentObject();
        ArticleDataObject breakingNewsArticle = null;
        // Breaking news uses only the first article of the breaking-news feed, and only when that
        // feed exists and has articles.
        if ((cco.getBreakingNewsFeed() != null) && (cco.getBreakingNewsFeed().getArticlesCount() > 0))
            breakingNewsArticle = cco.getBreakingNewsFeed().getArticleByIndex(0);

        //feeds - список фидов для вывода
        list.clear();
        FeedContentObject content;
        List<BaseDataObject> articles;
        int mainFeedListSize = feeds.size();
        // Index of the feed after which the second ad goes, with halves rounded up: 5 feeds gives
        // round(2.5)=3, 4 feeds gives 2, and 3 feeds gives 2.
        long ads2place = Math.round(mainFeedListSize / 2.0);
        int mainPageFeedNumber = 0;
        if (firstAd == null) {
            firstAd = adsList.get("Ad1");
        }
        if (secondAd == null) {
            secondAd = adsList.get("Ad2");
        }
        if (thirdAd == null) {
            thirdAd = adsList.get("Ad3");
        }
        // No feeds: show only the third ad
        if (mainFeedListSize <= 0 && thirdAd != null) {
            list.add(thirdAd);
        }
        boolean breakingNewsFeedDone = false;
        breakingNewsAdded = false;
        // Breaking news stays off unless this resource is set, since the default is false.
        boolean showBreakingNews = application.getDataSatellite().getResource("pl__Display_showBreakingNewsOnFrontpage", false);
        for (FeedDataObject curr: feeds) {
            mainPageFeedNumber++;
            // Берем один Feed
            list.add(curr);
            // The breaking-news article goes directly after the first feed header, at position 1,
            // and at most once per rebuild because breakingNewsAdded is set here.
            if ((breakingNewsArticle != null) && (!breakingNewsFeedDone) && !breakingNewsAdded && showBreakingNews) {
                list.add(breakingNewsArticle);
                breakingNewsAdded = true;
            }
            content = (FeedContentObject)curr.getContentObject();
            articles = null;
            if (content!=null) {
                articles = content.getItemsList();
            }
            if (articles != null) {
                int count = curr.getItemsPerFront();
                if (showBreakingNews && !breakingNewsFeedDone) {
                    breakingNewsFeedDone = true;
                }

                // At most getItemsPerFront entries are taken, fewer if the feed has fewer; items
                // that are not articles still use up one of those slots.
                if (articles.size() < count) count = articles.size();
                for (int i = 0; i < count; i++) {
                    // The first ad goes between the first and second items of the first feed only,
                    // so it is left out when that feed shows fewer than two items.
                    if ((i == 1) && (mainPageFeedNumber == 1)) {
                        if (firstAd != null) {
                            list.add(firstAd);
                        }
                    }
                    BaseDataObject article = articles.get(i);
                    if (article instanceof ArticleDataObject) {
                        // Uninitialized articles are prepared as they are placed in the list.
                        if (article.getState() == DataObject.STATE_NOT_INITIALIZED) {
                            article.prepare();
                        }
                        list.add((ArticleDataObject)article);
                    }
                }
            }
            // With 3 feeds ads2place is 2, so the second ad follows the second feed's articles;
            // with a single feed no middle ad is placed.
            if (mainFeedListSize >= 2 && mainPageFeedNumber == ads2place){
                // place 2nd ad on middle of Feeds list
                if (secondAd != null) {
                    list.add(secondAd);
                }
            }
        }
        // place 3rd ad at the end of last feed !!!ATTENTION at end of frontpage
        // Add it if there are at least 2 Feeds
        if (mainFeedListSize >= 2) {
            if (thirdAd != null) {
                list.add(thirdAd);
            }
        }
        //In case to show special Gallery feed Layout
        if (!application.getDataSatellite().getResource("pl__Display_shouldDisableGalleryPreview", false)) { // Show previews
            // A new gallery feed entry is made on every rebuild, while the wheel below is kept.
            GalleryFeedObject galleryFeed = new GalleryFeedObject(application);
            if (galleryFeed != null) {
                list.add(galleryFeed);
            }
            // Gallery wheel is created once and reused
            if (galleryWheel == null) {
                galleryWheel = new GalleryWheelObject(application);
            }

            list.add(galleryWheel);
        }

        String email = application.getDataSatellite().getResource("pl__Feedback_email");
        // The feedback entry appears only when the feedback address resource is non-empty.
        if (!email.equals("")) {
            // Add Feedback objecf
            FeedBackObject feedBack = new FeedBackObject(application);
            if (feedBack != null) {
                list.add(feedBack);
            }
        }
        //Add Copyright object
        CopyrightObject obj = new CopyrightObject(application);
        if (obj != null) {
            list.add(obj);
        }
    }

    @Override
    protected View getDisplayableView(int position, Displayable displayable, View convertView) {
        View view = null;
        if (displayable != null) {
            // Only articles get flags. The row at position 1 gets 2 when breaking news was added,
            // since that row is then the breaking-news article, and 1 otherwise; every other
            // article gets 0.
            int flags = 0;
            if (displayable instanceof ArticleDataObject) {
                if (position == 1) {
                    if (breakingNewsAdded) {
                        flags = 2;
                    } else flags = 1;
                } else flags = 0;
            }
            view = displayable.getView(activity, this, convertView, flags);
        }
        return view;
    }

    /**
     * Identity search through the adapter's objects, returning the first matching index or -1.
     */
    private int findObjectIndex(Object object) {
        int i = 0;
        for (Iterator<Displayable> iter = objects.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj == object) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public Object getParentFor(int currIndex) {
        if (currIndex >= 0) {
            for (int i = currIndex; i >= 0; i--)  {
                Object o = objects.get(i);
                if (o instanceof FeedDataObject) {
                    return o;
                }
            }
            return null;
        } else {
            return null;
        }
    }    


    /**
     * True only when the given feed, or the feed above an article at position, is the first item
     * and breaking news was added in the last rebuild; the breaking-news article at position 1
     * resolves to the feed at 0.
     */
    public boolean getShowBreakingNewsArticle(Object object, int position) {
        Object feed = object; 
        if (object instanceof ArticleDataObject) {
            feed = getParentFor(position);
        }
        if ((feed != null) && (feed instanceof FeedDataObject)) {
            int currIndex = findObjectIndex(feed);
            if ((currIndex == 0) && (breakingNewsAdded)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The gallery wheel, made once for this adapter, stops listening with it.
     */
    @Override
    public void recycle() {
        // The wheel is null if gallery previews were never shown.
        if (galleryWheel != null) {
            galleryWheel.recycle();
        }
        super.recycle();
    }

    public void callAdsCounter() {
        // Fires the count URL once for each cached ad of the subtype checked here; missing ads and
        // other ad types are skipped, and repeated calls fire again.
        if (firstAd != null && firstAd instanceof AdOceanAdDataObject) {
            ((AdOceanAdDataObject) firstAd).callCountUrl();
        }
        if (secondAd != null && secondAd instanceof AdOceanAdDataObject) {
            ((AdOceanAdDataObject) secondAd).callCountUrl();
        }
        if (thirdAd != null && thirdAd instanceof AdOceanAdDataObject) {
            ((AdOceanAdDataObject) thirdAd).callCountUrl();
        }
    }
}
