/*
 * Callback that receives a selected index through onSelectedIndexChanged.
 */
package com.telronor.framework.gui;

public interface OnPageIndexChangedListener {
    public void onSelectedIndexChanged(int index);
}
