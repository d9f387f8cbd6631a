/*
 * Holds one video item filled from an RSS item, draws it as a list row and opens it in a video
 * player when clicked. getView goes through getPreview to updateViewPreview, which reuses a view
 * holder cached in the row's tag and fills the title, date, thumbnail, paid badge and read marker.
 * The thumbnail is loaded lazily once and cached in a transient field. A paid item without a valid
 * subscription shows a badge and opens a purchase dialog instead of playing. The item is marked
 * read only after a player was launched.
 */
package com.telronor.application.datasatellite.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.application.NewsApplication;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.loaders.ImageLoader;
import com.telronor.framework.parser.interfaces.RssItem;

/** 
 * A single video item of a video gallery feed, shown as a list row
 * and played in an external video player when clicked.
 */
public class VideoDataObject extends ImageDataObject implements Displayable, Clickable {
	
	/**
	 * Adds the video id, which the constructor copies into id.
	 */
	public static class Key extends ImageDataObject.Key {
		String video_id;
	}
	
	private static final String TAG = "VideoDataObject";
	String id;

	String videoFileLink;
	
	String webUrl;
	
	long longTimeStamp;

	String timeStamp;

	String description;
	/**
	 * Starts true and can only be lowered, because setPaid ANDs with the current value.
	 */
	private Boolean isPaid = true;
	private Boolean isRead = false;
	/**
	 * Cached thumbnail filled by getThumbnail and left out of serialization.
	 */
	private transient BitmapDrawable thumb = null;
	
	public VideoDataObject(MMAFApplication app, VideoDataObject.Key key) {
		super(app, key);
		id = key.video_id;
	}
	
	/**
	 * Overwrites every content field from the RSS item; the inherited url holds the image URL used
	 * for the thumbnail.
	 */
	public void setData(RssItem rssItem) {
		id = rssItem.getId();
		// the item id is used as the link to the video file
		videoFileLink = rssItem.getId();
		webUrl = rssItem.getLink();
		longTimeStamp = rssItem.getLongTimeStamp();
        timeStamp = rssItem.getTimeStamp();
        title = rssItem.getTitle();
        description = rssItem.getDescription();
        url = rssItem.getImageUrl();
	}
	
	/**
	 * @return the isRead
	 */
	public Boolean getIsRead() {
		return isRead;
	}

	/**
	 * @param isRead
	 *            the isRead to set
	 */
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return url;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.url = imageUrl;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}

	public String getVideoFileLink() {
		return videoFileLink;
	}


	public void setVideoFileLink(String videoFileLink) {
		this.videoFileLink = videoFileLink;
	}
	
	public String getWebUrl() {
		return webUrl;
	}


	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	
	public long getLongTimeStamp() {
		return longTimeStamp;
	}


	public void setLongTimeStamp(long longTimeStamp) {
		this.longTimeStamp = longTimeStamp;
	}


	public String getTimeStamp() {
		return timeStamp;
	}


	public void setTimeStamp(String dateString) {
		this.timeStamp = dateString;
	}


	@Override
	public String getDescription() {
		return description;
	}


	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * The gallery feed uses this check to reset a ready item whose id or description is still
	 * missing.
	 */
	public boolean isFullyInitialized() {
		return id != null && description != null;
	}

	/**
	 * @return the isPaid
	 */
	public Boolean isPaid() {
		return isPaid;
	}

	/**
	 * @param isPaid
	 *            the isPaid to set
	 */
	public void setPaid(Boolean isPaid) {
		// A logical AND, so true then false gives false, and a later true keeps it false. A null
		// argument throws NullPointerException on unboxing.
		this.isPaid = this.isPaid && isPaid;
	}

	@Override
	public void onClick(SchemaActivity schemaActivity, BaseAdapter adapter,
			int position) {
		// Uses the same paid and subscription test as the badge in updateViewPreview; this path
		// leaves isRead unchanged.
		if (isPaid && !SubscriptionController.getSubscriptionValid()) {
			Bundle bundle = new Bundle();
			((NewsApplication) application).showPurchaseDialog(bundle);

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The video file link is parsed as a URI with a generic video type. Android throws
			// ActivityNotFoundException if no installed app handles it.
			intent.setDataAndType(Uri.parse(videoFileLink), "video/*");
			schemaActivity.startActivity(intent);
			
			// Set only after startActivity returns, so the read marker appears when the row is
			// next drawn.
			isRead = true;
		}
	}
	
	@Override
	public View getView(Context context, Object sender, View convertView,
			int flags) {
		// The context, sender and flags are not used.
		return getPreview(convertView);
	}
	
	private View getPreview(View convertView) {
		LinearLayout lay;
		// A recycled view is reused only if it is a LinearLayout tagged with a VideoViewHolder;
		// otherwise a new row is inflated.
		if (convertView == null || !(convertView instanceof LinearLayout)
				|| !(convertView.getTag() instanceof VideoViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) application
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lay = (LinearLayout) inflater.inflate(R.layout.listitem_news, null);
			updateViewPreview(lay);
		} else {
			lay = (LinearLayout) convertView;
			updateViewPreview(lay);
		}

		return lay;
	}
	
	private void updateViewPreview(LinearLayout lay) {
		VideoViewHolder holder = null;

		// A freshly inflated row has no tag yet, so the holder is built below.
		if (lay.getTag() == null) {
			holder = null;

		} else {
			holder = (VideoViewHolder) lay.getTag();
		}

		ImageView ivImage;
		TextView tvDate;
		TextView tvTitle;
		ImageView isRead;
		TextView ivPaid;

		if (holder == null) {

			ivImage = (ImageView) lay.findViewById(R.id.image);
			tvDate = (TextView) lay.findViewById(R.id.date);
			tvTitle = (TextView) lay.findViewById(R.id.title);
			isRead = (ImageView) lay.findViewById(R.id.isRead);
			ivPaid = (TextView) lay.findViewById(R.id.ivPaid);

			holder = new VideoViewHolder(ivImage, ivPaid, tvTitle,
					tvDate, isRead);

			// Caching the holder in the tag spares later redraws of this row the findViewById
			// lookups.
			lay.setTag(holder);
		} else {
			ivImage = holder.getIvImage();
			tvDate = holder.getTvDate();
			tvTitle = holder.getTvTitle();
			isRead = holder.getIsRead();
			ivPaid = holder.getIvPaid();
		}

		// Paid items hide the badge once a valid subscription exists.
		if (isPaid() && !SubscriptionController.getSubscriptionValid()) {
			ivPaid.setVisibility(View.VISIBLE);
		} else {
			ivPaid.setVisibility(View.GONE);
		}

		if (getTitle() != null) {
			tvTitle.setText(getTitle());
		} else {
			Log.i("Application.Async-ArticleListItem", "Title == null");

			tvTitle.setText("");
		}

		if (getTimeStamp() != null) {
			tvDate.setText(getTimeStamp());
		} else {
			Log.i("Application.AsyncArticleListItem", "date == null");

			tvDate.setText("");
		}

		// The first call may load the thumbnail through the image loader; the image is hidden when
		// there is no URL or no thumbnail.
		if (getImageUrl() != null && getThumbnail() != null) {
			ivImage.setVisibility(View.VISIBLE);
			ivImage.setImageDrawable(getThumbnail());
		} else {
			ivImage.setVisibility(View.GONE);
		}

		if (getIsRead()) {

			isRead.setImageDrawable(application.getResources().getDrawable(
					R.drawable.visited_article_grey));
			isRead.setVisibility(View.VISIBLE);
		} else {

			// INVISIBLE keeps the marker's space, so read and unread rows keep the same layout.
			isRead.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A non-static inner class, so each holder also refers to the VideoDataObject that created it.
	 */
	class VideoViewHolder extends ViewHolder {

		private ImageView ivImage;
		private TextView tvTitle;
		private TextView tvDate;
		private ImageView isRead;
		private TextView ivPaid;

		/**
		 * The paid view comes second in the parameter list, before the title, which differs from
		 * the field order.
		 */
		public VideoViewHolder(ImageView iv_image, TextView iv_paid,
				TextView tv_title, TextView tv_date, ImageView isRead) {
			this.ivImage = iv_image;
			this.tvTitle = tv_title;
			this.tvDate = tv_date;
			this.isRead = isRead;
			this.ivPaid = iv_paid;
		}

		/**
		 * @return the ivPaid
		 */
		public TextView getIvPaid() {
			return ivPaid;
		}

		/**
		 * @param ivPaid
		 *            the ivPaid to set
		 */
		public void setIvPaid(TextView iv_paid) {
			this.ivPaid = iv_paid;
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

		public ImageView getIsRead() {
			return isRead;
		}

		public void setIsRead(ImageView isRead) {
			this.isRead = isRead;
		}
	}
	
	/**
	 * Loads a 100 by 100 thumbnail only when none is cached and an image URL exists. A null result
	 * from the loader is not cached, so the next call tries again.
	 */
	private BitmapDrawable getThumbnail() {
		if (thumb == null && getImageUrl() != null) {
			NewsDataSatellite dataSatellite = (NewsDataSatellite) application
					.getDataSatellite();
			ImageLoader loader = dataSatellite.getImageLoader(getImageUrl());
			thumb = loader.getThumbnail(100, 100);
		}
		return thumb;
	}
	
	@Override
	public String toString() {
		String result = "VideoDataObject";
		result += " : " + "title = " + title + "; ";
		result += " : " + "state = " + getState() + "; ";
		return result;
	}
}
