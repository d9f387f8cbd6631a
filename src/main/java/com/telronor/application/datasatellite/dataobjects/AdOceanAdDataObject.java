/*
 * Fetches one ad description as text from a configured URL template, pulls the image, link and
 * count URLs out of it by plain string search, and downloads the ad image. onLoad fills the
 * inherited inputStream. onProcess converts that stream to a string, parses it, stores the URLs
 * only when all three are found, then runs the image loader. callCountUrl fires an asynchronous
 * GET at the stored count URL.
 */
package com.telronor.application.datasatellite.dataobjects;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.dbhelper.DataUtils;
import com.telronor.framework.loaders.ImageLoader;
import com.telronor.framework.utils.AppUtils;

import java.io.IOException;
import java.io.Serializable;

public class AdOceanAdDataObject extends AdDataObject
{
	/**
	 * Holds the same value as the inherited adId, which this private field hides inside this
	 * class.
	 */
	private String adId;
	private String countUrl;
	
	public AdOceanAdDataObject(MMAFApplication application, Key key) {
		super(application, key);
		this.adId = key.id;
	}

	/**
	 * Tries each start position from 0 upward and returns the first where the substring equals
	 * search, or -1; if search is not shorter than text, the loop never runs.
	 */
	private int findStringPos(String text, String search)
	{
		int pos = -1;
		
		for (int textPos = 0; textPos < text.length() - search.length(); textPos++)
		{
			String checkedStr = text.substring(textPos, textPos + search.length());
			if (checkedStr.equals(search))
			{
				pos = textPos;
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * Returns the text between search and the next double quote, or null if either is missing. For
	 * example, in <image url="a.png"/> with search image url=" the result is a.png.
	 */
	private String getValueFromText(String text, String search)
	{
		int searchPos = findStringPos(text, search);
		// When search is absent, searchPos is -1; the scan still runs, but the check below
		// discards its result.
		int startPos = searchPos + search.length();
		
		int endPos = -1;
		
		for (int textPos = startPos; textPos < text.length(); textPos++)
		{
			if (text.charAt(textPos) == '\"')
			{
				endPos = textPos;
				break;
			}
			
		}
		
		String value = null;
		if (searchPos > -1 && endPos > -1)
		{
			value = text.substring(startPos, endPos);
		}
		return value;
		
	}
	
	/**
	 * Never returns null: a null input gives an empty tuple, and each slot is null when its
	 * attribute is missing.
	 */
	public DataUtils.Tuple<String, String, String> parseAdOceanFromXMLtoSettings(String imputStreamStr)
	{
		DataUtils.Tuple<String, String, String> adsMap = new DataUtils.Tuple<String, String, String>();
		if (imputStreamStr != null)
		{
			
			String imageUrl = getValueFromText(imputStreamStr, "image url=\"");
			String clickUrl = getValueFromText(imputStreamStr, "link url=\"");
			String countClick = getValueFromText(imputStreamStr, "count url=\"");
			
			adsMap.setFirst(imageUrl);
			adsMap.setSecond(clickUrl);
			adsMap.setThird(countClick);
		}
		return adsMap;
	}
	
	@Override
	public void onLoad() {
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		
		String adUrl = dataSatellite.getResource("pl__Ads_Services_AdOcean_adServerUrl");
		
		adUrl = adUrl.replaceFirst("%@", adId);
		
		inputStream = dataSatellite.getDataLoader().downloadFeed(adUrl);
	}
	
	@Override
	public void onProcess() {
		String streamStr = null;
		try {
			// On IOException streamStr stays null, so parsing yields an empty tuple and no URL is
			// updated.
			streamStr = AppUtils.convertStreamToString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		DataUtils.Tuple<String, String, String> adsMap = parseAdOceanFromXMLtoSettings(streamStr);
		
		// All three are required; if any is missing, none is set and any earlier URLs remain.
		if (adsMap != null && adsMap.getFirst() != null && adsMap.getSecond() != null && adsMap.getThird() != null)
		{
			setImageUrl(adsMap.getFirst());
			setClickUrl(adsMap.getSecond());
			setCountUrl(adsMap.getThird());
		}
		
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		
		ImageLoader imageLoader = dataSatellite.getImageLoader(getImageUrl());
		// Runs download and then save, in that order, so the fetched image is what gets stored.
		imageLoader.download();
		imageLoader.save();
	}
	
	/**
	 * Adds a name, but equality and hash still use only id.
	 */
	public static class Key extends com.telronor.application.datasatellite.dataobjects.AdDataObject.Key implements Serializable
	{
		String id;
		String name;
		 
		public Key(String id, String name)
		{
			super(id);
			this.id = id;
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}
	}

	public String getCountUrl() {
		return countUrl;
	}

	public void setCountUrl(String countUrl) {
		this.countUrl = countUrl;
	}

   public void callCountUrl()
    {
    	// Skips null or empty URLs; the request runs asynchronously, so this returns without
    	// waiting for it.
    	if(countUrl!=null && !countUrl.equals(""))
    		application.getDataLoader().asyncGetRequest(countUrl, 10000, 10000);
    }
}
