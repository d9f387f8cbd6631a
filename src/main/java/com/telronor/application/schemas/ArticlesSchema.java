/*
 * Shows a feed's articles as swipeable pages in a PageChanger2 fed by an ArticlesAdapter, with an
 * option bar for sharing, favouriting and font size that a tap on the pager shows or hides. The
 * constructor locates the feed and the opened article, builds the layout, chooses the banner
 * settings, fills the adapter and picks the start page. currArticle is the shared state: the
 * start-page logic, the page-change listener and forceSetCurrArticle write it, and the share and
 * favourite handlers read it. setListeners must run before the first adjustFavorite call, because
 * it is what assigns favBtn.
 */
package com.telronor.application.schemas;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telronor.application.NewsApplication;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.datasatellite.adapters.ArticlesAdapter;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.gui.LayoutWithOptionBar;
import com.telronor.framework.gui.OnPageIndexChangedListener;
import com.telronor.framework.gui.PageChanger2;
import com.telronor.framework.gui.PrimitiveLayout;
import com.telronor.framework.schemas.ViewSchema;

public class ArticlesSchema extends ViewSchema
{
    /**
     * Kept for the share handler, which reads its data satellite for the app name and the chooser
     * title.
     */
    private SchemaActivity ctx;

    private NewsApplication application;
    
    private LayoutWithOptionBar optionBarLayout;
    private View optionBar;
    
    private ArticlesAdapter adapter;    
    private PageChanger2 pager;
    

    
    /**
     * Null until setListeners runs; adjustFavorite dereferences it, so it must not be called
     * earlier.
     */
    private ImageButton favBtn;

    private FeedDataObject feed;
    private ArticleDataObject article;
    
    /**
     * Starts as the opened article, or as the page shown instead when that article is skipped. It
     * follows the pager on every page change, so share and favourite act on the visible page.
     */
    private ArticleDataObject currArticle;
    
    /**
     * Set to the pager index on each page change that lands on an article page.
     */
    private int currIndex;


    
    /**
     * parentArticleKey is only used when the opened article is not in the feed.
     */
    public ArticlesSchema(SchemaActivity context, FeedDataObject.Key feedKey, ArticleDataObject.Key articleKey, ArticleDataObject.Key parentArticleKey, boolean showAll, boolean showBreakingNewsArticle) 
    {
        super(context);

        this.ctx = context;
        this.application = (NewsApplication) context.getApplication();
        
        // The configuration content object is needed further down to check whether the "Ad6" ad
        // exists.
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
        ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();
       
        feed = (FeedDataObject) application.getDataSatellite().locateObject(feedKey);
        article = (ArticleDataObject) application.getDataSatellite().locateObject(articleKey);
        currArticle = article;
        
        adapter = new ArticlesAdapter(context);         

        optionBarLayout = new LayoutWithOptionBar(context);
        pager = new PageChanger2(context);
        optionBarLayout.addView(pager);
            
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // Inflating with a null parent drops the root's layout attributes, so the layout params
        // are set by hand on the next line.
        optionBar = inflater.inflate(R.layout.option_bar_layout, null);        
            
        optionBar.setLayoutParams(new PrimitiveLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
        // Defaults to false; when the resource is true the share button is removed with GONE, so
        // it takes no space in the bar.
        Boolean hideSharing = context.getMMAFApplication().getDataSatellite().getResource("pl__Share And Stats_disableSharing", false);
        if (hideSharing)
        {
        	optionBar.findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
            
        optionBarLayout.setOprionBarView(optionBar);            
        // The bar starts hidden, and the click listener below flips it on each tap of the pager.
        optionBarLayout.showOptionBar(false);

        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                optionBarLayout.showOptionBar(!optionBarLayout.getShowOptionBar());
            }
        });
        
        getContentView().addView(optionBarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
              
        // A negative index means the article is not in the feed.
        int pageIndex = feed.getArticleIndex(article);
        if (pageIndex < 0 && parentArticleKey != null) {
            // A related article that the feed lacks is shown in the page of the article it was
            // opened from.
            ArticleDataObject parentArticle = (ArticleDataObject) application.getDataSatellite().locateObject(parentArticleKey);
            adapter.setRelatedArticle(article, parentArticle);
            // The loop in fillPagesAndSetCurrentPage prepares only articles it takes from the
            // feed, so this related article is prepared here.
            article.prepare();
            pageIndex = feed.getArticleIndex(parentArticle);
        }
        
        // A value of -1 means the resource is not set. For example, a value of 3 makes the pager
        // show a banner after 3 swipes, with banners on only if an "Ad6" ad is configured and the
        // network is up. A value of 0 or less falls back to 5 swipes with banners off.
        int swipes = application.getDataSatellite().getResource("pl__Ads_countOfSwipesToShowFullscreenBanner", -1);
        Log.i("ArticlesSchema", "countOfSwipesToShowFullscreenBanner = " + swipes);
            
        pager.setAdapter(adapter);
        if (swipes > 0) {
            pager.setSwipesToShowBanner(swipes);
            adapter.setShowBanners(cco.getAddForId("Ad6") != null && application.isNetworkAvailable());
        }
        else {
            pager.setSwipesToShowBanner(5);
            adapter.setShowBanners(false);
        }
        
        // currArticle is already set when this runs, and the listener registered below handles
        // every later page change.
        fillPagesAndSetCurrentPage(pageIndex);

        pager.setOnPageIndexChangedListener(new OnPageIndexChangedListener() {

            @Override
            public void onSelectedIndexChanged(int index) 
            {        
                // The page view's tag holds its OneArticleSchema. Views with no view or no tag are
                // skipped, so currArticle stays on the last article page.
                View view = pager.getCurrentView();
                if (view != null) {

                    OneArticleSchema oash = (OneArticleSchema) view.getTag();
                    if (oash != null) {
                        currArticle = oash.getArticle(); 
                        // Landing on a page counts as reading it.
                        currArticle.setIsRead(true);
                        currIndex = index;
                        adjustFavorite();                        
                        
                        // Each page change hides the bar, so it never shows controls for a page
                        // the user has not tapped.
                        optionBarLayout.showOptionBar(false);
                    }
                }                
            }
        });
        
        setListeners();
        
        adjustFavorite();
    }
    
    
    /**
     * Lets callers hide the option bar from outside.
     */
    public void hideOptionBar()
    {
        optionBarLayout.showOptionBar(false);
    }
    

    /**
     * Replaces the article the option bar acts on and redraws the star to match its favourite
     * flag.
     */
    public void forceSetCurrArticle(ArticleDataObject articleDataObject)
    {
        currArticle = articleDataObject;
        adjustFavorite();
    }
    

    /**
     * Shows the pressed star for a favourite and the plain icon otherwise; needs favBtn and
     * currArticle to be non-null.
     */
    private void adjustFavorite()
    {     
        if (currArticle.getIsFavorite()) {
            favBtn.setImageDrawable(application.getResources().getDrawable(R.drawable.button_image_star_pressed));
        }
        else {
            favBtn.setImageDrawable(application.getResources().getDrawable(R.drawable.articeloptions_favorit));
        }
    }
    
    
    /**
     * Stores the flag on the article, then redraws the visible page so it reflects the change.
     */
    private void updateFavorite(Boolean isFavorite)
    {                       
        currArticle.setIsFavorite(isFavorite);
        getCurrentOneArticleSchema().refreshArticle();
    }

    
    private void setListeners()
    {
        ImageButton shareBtn = (ImageButton)optionBar.findViewById(R.id.btn_share);
        favBtn = (ImageButton)optionBar.findViewById(R.id.btn_favorite);
       
        ConfigurationContentObject cco = (ConfigurationContentObject)application.getDataSatellite().getConfiguration().getContentObject();
        // INVISIBLE keeps the button's space in the bar; the button is hidden unless the
        // configuration has the favourites tab.
        if(!cco.tabExists("MMFFavoriteArticlesFeedViewController"))
        {
        	favBtn.setVisibility(View.INVISIBLE);
        }
        
        ImageButton fontSmBtn = (ImageButton)optionBar.findViewById(R.id.btn_font_smaller);
        ImageButton fontBiggBtn = (ImageButton)optionBar.findViewById(R.id.btn_font_bigger);
            
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                String title = currArticle.getTitle();
                String url = currArticle.getLink();

                // Falls back to "pl_realAppName" when the display name resource is an empty
                // string.
                String app_name = ctx.getDataSatellite().getResource("pl_CFBundleDisplayName");
                
                if (app_name.equals(""))
                {
                	app_name = ctx.getDataSatellite().getResource("pl_realAppName");
                }
                
                // The iPhone phrase is reused with "iPhone" swapped for "Android", and both %s and
                // %@ placeholders take the app name. For example, "Get it on iPhone: %s" with app
                // name "News" becomes "Get it on Android: News".
                String for_android = ctx.getDataSatellite().getResource("str__for_iphone").replace("iPhone", "Android");
 
                String for_android_app_name = for_android.replace("%s", app_name).replace("%@", app_name);
                
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                
                // The subject is that phrase plus the title; the body is only the article link.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, for_android_app_name + ": " + title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser starts from the topmost activity, and its title is the "str_share"
                // resource.
                application.getActivityOnTop().startActivity(Intent.createChooser(shareIntent,
                		ArticlesSchema.this.ctx.getDataSatellite().getResource("str_share")));                                
            }
        });
        
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                // Flips the current favourite flag, then redraws the star once the flag is stored.
                if (currArticle.getIsFavorite()) {
                    updateFavorite(false);
                }
                else {
                    updateFavorite(true);                    
                }     
                
                adjustFavorite();
            }
        });
        

        
        fontSmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Font size is kept in the configuration under "Font Size", default 18, in steps
                // of 5. It shrinks only while above 15: 18 goes to 13, and 13 then stays.
                NewsApplication application = (NewsApplication) NewsApplication.appContext;
                ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
                int textSize = cdo.getConfigSettingsResource("Font Size", 18);
                if (textSize > 15) {
                    cdo.setConfigSettingsResource("Font Size", textSize - 5);                    
                                        
                    View view = pager.getCurrentView();
                    if (view != null) {
                        OneArticleSchema oash = (OneArticleSchema) view.getTag();
                        if (oash != null) {
                            oash.refreshArticle();
                        }
                    }
                    
                    // The neighbouring pages were drawn at the old size, so they are rebuilt; only
                    // the current page is refreshed directly.
                    pager.resetSideViews();           
                }
            }
        });
                       
        fontBiggBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                NewsApplication application = (NewsApplication) NewsApplication.appContext;
                ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
                int textSize = cdo.getConfigSettingsResource("Font Size", 18);
                // It grows only while below 45: starting at 18 it goes 23, 28, 33, 38, 43 and then
                // 48, where it stops.
                if (textSize < 45) {
                    cdo.setConfigSettingsResource("Font Size", textSize + 5);
                                        
                    View view = pager.getCurrentView();
                    if (view != null) {
                        OneArticleSchema oash = (OneArticleSchema) view.getTag();
                        if (oash != null) {
                            oash.refreshArticle();
                        }
                    }
                    pager.resetSideViews();           
                }
            }
        });            
    }        
    

    /**
     * Adds every feed article except paid ones when there is no valid subscription. Each skipped
     * article before pageIndex moves the start back by one. Example: pageIndex 3, with articles 1
     * and 3 paid. i=1 makes the index 2, and i=3 marks the opened article skipped. The adapter
     * holds articles 0, 2, 4 and so on, so the pager starts at article 4 and currArticle becomes
     * that article.
     */
    private void fillPagesAndSetCurrentPage(int pageIndex)
    {
        int articlesCount = feed.getArticlesCount();
        int index = pageIndex;
        boolean openedSkipped = false;
        
        // The subscription state is read once, so the whole pass uses the same answer.
        boolean subscribed = SubscriptionController.getSubscriptionValid();
        for (int i = 0; i < articlesCount; i++) 
        {
            ArticleDataObject article = feed.getArticleByIndex(i);
            
            // paid articles are skipped without a subscription, shifting the start index
            if (article.isPaid()) {
                if (!subscribed) {
                    if (i < pageIndex) {
                        index--;
                    }
                    openedSkipped |= i == pageIndex;
                    
                    continue;
                }
            }
            
            article.prepare();
            adapter.addArticle(article);
        }
        
        // When the computed start lies past the last page, for example because the trailing
        // articles were all skipped, the pager starts at the first page.
        if (index >= adapter.getCount()) {
            index = 0;
        }   
        // The pager starts on another article than the opened one, and the option bar acts on it.
        if (openedSkipped && adapter.getCount() > 0) {
            currArticle = adapter.getArticle(index);
        }
        
        pager.setCurrentPageIndex(index);
    }

    
    /**
     * Unlike the page-change listener, this does no null checks, so it needs a current view whose
     * tag is a OneArticleSchema.
     */
    public OneArticleSchema getCurrentOneArticleSchema()
    {
        return (OneArticleSchema) pager.getCurrentView().getTag();
    }
}
