package com.garmelix.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The light sensitivity bar of the device settings page; it also takes the live light level as
 * a whole number.
 */
public class ELightSensSeekNew2Bar extends ELightSensSeekBar {

    public ELightSensSeekNew2Bar(Context context) {
        super(context);
    }

    public ELightSensSeekNew2Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ELightSensSeekNew2Bar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCycleProgress(int cycleProgress) {
        setCycleProgress((float) cycleProgress);
    }
}
