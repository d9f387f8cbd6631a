/*
 * Wraps a view that is already built so it can sit in a list as a static row. getView always
 * returns that same view and ignores all its arguments, so the caller owns the view's contents and
 * listeners.
 */
package com.telronor.application.datasatellite.staticobjects;

import android.content.Context;
import android.view.View;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.StaticDisplayableObject;

public class SimpleStaticObject 
extends StaticDisplayableObject
{

	private View view;
	
	public SimpleStaticObject(MMAFApplication mmafapplication, View view)
	{
		super(mmafapplication);
		this.view = view;
	}
	
	@Override
	public View getView(Context ct, Object dataobject, View lastView, int lastViewType)
	{
		return view;
	}

}
