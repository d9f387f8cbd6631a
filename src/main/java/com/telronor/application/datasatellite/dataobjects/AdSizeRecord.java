/*
 * Serializable holder for an ad's width and height as two public integers.
 */
package com.telronor.application.datasatellite.dataobjects;

import java.io.Serializable;

public class AdSizeRecord implements Serializable {
	
	public int width;
	public int height;

	public AdSizeRecord(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
