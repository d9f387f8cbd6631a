/*
 * Builds the row list for one article's page from an ArticleDataObject: an optional first ad, the
 * header, category, description header and body, an optional second ad, then a related header and
 * one row per related article. The constructor reads two ads from the configuration's content
 * object and a flag from a resource string, then calls initObjectComunication. When the data
 * satellite reports the shown article ready, onObjectReady calls the inherited updateSelection and
 * tells the activity its content changed. ArticlesAdapter.disintegrateView recycles this adapter
 * and clears its cache when the page view is destroyed.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.telronor.application.activities.RelatedSnippet;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.AdDataObject;
import com.telronor.application.datasatellite.dataobjects.AdOceanAdDataObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.staticobjects.ArticleContentObject;
import com.telronor.application.datasatellite.staticobjects.ArticleDescriptionHeaderObject;
import com.telronor.application.datasatellite.staticobjects.ArticleHeaderObject;
import com.telronor.application.datasatellite.staticobjects.ArticleRelatedHeaderStaticObject;
import com.telronor.application.datasatellite.staticobjects.CategoryHeaderStaticObject;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.ArrayList;
import java.util.Map;

public class ArticlePageAdapter extends NewsArrayListAdapter{
	/**
	 * Apart from category, these row objects are created once in selectObjects and reused on later
	 * rebuilds; category is recreated on every call.
	 */
	private CategoryHeaderStaticObject category = null;
	private ArticleHeaderObject header = null;
	private ArticleDescriptionHeaderObject descriptionHeader = null;
	private ArticleContentObject content = null;
	private ArticleRelatedHeaderStaticObject relatedHeader = null;
	/**
	 * Fetched once in the constructor; either may be null when the configuration has no such ad,
	 * and selectObjects then leaves that row out.
	 */
	private AdDataObject firstAd = null;
	private AdDataObject secondAd = null;
	private ArticleDataObject article;
	/**
	 * Page position and page total, passed only to the header object.
	 */
	private int articlesCount;
	private int articleIndex;
	
	private SharingUtils sharingUtils;

	boolean isSharingDisabled = false;
	
	public ArticlePageAdapter(Activity activity,ArticleDataObject article,SharingUtils sharingUtils,int articleIndex,int articlesCount) {
		super(activity);
		this.sharingUtils = sharingUtils;
		this.article = article;
		this.articleIndex = articleIndex;
		this.articlesCount = articlesCount;		
		
		NewsDataSatellite dataSatellite = (NewsDataSatellite)application.getDataSatellite();
		// Boolean.parseBoolean yields false for null or any text other than "true" (case ignored),
		// so a missing resource leaves sharing enabled.
		isSharingDisabled = Boolean.parseBoolean(dataSatellite.getResource("pl__Share And Stats_disableSharing"));		
		ConfigurationDataObject cdo = dataSatellite.getConfiguration();
		ConfigurationContentObject cco = (ConfigurationContentObject)cdo.getContentObject();
		firstAd = cco.getAddForId("Ad4");
		secondAd = cco.getAddForId("Ad5");
		
		// Called last, so the article, ads and flag are already assigned when it runs.
		initObjectComunication();
	}	
	
	@Override
	public void onObjectReady(DataObject dataObject) {		
		// Only article objects count; if the shown article has an id, only a ready object with an
		// equal id refreshes the page.
		if(dataObject instanceof ArticleDataObject && article != null){
			if(article.getId() != null){							
				if(article.getId().equals(((ArticleDataObject) dataObject).getId())){
					Log.i("ArticlePageAdapter", "onObjectReady");
					updateSelection();					
					activity.onContentChanged();					
				}
			}else{				
				// without an id any ready article refreshes the page
				Log.i("ArticlePageAdapter", "onObjectReady");
				updateSelection();					
				activity.onContentChanged();
			}
		}
	}
	@Override
	protected void selectObjects(ArrayList<Displayable> list) {
		// The list is cleared first so each call rebuilds it from scratch in a fixed order: first
		// ad, header, category, description, body, second ad, related header, related rows.
		list.clear();		
		if(article != null){		
			// Recreated each time so it always reflects the article's current category.
			category = new CategoryHeaderStaticObject(application,article.getCategory());		
			if(header == null)
				header = new ArticleHeaderObject(application,article,articleIndex,articlesCount);
			if(content == null)
				content = new ArticleContentObject(application, article);		
			if(descriptionHeader == null)
				descriptionHeader = new ArticleDescriptionHeaderObject(application, article);
			
			if(firstAd != null){
				list.add(firstAd);
			}
			list.add(header);
			list.add(category);		
			list.add(descriptionHeader);
			list.add(content);		
			if(secondAd != null){
				list.add(secondAd);
			}		
			
			// Related rows appear only when the article's id-to-title map is non-null and has at
			// least one entry.
			if(article.getRelated()!= null && !article.getRelated().isEmpty()){		
				if(relatedHeader == null)
					relatedHeader = new ArticleRelatedHeaderStaticObject(application);
				list.add(relatedHeader);
				
				Map<String, String> relatedMap = article.getRelated();
				// Row order follows the map's key iteration order, which the Map implementation
				// decides.
				for(String id :relatedMap.keySet()){
					RelatedSnippet snippet = new RelatedSnippet(id,relatedMap.get(id));
					
					ArticleDataObject.Key key = new ArticleDataObject.Key();
					key.id = snippet.getId();
					// The satellite's data object for the related id is fetched and its title
					// overwritten with the title from the related map, so the row shows that
					// title.
					ArticleDataObject articleDO = (ArticleDataObject) application.getDataSatellite().locateObject(key);
					articleDO.setTitle(snippet.getTitle());
					
					list.add(articleDO);				
				}
			}
		}
	}
	
	@Override
	protected View getDisplayableView(int position, Displayable displayable,
			View convertView) {		
		View view = null;
		// A null displayable yields a null view.
		if(displayable != null){
			int flags = 0;
			if(displayable instanceof ArticleDataObject){
				flags = 0;
			}
			view = displayable.getView(activity, this, convertView,flags);		
		}		
		return view;
	}
	
	/**
	 * Fires the count URL of each ad that is an AdOceanAdDataObject; absent ads and other ad types
	 * are ignored.
	 */
	public void callAdsCounter(){
		if(firstAd != null && firstAd instanceof AdOceanAdDataObject){
			((AdOceanAdDataObject)firstAd).callCountUrl();
		}
		
		if(secondAd != null && secondAd instanceof AdOceanAdDataObject){
			((AdOceanAdDataObject)secondAd).callCountUrl();
		}
	}
}
