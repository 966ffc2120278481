/*
 * Callback contract through which a RangeSeekBar reports value changes and the start and end of a
 * drag.
 */
package com.dravivia.garmelix.widget.rangeseekbar;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
