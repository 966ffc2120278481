package com.garmelix.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded card of the family plan on the home page; it is RoundRelativeLayout under the name
 * the page layout uses.
 */
public class FamilyRoundRelativeLayout extends RoundRelativeLayout {

    public FamilyRoundRelativeLayout(Context context) {
        super(context);
    }

    public FamilyRoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FamilyRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
