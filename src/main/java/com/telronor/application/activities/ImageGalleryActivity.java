/*
 * Shows one gallery full screen. onCreate finds the gallery data object from the "GalleryID"
 * intent extra and binds its image list to a Gallery strip through ImageAdapter. Selecting a strip
 * item shows that image in the ImageSwitcher and fills the caption, title, date and author views;
 * clicking an item toggles the info panel. The data listener is registered only between onResume
 * and onPause, and refreshes the adapter when the gallery or an image becomes ready. onPause and
 * onDestroy clear the gallery's child views, recycle the bitmaps kept in bitmapList and forget the
 * tracked views.
 */
package com.telronor.application.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;
import com.telronor.application.datasatellite.dataobjects.ImageDataObject;
import com.telronor.framework.R;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends NewsBaseActivity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, AdapterView.OnItemClickListener {

	/**
	 * Set by the ImageAdapter constructor and used by getImageView to build new ImageViews.
	 */
	private Context context;
	/**
	 * Compared by identity in onObjectReady to recognise this gallery's readiness events.
	 */
	private GalleryDataObject galleryDataObject = null;
	/**
	 * Shared by the adapter and onItemSelected, which both index it with adapter positions.
	 */
	private List<ImageDataObject> images = null;
	/**
	 * Filled by decodeFile; unbindDrawables recycles every entry and then empties the list.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Every view getView hands out, scanned on each getView call to free far-away bitmaps. It is
	 * cleared on pause and destroy, so views created before that are no longer tracked.
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private ImageAdapter imageAdapter = null;
	private ImageSwitcher switcher;
	private Gallery gallery;
	private TextView description;
	private TextView title;
	private TextView author;
	private TextView date;
	/**
	 * Set true after the first focus change, so at most one no-internet dialog appears per
	 * activity instance.
	 */
	private boolean noInetDialogShown = false;

	// SingleImageView adapter
	private class ImageAdapter extends BaseAdapter {

		public ImageAdapter(Context context) {
			// Writes the outer activity's context field; the adapter keeps no context of its own.
			ImageGalleryActivity.this.context = context;
		}

		@Override
		public int getCount() {

			// The count follows the current size of images, so notifyDataSetChanged makes the
			// strip pick up added items.
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the ImageDataObject; callers index images
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A position outside 0..size-1 leaves iv null, and null is returned.
			ImageView iv = null;
			if (position >= 0 && position < images.size()) {
				ImageDataObject imageDataObject = images.get(position);
				String path = imageDataObject.getLocalPath();

				// Before binding, bitmaps held by tracked views more than two positions away are
				// recycled. For position 5, views tagged 0..2 and 8 or more are freed. Every view
				// handed out below is tracked, and each has an Integer tag and a BitmapDrawable,
				// or the unboxing or the cast would throw.
				for (ImageView imageView : imageViewList) {
					Integer pos = (Integer) imageView.getTag();
					if (Math.abs(pos - position) > 2) {
						BitmapDrawable bmpd = (BitmapDrawable) imageView.getDrawable();
						imageView.setImageBitmap(null);
						Bitmap bmp = bmpd.getBitmap();
						if (bmp != null) {
							bmp.recycle();
						}
					}
				}
				// A recycled convertView is reused when it is an ImageView; otherwise a new view
				// is created.
				iv = getImageView(convertView);
				if (!imageViewList.contains(iv)) {
					imageViewList.add(iv);
				}
				// The tag stores the position for the distance check in later getView calls.
				iv.setTag(position);
				iv.setLayoutParams(new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
				// The drawable is decoded from the local file path each time the view is bound.
				iv.setImageDrawable(new BitmapDrawable(path));
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			return iv;
		}
	}

	/**
	 * Held in a field so the same instance registered in onResume can be removed in onPause.
	 */
	private OnDataObjectReadyListener dataObjectsListener = new OnDataObjectReadyListener() {

		@Override
		public void onObjectReady(DataObject dataObject) {
			ImageGalleryActivity.this.onObjectReady(dataObject);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so that a newly created instance may show the no-internet dialog again.
		noInetDialogShown = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.single_image_view);
		// A missing extra, a gallery that cannot be located or a null image list throws here. The
		// exception is logged, the remaining view setup is skipped and the viewer closes.
		try {
			NewsApplication application = (NewsApplication) getApplication();
			String galleryID = getIntent().getExtras().getString("GalleryID");
			GalleryDataObject.Key key = new GalleryDataObject.Key();
			key.id = galleryID;
			galleryDataObject = (GalleryDataObject) application.getDataSatellite().locateObject(key);
			images = galleryDataObject.getImages();
			// An empty gallery is set back to not initialized and prepare() is called;
			// onObjectReady then refreshes the adapter when the data layer reports it ready.
			if (images.size() == 0) {
				galleryDataObject.setState(DataObject.STATE_NOT_INITIALIZED);
				galleryDataObject.prepare();
			}

			switcher = (ImageSwitcher) findViewById(R.id.image_switcher);
			// With this activity as factory, makeView supplies the views the switcher alternates
			// between.
			switcher.setFactory(this);
			switcher.setInAnimation(AnimationUtils.loadAnimation(ImageGalleryActivity.this, android.R.anim.fade_in));
			switcher.setOutAnimation(AnimationUtils.loadAnimation(ImageGalleryActivity.this, android.R.anim.fade_out));

			description = (TextView) findViewById(R.id.single_image_view_caption);
			title = (TextView) findViewById(R.id.tvTitle);
			author = (TextView) findViewById(R.id.tvAuthor);
			date = (TextView) findViewById(R.id.tvDate);

			gallery = (Gallery) findViewById(R.id.single_image_gallery);
			imageAdapter = new ImageAdapter(this);
			gallery.setAdapter(imageAdapter);
			gallery.setOnItemSelectedListener(this);
			gallery.setOnItemClickListener(this);
			// Selecting position 0 runs onItemSelected, which shows the first image and its texts.
			gallery.setSelection(0);

		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// When offline, the dialog's flag is true if the adapter has no images and false if some
		// are already there.
		if (!getMMAFApplication().isNetworkAvailable()) {
			if (!noInetDialogShown) {
				if (imageAdapter.getCount() == 0) {
					getMMAFApplication().showNoInternetDialog(this, true);
				} else
					getMMAFApplication().showNoInternetDialog(this, false);
			}
		}
		noInetDialogShown = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		NewsApplication application = (NewsApplication) getApplication();
		// Registered here and removed in onPause, so readiness events reach this activity only
		// while it is in the foreground.
		application.getDataSatellite().addDataObjectListener(dataObjectsListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		NewsApplication application = (NewsApplication) getApplication();
		application.getDataSatellite().removeDataObjectListener(dataObjectsListener);
		// unbindDrawables also sets gallery to null.
		unbindDrawables();
		imageViewList.clear();
	}

	@Override
	protected void onDestroy() {
		unbindDrawables();
		imageViewList.clear();
		super.onDestroy();
	}

	private void onObjectReady(DataObject object) {
		// Reacts to this gallery by identity, or to any ImageDataObject, whether or not it belongs
		// to this gallery.
		if (object == galleryDataObject || (object instanceof ImageDataObject)) {
			imageAdapter.notifyDataSetChanged();
			// Force a selection when nothing is shown yet
			if (switcher.getCurrentView() == null)
				gallery.setSelection(0);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes images directly, because adapter positions equal list indices.
		String sPath = images.get(position).getLocalPath();
		// The shown image is decoded from the selected item's local path.
		switcher.setImageDrawable(new BitmapDrawable(sPath));		
		
		String textDescription = images.get(position).getDescription();
		// Each text field follows the same rule: text that is null or empty hides its view with
		// GONE, so it takes no space in the layout.
		if (textDescription != null && !textDescription.equals("")) {
			description.setText(textDescription);
			description.setVisibility(View.VISIBLE);

		} else {
			description.setText("");
			description.setVisibility(View.GONE);
		}

		String textTitle = images.get(position).getTitle();
		if (textTitle != null && !textTitle.equals("")) {
			title.setText(textTitle);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setText("");
			title.setVisibility(View.GONE);
		}

		String textDate = images.get(position).getDate();
		if (textDate != null && !textDate.equals("")) {
			date.setText(textDate);
			date.setVisibility(View.VISIBLE);
		} else {
			date.setText("");
			date.setVisibility(View.GONE);
		}

		String textAuthor = images.get(position).getAuthor();
		if (textAuthor != null && !textAuthor.equals("")) {
			author.setText(textAuthor);
			author.setVisibility(View.VISIBLE);
		} else {
			author.setText("");
			author.setVisibility(View.GONE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public View makeView() {
		// Black background, fit-center scaling and fill-parent size for each switcher view.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The info panel toggles between VISIBLE and INVISIBLE; INVISIBLE keeps its space in the
		// layout.
		View v = findViewById(R.id.ll_info);
		if (v.getVisibility() == View.VISIBLE)
			v.setVisibility(View.INVISIBLE);
		else
			v.setVisibility(View.VISIBLE);

	}

	private static class ImageRecord {
		public ImageView view;
		public int position;
	}

	/**
	 * Frees resources related to views and bitmaps.
	 */
	protected void unbindDrawables() {

		if (gallery != null) {
			if (gallery.getChildCount() > 0) {
				// removeAllViewsInLayout detaches the children without requesting a new layout
				// pass.
				gallery.removeAllViewsInLayout();
			}
		}
		gallery = null;

		// Free native heap is sampled before and after recycling, and the difference is logged.
		long freeBefore = Debug.getNativeHeapFreeSize();
		// recycling each bitmap from bitmapList
		for (Bitmap b : bitmapList) {
			b.recycle();
		}
		bitmapList.clear();
		long freeAfter = Debug.getNativeHeapFreeSize();
		System.gc();
		Log.e("NHEAP", " Free: " + (freeAfter - freeBefore));
	}

	private ImageView getImageView(View convertView) {
		boolean reuseConvertView = false;
		if (convertView != null && convertView instanceof ImageView) {
			reuseConvertView = true;
		}
		// A null or non-ImageView convertView yields a new ImageView built with the adapter's
		// context.
		return reuseConvertView ? (ImageView) convertView : new ImageView(context);
	}

	private BitmapDrawable decodeFile(String path) {
		try {
			// Decode image size
			File f = new File(path);

			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the image dimensions into outWidth and outHeight, without
			// allocating pixels.
			o.inJustDecodeBounds = true;
			o.inPurgeable = true;
			FileInputStream fis = new FileInputStream(f);

			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;

			Display display = getWindowManager().getDefaultDisplay();
			// The limit is the longer screen side, for example 800 on a 480x800 display.
			final int IMAGE_MAX_SIZE = Math.max(display.getWidth(), display.getHeight());

			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				// The sample size is 2 raised to the rounded halving count plus 2. With a limit of
				// 800 and a 3200-pixel side, the ratio 0.25 gives log(0.25)/log(0.5) = 2, so the
				// result is 2^4 = 16. A 1000-pixel side gives 0.32, which rounds to 0, so the
				// result is 4.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)) + 2);
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();

			/**
			 * Sample sized decode
			 */
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			o2.inInputShareable = true;

			FileInputStream fis2 = null;

			Bitmap bitmap = null;
			Bitmap bitmap2 = null;

			fis2 = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(fis2, null, o2);

			// The copy is recorded in bitmapList so that unbindDrawables recycles it later.
			bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
			bitmap.recycle();

			if (bitmap2 != null) {
				bitmapList.add(bitmap2);
			}
			return new BitmapDrawable(bitmap2);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Throwable e) {
			Log.e("NHEAP", "Error " + e.getMessage());
		}

		// Any failure, including a missing file, returns a BitmapDrawable with no bitmap.
		return new BitmapDrawable();
	}

	/**
	 * Decodes in a single pass through the file descriptor, without subsampling. A missing file or
	 * an I/O error leaves bm null, and a drawable without a bitmap is returned. The stream is
	 * closed in the finally block either way.
	 */
	private BitmapDrawable showImage(String path) {
		FileInputStream fis = null;
		Bitmap bm = null;

		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		// A 32 KB (32768-byte) scratch buffer for the decoder.
		bfOptions.inTempStorage = new byte[32 * 1024];

		File file = new File(path);
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			if (fis != null) {
				bm = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bfOptions);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return new BitmapDrawable(bm);
	}
}
