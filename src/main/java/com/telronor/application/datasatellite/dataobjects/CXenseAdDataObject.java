/*
 * Fetches an ad as XML from a URL template filled with the ad id, sending User-Agent and Referer
 * headers taken from resources. It then builds the image URL and click URL from the reply and
 * downloads the image. onLoad fills the inherited inputStream. onProcess parses that stream,
 * stores both URLs only when both were found, and runs the image loader.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.util.Log;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.dbhelper.DataUtils;
import com.telronor.framework.loaders.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CXenseAdDataObject extends AdDataObject 
{
	/**
	 * Holds the same value as the inherited adId, which this private field hides.
	 */
	private String adId;
	
	public CXenseAdDataObject(MMAFApplication application, Key key) {
		super(application, key);
		this.adId = key.id;
	}
	
	/**
	 * Returns null when contentBaseURL or contentServerId is missing or any needed element has no
	 * text child, but returns an empty tuple after a parse or read error.
	 */
	public DataUtils.Tuple<String, String, String> parseCXesnseFromXMLtoSettings(InputStream imputStream)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// keep the parser from resolving external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support these features
		}

        DocumentBuilder db;
        DataUtils.Tuple<String, String, String> adsMap = new DataUtils.Tuple<String, String, String>();
		try
		{
			db = dbf.newDocumentBuilder();
	        Document doc = db.parse(imputStream);
	        // Merges adjacent text nodes so getFirstChild returns each element's whole text.
	        doc.getDocumentElement().normalize();
	        final Node contentBaseUrlNode = doc.getElementsByTagName("contentBaseURL").item(0);
	        final Node contentServerIdNode = doc.getElementsByTagName("contentServerId").item(0);
	 	        
	        if(contentBaseUrlNode != null && contentServerIdNode != null)
	        {
	        	String contentBaseUrl =contentBaseUrlNode.getFirstChild().getNodeValue();
	        	String contentServerId = contentServerIdNode.getFirstChild().getNodeValue();
	        	// The image URL is the two texts joined without a separator: base a/ and id 42
	        	// give a/42.
	        	String imageUrl = contentBaseUrl + contentServerId;
	        	
		        // A missing or empty clickUrl element makes the next line throw
		        // NullPointerException, which is caught below as an invalid banner.
		        final Node linkNode = doc.getElementsByTagName("clickUrl").item(0);
			    String linkUrl = linkNode.getFirstChild().getNodeValue();
			    adsMap.setFirst(imageUrl);
		        adsMap.setSecond(linkUrl);
			}
	        else
	        {
	        	adsMap = null;
	        }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.i("Application", "Invalid banner record!!!");
			adsMap = null;
		}
		
		return adsMap;
		
	}
	
	@Override
	public void onLoad() 
	{
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		String userAgent = dataSatellite.getResource("pl__Ads_Services_CXense_User-Agent");
		String referer = dataSatellite.getResource("pl__Ads_Services_CXense_Referer");
		
		Map<String,String> getMapHeaders = new HashMap<String,String>();
		getMapHeaders.put("User-Agent", userAgent);
		getMapHeaders.put("Referer",referer);
		
		String adUrl = dataSatellite.getResource("pl__Ads_Services_CXense_adServerUrl");
		// Only the first %@ is replaced.
		adUrl = adUrl.replaceFirst("%@", adId);
	
		inputStream = dataSatellite.getDataLoader().downloadFromUrlWithHeaders(adUrl, getMapHeaders);
	}

	@Override
	public void onProcess() 
	{	
		DataUtils.Tuple<String, String, String> adsMap = parseCXesnseFromXMLtoSettings(inputStream);
		// Both URLs are required; otherwise earlier values stay, and the image loader below still
		// runs with the current image URL.
		if (adsMap != null && adsMap.getFirst() != null && adsMap.getSecond() != null)
		{
			setImageUrl(adsMap.getFirst());
			setClickUrl(adsMap.getSecond());
		}
		
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		
		ImageLoader imageLoader = dataSatellite.getImageLoader(getImageUrl());
		imageLoader.download();
		imageLoader.save();
	}
	
	/**
	 * name is stored but ignored by equality and hash, which use only id.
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
}
