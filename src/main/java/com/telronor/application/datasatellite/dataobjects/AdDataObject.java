/*
 * Represents one banner ad: it holds an image URL, a click URL and a number, and turns them into a
 * list row and a browser launch. getView asks getAdImage for the picture. On first use getAdImage
 * fetches a full-size thumbnail through the data satellite's image loader and caches it; with no
 * picture the row is hidden. onClick opens the click URL in an external viewer. The load and
 * process hooks do nothing here, so an ad only gets URLs when they are set directly or a subclass
 * fills them in.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.gui.BannerImage;
import com.telronor.framework.loaders.ImageLoader;
import com.telronor.framework.utils.DisplayUtils;

import java.io.InputStream;
import java.io.Serializable;

public class AdDataObject extends BaseDataObject implements Displayable, Clickable
{
	protected static final String TAG = "AdItem";
	
	private String clickUrl;
	private String imageUrl;
	private int number = 0;
	/**
	 * Not serialized; subclasses fill it in onLoad and read it in onProcess, so those hooks must
	 * run in that order.
	 */
	protected transient InputStream inputStream = null;
	/**
	 * Cached picture; it is transient, so after deserialization it is null and getAdImage loads it
	 * again.
	 */
	private transient BitmapDrawable adImage = null;
	protected String adId;

	public AdDataObject(MMAFApplication application, Key key) {
		super(application);
		this.adId = key.id;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}



	public String getClickUrl() {
		return clickUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public String getImageUrl() {
		return imageUrl;
	}
	
	
	public void setNumber(int number)
	{
		this.number = number;
	}
	
	
	public int getNumber()
	{
		return number;
	}

	/**
	 * Uses the two URLs and the number but not adId, matching equals, so ads with different ids
	 * but identical content count as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 45;
		int result = 1;
		result = prime * result + ((clickUrl == null) ? 0 : clickUrl.hashCode());
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + number;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AdDataObject other = (AdDataObject) obj;
		if (clickUrl == null) {
			if (other.clickUrl != null)
				return false;
		} else if (!clickUrl.equals(other.clickUrl))
			return false;
		if (imageUrl == null) {
			if (other.imageUrl != null)
				return false;
		} else if (!imageUrl.equals(other.imageUrl))
			return false;
		if (number != other.number)
			return false;
		return true;
	}
	

	@Override
	public Object onInit()
	{
		Log.i("AdDataObject", "onInit isnt implementing");
		return null;
	}

	@Override
	public void onLoad() {}

	@Override
	public void onProcess() {}

	@Override
	public void onLoaded()
	{}

	@Override
	public void onReady()
	{}
	
	/**
	 * Loads only once: a non-null cached drawable is returned as is, and a null image URL yields
	 * null. If the loader returns null, the next call tries again.
	 */
	private BitmapDrawable getAdImage()
	{
		

		if (adImage == null && getImageUrl() != null)
		{
			NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
			
			ImageLoader imageLoader = dataSatellite.getImageLoader(getImageUrl());
			adImage = imageLoader.getThumbnail(DisplayUtils.FULL_SIZE, DisplayUtils.FULL_SIZE);
			return adImage;
			
		}
		else
		{
			return adImage;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(Context context, Object object, View convertView, int flags)
	{		
		// Inflates a fresh row on every call and ignores convertView, so rows are never recycled;
		// a missing image collapses the row with GONE rather than leaving an empty gap.
		LinearLayout lay = (LinearLayout) ((LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_ads, null);
		BannerImage imageView = (BannerImage) lay.findViewById(R.id.image);
		if (getAdImage() != null)
		{
			lay.setVisibility(View.VISIBLE);
			
			imageView.setImageDrawable(getAdImage());
		}
		else
		{
			lay.setVisibility(View.GONE);
		}
		
		return lay;
	}
	
	
	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter, int position) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		// Needed because the activity is started from the application context, not from an
		// activity.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(browserIntent);
	}
	
	/**
	 * Equality and hash use only id, so two keys with the same id are interchangeable as map keys.
	 */
	public static class Key extends DataObject.Key implements Serializable
	{
		public String id;
		
		public Key(String id)
		{
			this.id = id;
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
