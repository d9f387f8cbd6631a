/*
 * Wraps a Google AdView banner as a displayable list entry. It has no load or process work of its
 * own, and all of its work happens in getView. While offline it returns an empty placeholder.
 * Otherwise it reuses a focused convertView tagged with this object, or takes an AdView from a
 * pool keyed by owner, or creates one, requests an ad and adds it to the pool. freeView releases
 * the owner's entries in that same pool.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.ObjectsPool;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.CachableDisplayable;

import java.io.Serializable;

public class GoogleDBCAdDataObject extends AdDataObject implements CachableDisplayable {
	/**
	 * Equality and hash use only id, so two keys with the same id and different names are equal.
	 */
	public static class Key extends AdDataObject.Key implements Serializable {
		String id;
		String name;

		public Key(String id, String name) {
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
			// The hash is 31 plus the id's hash, matching equals.
			int result = prime;
			result += (id == null) ? 0 : id.hashCode();
			return result;
		}

	}

	public GoogleDBCAdDataObject(MMAFApplication application, GoogleDBCAdDataObject.Key key) {
		super(application, key);
		// The name picks the default banner size in getView.
		name = key.name;
		adId = key.id;
	}

	/**
	 * Transient and created lazily, so the pool is left out of serialization and rebuilt on first
	 * use.
	 */
	private transient ObjectsPool<AdView> viewPool = null;
	private String name = "";
	private String adId = "";
	private String bannerId;
	private String position;
	private AdSizeRecord size;

	private ObjectsPool<AdView> getViewPool() {
		if (viewPool == null) {
			viewPool = new ObjectsPool<AdView>();
		}
		return viewPool;
	}

	public String getAdId() {
		return adId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Builds on the superclass hash and equality by folding in name, so objects are equal only
		// if the superclass agrees and the names match.
		int result = super.hashCode();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoogleDBCAdDataObject other = (GoogleDBCAdDataObject) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onProcess() {

	}

	public void freeView(Object owner) {
		ObjectsPool<AdView> pool = getViewPool();
		pool.freeObject(owner);
	}

	private void loadView(AdView adView) {
		AdRequest request = new AdRequest();
		// The ad id is sent as the request extra "lok".
		request.addExtra("lok", adId);
		adView.loadAd(request);
	}

	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		// While offline no AdView is created; a plain view with android.R.id.empty stands in.
		if (!application.isNetworkAvailable()) {
			View lay = new View(context);
			lay.setId(android.R.id.empty);
			return lay;
		}

		if (convertView != null) {
			Object obj = convertView.getTag();
			// A recycled view is returned unchanged only when its tag is this object and it has
			// window focus; otherwise a pooled or new AdView is used.
			if (obj == this) {
				if (convertView.hasWindowFocus()) {
					return convertView;
				}
			}
		}

		ObjectsPool<AdView> pool = getViewPool();

		AdView lay = pool.getFreeObject(owner);

		if (lay == null) {
			// The size is chosen once and cached. "Ad3" gives 320x100, any other name 320x50, and
			// a size set earlier with setSize is kept.
			if (size == null) {
				if (name.equals("Ad3")) {
					size = new AdSizeRecord(320, 100);
				} else {
					size = new AdSizeRecord(320, 50);
				}
			}
			NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();

			String appId = ds.getResource("pl__Ads_Services_DoubleClick_App_id");
			AdSize adSize = new AdSize(size.width, size.height);
			// The context is cast to Activity, so a non-Activity context throws ClassCastException
			// here.
			AdView adView = new AdView((Activity) context, adSize, appId);
			lay = adView;
			loadView(adView);
			// The new view is registered under owner so later calls for that owner can get it back
			// from the pool.
			pool.addObject(owner, lay);
		}
		return lay;
	}

	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter, int position) {

	}

	public MMAFApplication getMMAFApplication() {
		return application;
	}

	public void setSize(AdSizeRecord size) {
		this.size = size;
	}

	public AdSizeRecord getSize() {
		return size;
	}

}
