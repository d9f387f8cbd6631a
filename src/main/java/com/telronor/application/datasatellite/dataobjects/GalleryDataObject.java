/*
 * Represents one image gallery, identified by an id, that downloads its own content and shows
 * itself as a list row. onLoad puts the id into a resource URL template and keeps the downloaded
 * stream. onProcess then parses that stream into ImageDataObjects found through the data
 * satellite, so onLoad has to run first. Title, timestamp and image URL for the row come from an
 * RssItem supplied through setGallery, and are null until it is set. A click opens the image
 * gallery activity with only the id.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.loaders.ImageLoader;
import com.telronor.framework.parser.interfaces.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GalleryDataObject extends BaseDataObject implements Displayable, Clickable {

	/**
	 * Two keys are equal only when their ids are equal, with two null ids counting as equal; the
	 * getClass check means a key of any other class never matches.
	 */
	public static class Key extends DataObject.Key {
		public String id;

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
			// The hash is 31 plus the id's hash, so a null id hashes to 31; it depends only on id,
			// matching equals.
			int result = prime;
			result += (id == null) ? 0 : id.hashCode();
			return result;
		}

	}

	public GalleryDataObject(MMAFApplication application, GalleryDataObject.Key key) {
		super(application);
		// Only the id is copied; the gallery item and preview image are attached later by their
		// setters.
		this.id = key.id;
	}

	private ImageDataObject previewImage;
	private RssItem gallery = null;
	/**
	 * Transient: the cached thumbnail and the stream from onLoad are left out of Java
	 * serialization; the stream is only needed between onLoad and onProcess.
	 */
	private transient BitmapDrawable thumb = null;
	private transient InputStream inputStream = null;
	private ArrayList<ImageDataObject> images = null;
	private String id;

	/**
	 * Creates the list on first use, so callers get an empty list rather than null.
	 */
	public List<ImageDataObject> getImages() {
		if (images == null) {
			images = new ArrayList<ImageDataObject>();
		}
		return images;
	}

	public void setGallery(RssItem gallery) {
		this.gallery = gallery;
	}

	public String getTitle() {
		return gallery != null ? gallery.getTitle() : null;
	}

	public String getTimeStamp() {
		return gallery != null ? gallery.getTimeStamp() : null;
	}

	public String getImageUrl() {
		return gallery != null ? gallery.getImageUrl() : null;
	}

	public String getId() {
		return id;
	}

	public boolean isFullyInitialized() {
		return true;
	}

	@Override
	public Object onInit() {
		return null;
	}

	@Override
	public void onLoad() {
		NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
		// String.replace substitutes every "%@" in the template, so a template "a%@b" with id "7"
		// gives "a7b".
		String galleryUrl = ds.getResource("pl__ServerSide_galleryContent").replace("%@", id);
		inputStream = application.getDataSatellite().getDataLoader().downloadFeed(galleryUrl);
	}

	@Override
	public void onProcess() {
		NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
		// With no stream from onLoad, nothing is parsed and the current image list is kept.
		if (inputStream != null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Refuse external entities where the parser supports it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not know these features
			}
			DocumentBuilder db;
			try {
				db = dbf.newDocumentBuilder();
				// If parsing throws, the clear below is never reached, so the images from an
				// earlier load stay in place.
				Document doc = db.parse(inputStream);

				// Merges adjacent text nodes into one before the elements are read.
				doc.getDocumentElement().normalize();

				// This matches "image" elements at any depth, in document order. They replace the
				// images of an earlier load.
				NodeList images = doc.getElementsByTagName("image");
				getImages().clear();
				for (int i = 0; i < images.getLength(); i++) {
					Element element = (Element) images.item(i);
					ImageDataObject.Key key = new ImageDataObject.Key();
					key.url = element.getAttribute("src");
					ImageDataObject obj = (ImageDataObject) ds.locateObject(key);
					obj.setDescription(element.getAttribute("caption"));
					// Only images that are ready or not yet initialized are reset and prepared
					// again; images in any other state are added as they are, without a call to
					// prepare.
					if (obj.getState() == STATE_READY || obj.getState() == STATE_NOT_INITIALIZED) {
						obj.setState(STATE_NOT_INITIALIZED);
						obj.prepare();
					}
					getImages().add(obj);
				}

			} catch (ParserConfigurationException e) {
				// Each failure only prints a stack trace and onProcess returns normally.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onLoaded() {

	}

	@Override
	public void onReady() {

	}

	/**
	 * The thumbnail is fetched at 100x100 on first use and cached in thumb. If the loader returns
	 * null, the fetch is tried again on the next call.
	 */
	private BitmapDrawable getThumbnail() {
		if (thumb == null && getImageUrl() != null) {
			NewsDataSatellite dataSatellite = (NewsDataSatellite) application.getDataSatellite();
			ImageLoader loader = dataSatellite.getImageLoader(getImageUrl());
			thumb = loader.getThumbnail(100, 100);
		}
		return thumb;
	}

	/**
	 * Holds the three child views of a row and is stored as the row's tag, so a reused row is
	 * bound again without another findViewById.
	 */
	class ArticleViewHolder extends ViewHolder {
		private ImageView ivImage;
		private TextView tvTitle;
		private TextView tvDate;

		public ArticleViewHolder(ImageView ivImage, TextView tvTitle, TextView tvDate) {
			super();
			this.ivImage = ivImage;
			this.tvTitle = tvTitle;
			this.tvDate = tvDate;
		}

		public ImageView getIvImage() {
			return ivImage;
		}

		public void setIvImage(ImageView ivImage) {
			this.ivImage = ivImage;
		}

		public TextView getTvTitle() {
			return tvTitle;
		}

		public void setTvTitle(TextView tvTitle) {
			this.tvTitle = tvTitle;
		}

		public TextView getTvDate() {
			return tvDate;
		}

		public void setTvDate(TextView tvDate) {
			this.tvDate = tvDate;
		}

	}

	private void updateViewPreview(LinearLayout lay) {
		ImageView imageView;
		TextView date;
		TextView title;
		ArticleViewHolder viewHolder;

		if (lay.getTag() == null) {
			viewHolder = null;
		} else {
			viewHolder = (ArticleViewHolder) lay.getTag();
		}
		// A row without a holder has its children looked up once, and the new holder is stored on
		// its tag.
		if (viewHolder == null) {
			imageView = (ImageView) lay.findViewById(R.id.image);
			date = (TextView) lay.findViewById(R.id.date);
			title = (TextView) lay.findViewById(R.id.title);
			viewHolder = new ArticleViewHolder(imageView, title, date);
			lay.setTag(viewHolder);
		} else {
			imageView = viewHolder.getIvImage();
			date = viewHolder.getTvDate();
			title = viewHolder.getTvTitle();
		}

		// A null title or timestamp becomes empty text, so a reused row does not keep showing the
		// previous item's text.
		if (getTitle() != null) {
			title.setText(getTitle());
		} else {
			Log.i("Application.Async-ArticleListItem", "Title == null");
			title.setText("");
		}
		if (getTimeStamp() != null) {
			date.setText(getTimeStamp());
		} else {
			Log.i("Application.AsyncArticleListItem", "date == null");
			date.setText("");
		}
		// The image view is hidden with GONE when there is no URL or the thumbnail is not
		// available.
		if (getImageUrl() != null && getThumbnail() != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(getThumbnail());
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private View getPreview(View convertView) {
		LinearLayout lay;

		// A convertView is reused only if it is a LinearLayout whose tag is an ArticleViewHolder.
		// Otherwise a new listitem_news row is inflated with no parent, so updateViewPreview
		// cannot cast a foreign tag.
		if (convertView == null || (!(convertView instanceof LinearLayout)) || (!(convertView.getTag() instanceof ArticleViewHolder))) {
			LayoutInflater layoutInflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lay = (LinearLayout) layoutInflater.inflate(R.layout.listitem_news, null);
			updateViewPreview(lay);
		} else {
			lay = (LinearLayout) convertView;
			updateViewPreview(lay);
		}

		return lay;
	}

	@Override
	public View getView(Context context, Object owner, View convertView, int flags) {
		return getPreview(convertView);
	}

	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter, int position) {
		Bundle extras = new Bundle();
		// The activity receives only the gallery id, under the "GalleryID" key.
		extras.putString("GalleryID", id);
		ActivityUtils.startImageGalleryActivity(application, extras);
	}

	public void setPreviewImage(ImageDataObject previewImage) {
		this.previewImage = previewImage;
	}

	public ImageDataObject getPreviewImage() {
		return previewImage;
	}

}
