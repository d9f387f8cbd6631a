/*
 * Callback for moving a list row from one position to another.
 */
package com.telronor.application.settings;

public interface DropListener {
    void onDrop(int from, int to);
}
