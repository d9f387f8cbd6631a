/*
 * Requests an ad as XML from a URL template filled with the ad id and a size id, reads the image
 * and link URLs with a DOM parser, and downloads the image. onLoad fills the inherited
 * inputStream. onProcess parses that stream, stores both URLs only if both are present, and runs
 * the image loader.
 */
package com.telronor.application.datasatellite.dataobjects;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.dbhelper.DataUtils;
import com.telronor.framework.loaders.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AddaAdDataObject extends AdDataObject {

	protected static final String TAG = "AdItem";
	/**
	 * Fills the second placeholder of the ad server URL template.
	 */
	private String adSizeId;
	
	public AddaAdDataObject(MMAFApplication application, Key key) {
		super(application, key);
		adSizeId = key.adSizeId;
	}

	
	
	/**
	 * Never returns null; on a parse or read error the tuple comes back with no slots set, and the
	 * third slot is never used. For example, <image url="a.png"/> and <link url="b.html"/> give
	 * first a.png and second b.html; only the first element of each name is read.
	 */
	private DataUtils.Tuple<String, String, String> parseAdaAdsFromXMLtoSettings(InputStream imputStream)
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
	        // Merges adjacent text nodes so each element's text is a single node.
	        doc.getDocumentElement().normalize();
	        // A missing element or url attribute leaves its slot unset.
	        final Node imageNode = doc.getElementsByTagName("image").item(0);
	        NamedNodeMap imageAttributes = imageNode != null ? imageNode.getAttributes() : null;
	        Node imageUrlNode = imageAttributes != null ? imageAttributes.getNamedItem("url") : null;
	        String imageUrl = imageUrlNode != null ? imageUrlNode.getNodeValue() : null;
	        
	        final Node linkNode = doc.getElementsByTagName("link").item(0);
	        NamedNodeMap linkAttributes = linkNode != null ? linkNode.getAttributes() : null;
	        Node linkUrlNode = linkAttributes != null ? linkAttributes.getNamedItem("url") : null;
	        String linkUrl = linkUrlNode != null ? linkUrlNode.getNodeValue() : null;
	        adsMap.setFirst(imageUrl);
	        adsMap.setSecond(linkUrl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return adsMap;
		
	}

	@Override
	public void onLoad() {
		NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
		
		
		String adUrl = dataSatellite.getResource("pl__Ads_adServerUrl");
		// Placeholders are filled in order, id first and then size id: with id 12 and size 3,
		// x%@y%@ becomes x12y3.
		adUrl = adUrl.replaceFirst("%@", adId).replaceFirst("%@", adSizeId);
		
		inputStream = dataSatellite.getDataLoader().curlGetInputStreamFromUrl(adUrl);
	}

	@Override
	public void onProcess() {
		// With no stream, the whole step is skipped, including the image download.
		if (inputStream != null)
		{
			DataUtils.Tuple<String, String, String> adsMap = parseAdaAdsFromXMLtoSettings(inputStream);
			// Both URLs are required; otherwise the earlier values stay.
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
		
	}
	
	
	/**
	 * adSizeId is left out of equality and hash, so keys with the same id but different sizes are
	 * equal.
	 */
	public static class Key extends com.telronor.application.datasatellite.dataobjects.AdDataObject.Key implements Serializable
	{
		public String id;
		public String adSizeId;
		 
		public Key(String id, String adSizeId)
		{
			super(id);
			this.id = id;
			this.adSizeId = adSizeId;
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
