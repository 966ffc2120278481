package com.garmelix.doorbell.widget;

import android.content.Context;

/**
 * The list divider of the chat screens; it is ColorDividerDecoration under the name they use.
 */
public class ColorSpaceDecoration extends ColorDividerDecoration {

	public ColorSpaceDecoration(Context context, int dividerColorResId, int dividerHeightDp) {
		super(context, dividerColorResId, dividerHeightDp);
	}
}
