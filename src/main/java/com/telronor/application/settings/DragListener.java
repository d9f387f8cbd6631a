package com.telronor.application.settings;

import android.view.View;
import android.widget.ListView;

/* ----------------------------------------------------------------------------
 * DragListener
 * interface defining how to react on drag events of the drag-listview
 * ---------------------------------------------------------------------------- */

public interface DragListener {
    /**
     * Receives the pointer position while an item is dragged, and the start and end of each drag.
     */
    void onDrag(int x, int y, ListView listView);
    void onStartDrag(View itemView);
    void onStopDrag(View itemView);
}
