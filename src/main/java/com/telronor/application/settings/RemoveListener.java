/*
 * Callback for removing the list row at the given position.
 */
package com.telronor.application.settings;

public interface RemoveListener {
    void onRemove(int which);
}
