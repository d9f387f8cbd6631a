/*
 * Renders one row of a two-column gallery grid, where each column is a gallery thumbnail that
 * opens that gallery when tapped. setCells assigns the two galleries for the row and clears the
 * cached thumbnails. getView reuses a view with the gallery_grid_cell id or inflates
 * gallery_grid_view_item, then fills each side. Thumbnails are fetched lazily from the data
 * satellite's image loader and cached once they are non-null, so a side whose thumbnail was not
 * ready asks the loader again on the next getView.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.dataobjects.GalleryDataObject;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;
import com.telronor.framework.loaders.ImageLoader;

public class ImageGalleryGridCellObject extends StaticDisplayableObject
{
	/**
	 * Either cell may be null; a null cell leaves its side empty.
	 */
	private GalleryDataObject cell1;
	private GalleryDataObject cell2;
	private BitmapDrawable thumb1;
	private BitmapDrawable thumb2;
	
	public ImageGalleryGridCellObject(MMAFApplication application)
	{
		super(application);
		cell1 = null;
		cell2 = null;
	}
	
	/**
	 * Clearing the cached thumbnails makes the next getView load those of the new galleries
	 * instead of showing the old ones.
	 */
	public void setCells(GalleryDataObject cell1, GalleryDataObject cell2)
	{
		this.cell1 = cell1;
		this.cell2 = cell2;
		thumb1 = null;
		thumb2 = null;
	}
	
	/**
	 * The listener reads cell1 when it is clicked, not when it is attached, so it follows the
	 * latest setCells.
	 */
	private View.OnClickListener onCell1ClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (cell1 != null)
			{
				Bundle extras = new Bundle();
				extras.putString("GalleryID", cell1.getId());
				ActivityUtils.startImageGalleryActivity(application, extras);
			}
		}
	};
	
	private View.OnClickListener onCell2ClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (cell2 != null)
			{
				Bundle extras = new Bundle();
				extras.putString("GalleryID", cell2.getId());
				ActivityUtils.startImageGalleryActivity(application, extras);
			}
		}
	};
	
	/**
	 * Loads a 200 by 200 thumbnail for cell1's image URL only when none is cached; a null from the
	 * loader is retried on the next call.
	 */
	private BitmapDrawable getThumb1()
	{
		if ((thumb1 == null) && (cell1 != null))
		{
			NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
			ImageLoader loader = ds.getImageLoader(cell1.getImageUrl());
			thumb1 = loader.getThumbnail(200, 200);
		}
		
		return thumb1;
	}
	
	/**
	 * Works like getThumb1, for the second cell.
	 */
	private BitmapDrawable getThumb2()
	{
		if ((thumb2 == null) && (cell2 != null))
		{
			NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
			ImageLoader loader = ds.getImageLoader(cell2.getImageUrl());
			thumb2 = loader.getThumbnail(200, 200);
		}
		
		return thumb2;
	}

	@Override
	public View getView(Context context, Object owner, View convertView, int flags)
	{
		LinearLayout lay;
		// No instanceof check is made here; a view with this id is cast to LinearLayout directly.
		if ((convertView != null) && (convertView.getId() == R.id.gallery_grid_cell))
		{
			lay = (LinearLayout) convertView;
		}
		else
		{
			lay = (LinearLayout) ((LayoutInflater)this.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_grid_view_item, null);
		}
		
		ImageView image1 = (ImageView) lay.findViewById(R.id.image1);
		if (cell1 != null)
		{
			// VISIBLE is set explicitly here, while the empty branch leaves the visibility
			// unchanged.
			image1.setVisibility(View.VISIBLE);
			image1.setOnClickListener(onCell1ClickListener);
			image1.setImageDrawable(getThumb1());
		}
		else
		{
			// An empty cell clears the image and drops the click listener a recycled view may
			// still hold from another row.
			image1.setImageDrawable(null);
			image1.setOnClickListener(null);
		}
		
		ImageView image2 = (ImageView) lay.findViewById(R.id.image2);
		if (cell2 != null)
		{
			image2.setVisibility(View.VISIBLE);
			image2.setOnClickListener(onCell2ClickListener);
			image2.setImageDrawable(getThumb2());
		}
		else
		{
			image2.setImageDrawable(null);
			image2.setOnClickListener(null);
		}
		
		return lay;
	}

}
