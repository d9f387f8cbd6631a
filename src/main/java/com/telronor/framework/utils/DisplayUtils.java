package com.telronor.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import java.io.File;

/**
 * Class of useful for display functions.
 *
 */
public class DisplayUtils {
	/**
	 * Negative sentinels that cannot be real pixel sizes. PROPORTIONAL is honoured for height
	 * only, and FULL_SIZE for either side.
	 */
	public static final int PROPORTIONAL = -100;
	public static final int FULL_SIZE = -101;

	/**
	 * Convert dip (density independent pixel) to px.
	 *
	 * @param context - context of activity/application
	 * @param dp - dip to convert
	 * @return - dips as pixels
	 */
	public static final int dipToPx(Context context, int dp) {
		Resources r = context.getResources();
        // The float result is truncated. For example, 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	/**
	 * Create thumbnail drawable from file.
	 * 
	 * @param file - file to create thumbnail from.
	 * @param thumbnailWidth - thumbnail desired width in px.
	 * @param thumbnailHeight - thumbnail desired height in px.
	 * @return - BitmapDrawable (thumbnail drawable).
	 */
	public static BitmapDrawable getThumbnail(File file, int thumbnailWidth, int thumbnailHeight) {
		BitmapDrawable result = null;
		
		if (thumbnailWidth != 0 && thumbnailHeight != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 16;
			// A bounds-only decode fills outWidth/outHeight without pixels. They are zeroed so a
			// failed read skips the real decode.
			options.inJustDecodeBounds = true;
			options.outWidth = 0;
			options.outHeight = 0;
			
			options.inSampleSize = 1;
			try{
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}catch (Throwable e) {
				Log.v("Berlingske","image problem 1 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
			
			if (thumbnailHeight == PROPORTIONAL){
				// For example, width 200 on an 800x600 image gives k = 0.25 and height 150. A
				// full-size width keeps the full height.
				double k = thumbnailWidth == FULL_SIZE ? 1 : thumbnailWidth/(double)options.outWidth;
				thumbnailHeight = (int)(options.outHeight*k);
			}
			if (thumbnailWidth == FULL_SIZE){
				thumbnailWidth = options.outWidth;
			}
			if (thumbnailHeight == FULL_SIZE){
				thumbnailHeight = options.outHeight;
			}
			if (options.outWidth > 0 && options.outHeight > 0) {
				// Ceiling division. For example, 1000 px into 300 gives 4, not 3.
				int widthFactor = (options.outWidth + thumbnailWidth - 1) / thumbnailWidth;
				int heightFactor = (options.outHeight + thumbnailHeight - 1) / thumbnailHeight;
				
				int factor = Math.max(widthFactor, heightFactor);
				factor = Math.max(factor, 1);
				
				// Rounds up to the next power of two: clearing low bits leaves the top bit, then
				// it is doubled, e.g. 6 becomes 4, then 8.
				if (factor > 1 && (factor - 1 & factor) != 0) {
					while ((factor - 1 & factor) != 0) {
						factor &= factor - 1;
					}
					factor <<= 1;
				}
				
				options.inSampleSize = factor;
				options.inJustDecodeBounds = false;
				
				Bitmap map = null;
				try{
					map = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				}catch (Throwable e) {
					Log.v("Berlingske","image problem 2 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
				if (map != null) {
					BitmapDrawable thumbnail = new BitmapDrawable(map);
					thumbnail.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					// Bounds use the requested size, not the decoded bitmap size.
					thumbnail.setBounds(0, 0, thumbnailWidth, thumbnailHeight);
					result = thumbnail;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Decodes the full image, then scales to exactly width x height. Returns null when the file
	 * cannot be decoded.
	 */
	public static Bitmap getGalleryWheelSubnail(File file, int width,
			int height) {
		Bitmap bitmap;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();

		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
		if (bitmap == null) {
			return null;
		}

		/**
		 * Getting the source bitmap size
		 */
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		if (width == 0) {
			// Width 0 keeps the aspect ratio from height. For example, 800x600 with height 150
			// gives 200.
			width = (sourceWidth * height) / sourceHeight;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
