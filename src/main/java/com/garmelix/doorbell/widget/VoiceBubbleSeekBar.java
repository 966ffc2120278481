/*
 * Adapts the bubble slider's listener to a three-method listener whose callbacks receive this
 * VoiceBubbleSeekBar, so callers get the subclass type without a cast.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 铃声音量滑动条：带气泡的滑动条，监听器收到的是本控件
 */
public class VoiceBubbleSeekBar extends EBubbleSeekBar {

    public interface ProgressChangedListener {
        void onProgressChanged(VoiceBubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        void onStartTrackingTouch(VoiceBubbleSeekBar seekBar, int progress, float progressFloat);

        void onStopTrackingTouch(VoiceBubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser);
    }

    public VoiceBubbleSeekBar(Context context) {
        super(context);
    }

    public VoiceBubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceBubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps the given listener in a base listener. Only onProgressChanged, the three-argument
     * onStartTrackingTouch and the four-argument onStopTrackingTouch are forwarded; the other base
     * callbacks keep their empty defaults. The base holds one listener, so each call replaces the
     * previous one.
     */
    public void setOnProgressChangedListener(final ProgressChangedListener listener) {
        setOnProgressChangedListener(new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Passes this view, the same object the base hands over as bubbleSeekBar, typed as
                // the subclass.
                listener.onProgressChanged(VoiceBubbleSeekBar.this, progress, progressFloat, fromUser);
            }

            @Override
            public void onStartTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                listener.onStartTrackingTouch(VoiceBubbleSeekBar.this, progress, progressFloat);
            }

            @Override
            public void onStopTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                listener.onStopTrackingTouch(VoiceBubbleSeekBar.this, progress, progressFloat, fromUser);
            }
        });
    }
}
