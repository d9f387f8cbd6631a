/*
 * Holds one checklist row's caption, photo path, thumbnail and send flag; only the flag can change
 * once the row is built.
 */
package com.telronor.application.itips;

import android.graphics.drawable.Drawable;

/**
 * One row of the tip checklist: a caption, the file path of the photo in info, its thumbnail and
 * whether it is to be sent.
 */
public class TipItem
{

	private String text;
	private String info;
	private Drawable icon;
	private boolean checked;
	
	public TipItem(String text, String info, Drawable icon, boolean checked)
	{
		this.text = text;
		this.info = info;
		this.icon = icon;
		this.checked = checked;
	}
	
	public String getText()
	{
		return text;
	}
	
	public String getInfo()
	{
		return info;
	}
	
	public Drawable getIcon()
	{
		return icon;
	}
	
	public boolean isChecked()
	{
		return checked;
	}
	
	/**
	 * The caption, path and thumbnail stay as the constructor set them; this flag is the one value
	 * a list can toggle.
	 */
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
}
