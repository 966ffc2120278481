package com.garmelix.doorbell.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The device list's item touch listener; it is ItemTouchHandler under the name the list uses.
 */
public class RecyclerTouchListener extends ItemTouchHandler {

    public RecyclerTouchListener(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
