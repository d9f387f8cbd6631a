/*
 * Supplies pages by index, plus left and right banner views, and takes back views the pager
 * discards.
 */
package com.telronor.framework.gui;

import android.view.View;

public abstract class PageChangerAdapter {
	abstract public int getCount();
	abstract public View getView(int i);
	abstract public View getRightBannerView();
	abstract public View getLeftBannerView();
	abstract public boolean showBanners();
	abstract public void destroyView(View v);
}
