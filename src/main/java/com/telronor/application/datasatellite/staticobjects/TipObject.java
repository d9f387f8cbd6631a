/*
 * Represents one tip as a static row that shows a thumbnail image, and keeps the path of the tip's
 * content for callers to read back. The row is inflated once in the constructor. As a result,
 * setOnClickListener and getView act on the same view instance, and a listener set before or after
 * the row is shown stays attached.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class TipObject 
extends StaticDisplayableObject
{

	private String title;
	private BitmapDrawable thumb;
	private String contentPath;
	
	
	private View.OnClickListener onClickListener;
	private LinearLayout contentView;	
	
	public TipObject(MMAFApplication mmafapplication, String contentPath, BitmapDrawable thumb, String title) 
	{
		super(mmafapplication);
		this.contentPath = contentPath;
		this.thumb = thumb;
		this.title = title;
		
		// Must run after thumb is assigned, because createView puts that drawable into the image
		// view.
		contentView = createView();	
	}

	private LinearLayout createView()
	{
		LinearLayout lay = null;
		
		LayoutInflater inflater = (LayoutInflater)application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout)inflater.inflate(R.layout.itip_item, null);

		ImageView imgview = (ImageView)lay.findViewById(R.id.image);
		imgview.setImageDrawable(thumb);

		return lay;
	}	
	
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		View clickView = contentView.findViewById(R.id.button);
		clickView.setOnClickListener(onClickListener);
		// bringToFront moves the button to the top of its parent's drawing order, so it is drawn
		// over siblings that overlap it.
		clickView.bringToFront();
	}
	
	public String getContentPath()
	{
		return contentPath;
	}

	@Override
	public View getView(Context ct, Object dataobject, View view, int flags)
	{
		return contentView;
	}
	
}
