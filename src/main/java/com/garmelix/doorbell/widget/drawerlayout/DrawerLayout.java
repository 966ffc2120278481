package com.garmelix.doorbell.widget.drawerlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The side drawer of the home screen. It is the AndroidX drawer; DrawerLayout.DrawerListener is
 * the AndroidX listener it inherits.
 */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
