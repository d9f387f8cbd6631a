package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.view.View;

import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.datasatellite.dataobjects.AdDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoGalleryFeedDataObject;
import com.telronor.application.datasatellite.staticobjects.CopyrightObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Hierarchical;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoGalleryPageAdapter extends NewsArrayListAdapter implements Hierarchical {
    /**
     * Written by fillList on each rebuild; it stays 0 until the first rebuild runs.
     */
    int videosPerPage = 0;

    public VideoGalleryPageAdapter(Activity activity) {
        super(activity);
        // Runs after super(...) has set the base fields that initObjectComunication and
        // selectObjects read.
        initObjectComunication();
    }

        

        @Override
        public Object getParentFor(int location) {
            // No item in this list has a parent.
            return null;
        }

        @Override
        public void onObjectReady(DataObject dataObject) {
            if (dataObject instanceof ConfigurationDataObject) {
                updateSelection();
            } else if (dataObject instanceof VideoGalleryFeedDataObject) {
                    updateSelection();
            } else if(videosPerPage == VideoGalleryFeedDataObject.VIDEOS_PER_PAGE_MULTIPLE_FEED && dataObject instanceof VideoDataObject) {
                updateSelection();
            } else {
                // Otherwise a rebuild happens only if the ready object is the same instance as a
                // listed item; identity is compared, not equals.
                for (Displayable obj : getSelection()) {
                    if (obj == dataObject) {
                        updateSelection();
                        break;
                    }
                }
            }
        }
        
        @Override
        protected void selectObjects(ArrayList<Displayable> selection) {
            ConfigurationContentObject cco = (ConfigurationContentObject)configurationDataObject.getContentObject();
            List<VideoGalleryFeedDataObject> videoFeeds = cco.getVideoGalleryFeedsList();
            Map<String, AdDataObject> ads = cco.getAdsList();
            fillList(videoFeeds, ads, selection);
            
        }
        
        private void fillList(List<VideoGalleryFeedDataObject> feeds, Map<String, AdDataObject> ads, List<Displayable> toFill) {
            toFill.clear();
            // Example: two or more feeds select VIDEOS_PER_PAGE_MULTIPLE_FEED; one feed or none
            // select VIDEOS_PER_PAGE_SINGLE_FEED.
            videosPerPage = (feeds.size()>1) ? VideoGalleryFeedDataObject.VIDEOS_PER_PAGE_MULTIPLE_FEED : VideoGalleryFeedDataObject.VIDEOS_PER_PAGE_SINGLE_FEED;
            for (VideoGalleryFeedDataObject categoryFeed : feeds) {
                // The feed itself is added whether or not it is ready, so each feed has a row
                // before its content loads.
                toFill.add(categoryFeed);
                // A feed that is not ready adds no videos until a later notification rebuilds the
                // list.
                if (categoryFeed.getState() == DataObject.STATE_READY) {
                    FeedContentObject feedContent = (FeedContentObject)categoryFeed.getContentObject();
                    List<BaseDataObject> articles = feedContent.getItemsList();
                    // Capping at the feed's size keeps articles.get(index) in range; the page size
                    // itself stays for the next feeds and for onObjectReady.
                    int count = videosPerPage;
                    if (articles.size() < count) {
                        count = articles.size();
                    }
                    for (int index = 0; index < count; index++) {
                        BaseDataObject article = articles.get(index);
                        // Non-video items still count toward the cap: with a cap of 3 and items
                        // video, article, video, only two videos are added.
                        if (article instanceof VideoDataObject) {
                            toFill.add((VideoDataObject)article);
                            article.prepare();
                        }
                    }
                }
            }
            CopyrightObject copyrightObject = new CopyrightObject(application);
            if (copyrightObject != null) {
                toFill.add(copyrightObject);
            }
            
        }


        @Override
        protected View getDisplayableView(int position, Displayable obj, View convertView) {
            View result = null;
            if (obj != null) {
                // Each item renders itself with flags 0 and this adapter as the adapter argument.
                result = obj.getView(activity, this, convertView, 0);
            }
            return result;
        }

}
