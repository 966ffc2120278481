/*
 * Makes smooth scrolling bring the target item to the middle of the RecyclerView, not just onto
 * the nearest edge. Each smoothScrollToPosition call builds a fresh CenterSmoothScroller, gives it
 * the target position and starts it. The scroller's two overrides set the distance to travel and
 * the speed per pixel.
 */
package com.garmelix.doorbell.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {


    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(context: Context?) : super(context)

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val smoothScroller = CenterSmoothScroller(recyclerView?.context);
        // The target position is set before startSmoothScroll, which runs the scroller toward it.
        smoothScroller.targetPosition = position;
        startSmoothScroll(smoothScroller);
    }

    class CenterSmoothScroller :
        LinearSmoothScroller {

        constructor(context: Context?) : super(context)

        //值越小滑动效果的速度越快
        private val MILLISECONDS_PER_INCH = 100f


        //计算居中的距离
        override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int, boxStart: Int,
            boxEnd: Int, snapPreference: Int
        ): Int {
            // The result is the box centre minus the view centre, so snapPreference is ignored.
            // For a box from 0 to 1000 and a view from 100 to 300, it gives 500 - 200 = 300, which
            // moves the view's centre to 500.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        //控制移动的速度
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // This is milliseconds per pixel. At 400 dpi it gives 100 / 400 = 0.25 ms, so a 1000
            // px scroll takes about 250 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
    }
}
