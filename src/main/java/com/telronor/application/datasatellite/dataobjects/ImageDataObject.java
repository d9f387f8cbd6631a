/*
 * Image data object whose only state besides its caption fields is the URL. Every step goes
 * through the NewsDataSatellite's image loader for that URL: onLoad downloads and onProcess saves.
 * getLocalPath therefore points at a stored file only after processing has run.
 */
package com.telronor.application.datasatellite.dataobjects;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.loaders.ImageLoader;

/**
 * An image at a URL: loading downloads it and processing saves it to the picture cache, where
 * getLocalPath finds it.
 */
public class ImageDataObject extends BaseDataObject {

	/**
	 * Equal by exact class and url; a video key also compares its video id, since videos are
	 * located by video id and image URL.
	 */
	public static class Key extends DataObject.Key {

		public String url;

		@Override
		public boolean equals(Object obj) {
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			Key other = (Key) obj;
			// The exact-class check has passed, so other is also a VideoDataObject.Key. Two videos
			// with the same image but different video ids are therefore different keys.
			if (this instanceof VideoDataObject.Key
					&& !same(((VideoDataObject.Key) this).video_id, ((VideoDataObject.Key) other).video_id)) {
				return false;
			}
			return same(url, other.url);
		}

		@Override
		public int hashCode() {
			// Uses the url alone, so video keys that differ only in video id share a hash, and
			// equals then tells them apart.
			return url == null ? 0 : url.hashCode();
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	protected String url;

	protected String title;

	private String description;

	public ImageDataObject(MMAFApplication application, Key key) {
		super(application);
		// Only the url is copied out of the key; the key itself is not kept.
		url = key.url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The gallery content gives its images a caption only, so date and author are null.
	 */
	public String getDate() {
		return null;
	}

	public String getAuthor() {
		return null;
	}

	public String getLocalPath() {
		return getImageLoader().getLocalPath();
	}

	/**
	 * Asked of the satellite on every call instead of being stored.
	 */
	private ImageLoader getImageLoader() {
		return ((NewsDataSatellite) application.getDataSatellite()).getImageLoader(url);
	}

	@Override
	public Object onInit() {
		// Returns no content object; the image lives only in the picture cache.
		return null;
	}

	@Override
	public void onLoad() {
		getImageLoader().download();
	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void onProcess() {
		getImageLoader().save();
	}

	@Override
	public void onReady() {
	}
}
