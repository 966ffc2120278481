package com.garmelix.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pan-tilt joystick of the live screens; it is GameRockerView under the name their layouts use.
 */
public class RockerView extends GameRockerView {

    public RockerView(Context context) {
        super(context);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
