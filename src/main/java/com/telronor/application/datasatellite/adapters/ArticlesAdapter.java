/*
 * Pager adapter holding an ordered list of articles, building a OneArticleSchema page view for
 * each position on demand, plus two full-screen banner views made once in the constructor. Banners
 * are shown only when the showBanners flag is on and an ad listener has set bannersReady.
 * setRelatedArticle lets a related article take its parent's page. When a page is destroyed,
 * destroyView walks its view tree, recycles any ArticlePageAdapter found and detaches adapters.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.AdDataObject;
import com.telronor.application.datasatellite.dataobjects.AdSizeRecord;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.GoogleDBCAdDataObject;
import com.telronor.application.schemas.OneArticleSchema;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.gui.DoubleClickBannerJacket;
import com.telronor.framework.gui.PageChangerAdapter;
import com.telronor.framework.schemas.ViewSchema;

import java.util.ArrayList;

public class ArticlesAdapter extends PageChangerAdapter {
	private ArrayList<ViewSchema> viewSchemas = new ArrayList<ViewSchema>();
	private ArrayList<ArticleDataObject> articles = new ArrayList<ArticleDataObject>();
	private boolean showBanners = true;	
	private Activity activity;	
	private View leftBanner,rightBanner;
	/**
	 * Both banners' listeners write this one flag, so the latest callback wins: a failure on one
	 * banner after a success on the other hides both.
	 */
	private boolean bannersReady=false;
	// A related article, shown in the page of relatedParent instead of it.
	private ArticleDataObject related, relatedParent;
	
	public ArticlesAdapter(Activity activity) {
		this.activity = activity;
		
		// Runs after activity is assigned, since createBannerView passes it to the AdView and the
		// jacket.
		leftBanner = createBannerView();
		rightBanner = createBannerView();
	}		
	
	public View createBannerView(){		
		
		NewsDataSatellite dataSatellite = (NewsDataSatellite)NewsApplication.appContext.getDataSatellite();		
		ConfigurationDataObject cdo = dataSatellite.getConfiguration();
		ConfigurationContentObject cco = (ConfigurationContentObject)cdo.getContentObject();		
		
		String appId = dataSatellite.getResource("pl__Ads_Services_DoubleClick_App_id");		
		AdDataObject fullScreenAd = cco.getAddForId("Ad6");
		
		AdSizeRecord size = null;
		String adId="";

		// Size and ad id are taken from the configured ad only when it is a GoogleDBCAdDataObject;
		// otherwise the defaults below apply.
		if(fullScreenAd != null && fullScreenAd instanceof GoogleDBCAdDataObject){			
			size = ((GoogleDBCAdDataObject)fullScreenAd).getSize();
			adId = ((GoogleDBCAdDataObject)fullScreenAd).getAdId();
		}
		
		// Example: with no such ad configured, the banner is 320x480 and the request carries the
		// extra "lok" = "fullscreen".
		if(size == null)
			size = new AdSizeRecord(320, 480);
		
		if(adId == null || adId.equals(""))
			adId = "fullscreen";
		
		AdView adView = new AdView(activity,new AdSize(size.width,size.height), appId);			    	  
		AdRequest request = new AdRequest();
		request.addExtra("lok", adId);
		
		 adView.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveAd(Ad ad) {
				Log.i("Ads", "Success full screen banner");
				bannersReady = true;
			}
			
			@Override
			public void onPresentScreen(Ad ad) {
				
			}
			
			@Override
			public void onLeaveApplication(Ad ad) {
				
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				Log.i("Ads", "Failed full screen banner    :   "+errorCode);
				bannersReady = false;				
			}
			
			@Override
			public void onDismissScreen(Ad ad) {
				
			}
		});
		
		// Loading starts here but the banner is returned before any result, so showBanners stays
		// false until onReceiveAd runs.
		adView.loadAd(request);		
				
		return new DoubleClickBannerJacket(activity,adView, new AdSize(size.width,size.height));
	}
	
	public ViewSchema getSchema(int pos){
		 // Passes the same article as both schema arguments, unlike getView, which may substitute
		 // the related article.
		 return new OneArticleSchema((SchemaActivity) activity,getArticle(pos),getArticle(pos),pos,getCount());
	}
	
	public void addSchema(ViewSchema schema){
		viewSchemas.add(schema);		
	}
	
	/**
	 * Both are kept by reference; getView compares the parent by identity, not by id.
	 */
	public void setRelatedArticle(ArticleDataObject related, ArticleDataObject parent){
		this.related = related;
		this.relatedParent = parent;
	}
	
	public void addArticle(ArticleDataObject article){
		articles.add(article);
	}
	
	public ArticleDataObject getArticle(int index){
		return articles.get(index);
	}
	
	@Override
	public View getView(int position) {
		ArticleDataObject article = getArticle(position);
		// If the article here is the same instance as relatedParent, the schema gets related first
		// and the parent second; otherwise the article twice. Example: related R with parent P at
		// position 2 builds page 2 from R, P.
		OneArticleSchema schema = new OneArticleSchema((SchemaActivity) activity,article == relatedParent ? related : article,article,position,getCount());
		// The schema is stored as the view's tag so code holding only the view can reach it.
		schema.getContentView().setTag(schema);
		Log.d("ArticlesAdapter", "getSchema "+position);	
		return schema.getContentView();
	}
	
	@Override
	public int getCount() {
		return articles.size();
	}
	
	@Override
	public View getLeftBannerView() {
		return leftBanner;
	}
	
	@Override
	public View getRightBannerView() {
		return rightBanner;
	}
	
	@Override
	public boolean showBanners() {		
		return showBanners && bannersReady;
	}
	
	public void setShowBanners(boolean showBanners) {
		this.showBanners = showBanners;
	}
	
	@Override
	public void destroyView(View view) {		
		if(view instanceof ViewGroup){			
			disintegrateView((ViewGroup) view);					
		}	
	}
	
	/**
	 * Depth-first: child groups are processed before the group itself, so inner adapters are
	 * released before outer ones.
	 */
	public void disintegrateView(ViewGroup gv){
		View v ;
		
		int c = gv.getChildCount();		
		
		for(int i=0;i<c;i++){
			v = gv.getChildAt(i);
			if(v instanceof ViewGroup){
				disintegrateView((ViewGroup)v);
			}
		}
		if(gv instanceof AdapterView){
			AdapterView<?> av = (AdapterView<?>) gv;
			
			Adapter a = av.getAdapter();
			
			// Recycled and its cache cleared before being detached below.
			if(a instanceof ArticlePageAdapter){	
				Log.i("ArticlesAdapter", "Recicling adapter.............................................");
				((ArticlePageAdapter) a).recycle();
				((ArticlePageAdapter) a).clearCache();
			}						
			av.setAdapter(null);		
		}					
	}
}
