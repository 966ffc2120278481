package com.garmelix.doorbell.widget;

import android.content.Context;

/**
 * The list divider of the chat screens; it is ColorDividerDecoration under the name they use.
 */
public class ListDivider extends ColorDividerDecoration {

	public ListDivider(Context context, int dividerColorResId, int dividerHeightDp) {
		super(context, dividerColorResId, dividerHeightDp);
	}
}
