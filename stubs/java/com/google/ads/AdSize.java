// Stand-in for the ad service's banner size (an ad service; no registry serves it).
package com.google.ads;

/** A banner size in dp. */
public class AdSize {
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
