/*
 * Sizes a square area to the screen width, places three mode circles in it, and animates the lines
 * a TriangleView draws toward the selected mode. TriangleView's touch listener reports which mode
 * area was touched, and on ACTION_UP the text, image and video areas map to modes 1, 2 and 3.
 * switchMode shrinks the old mode's line, stores the new mode both in selectedMode and in
 * triangleView.selectedMode, expands the new line and swaps the three icons. It reads the view's
 * copy to decide which line to shrink, so the two copies must be kept in step. Mode 1 is shown
 * after a 500 ms delayed post from onCreate.
 */
package com.garmelix.doorbell.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.util.ScreenUtils

import com.dravivia.garmelix.R
import com.garmelix.doorbell.widget.TriangleView

class TestUI : AppCompatActivity() {

    /**
     * Assigned in onCreate before the touch listener and the delayed post are installed; any
     * earlier access throws.
     */
    private lateinit var triangleView: TriangleView

    /**
     * Posted Runnables run directly, so this callback, which returns false, never sees them; the
     * handler is used only for postDelayed.
     */
    private val handler = Handler { false }

    /**
     * Pixel width from ScreenUtils.getScreenSize index 0; it must be set before layoutCircles.
     */
    private var screenWidth = 0

    private var selectedMode: Int = 1

    /**
     * Every position is integer arithmetic on screenWidth. For width 1080, the container is
     * 1080x1080 and circle A's top margin is 360 minus 15dp. Circles B and C get a top margin of
     * 900 minus 40dp, with left margins of 270 and 810 minus 30dp.
     */
    private fun layoutCircles() {
        var layoutParams = findViewById<RelativeLayout>(R.id.content_views).layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = screenWidth
        layoutParams.height = screenWidth
        findViewById<RelativeLayout>(R.id.content_views).layoutParams = layoutParams

        layoutParams = findViewById<ImageView>(R.id.circle_a_image).layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.topMargin = screenWidth / 3 - ScreenUtils.dp2px(this, 15f)
        findViewById<ImageView>(R.id.circle_a_image).layoutParams = layoutParams

        layoutParams = findViewById<TextView>(R.id.circle_a_txt).layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.circle_a_image)
        findViewById<TextView>(R.id.circle_a_txt).layoutParams = layoutParams

        layoutParams = findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = screenWidth * 5 / 6 - ScreenUtils.dp2px(this, 40f)
        layoutParams.leftMargin = screenWidth / 4 - ScreenUtils.dp2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams = layoutParams

        layoutParams = findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = screenWidth * 5 / 6 - ScreenUtils.dp2px(this, 40f)
        layoutParams.leftMargin = screenWidth * 3 / 4 - ScreenUtils.dp2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams = layoutParams
    }

    private fun switchMode(mode: Int) {
        // Tapping the mode that is already selected does nothing, so animations are not restarted.
        if (triangleView.selectedMode == mode) {
            return
        }
        // The else branch covers mode 3 and any other value the view may hold.
        when (triangleView.selectedMode) {
            1 -> {
                animateCircleAShrink()
            }
            2 -> {
                animateCircleBShrink()
            }
            else -> {
                animateCircleCShrink()
            }
        }
        // updateModeImages reads this field, not its argument, so the field must be set before
        // that call.
        selectedMode = mode
        triangleView.selectedMode = selectedMode
        if (selectedMode == 1)
            animateCircleAExpand()
        else if (selectedMode == 2)
            animateCircleBExpand()
        else {
            animateCircleCExpand()
        }
        updateModeImages(selectedMode)
    }

    /**
     * ObjectAnimator drives TriangleView's circleALineStopY setter by property name. The line
     * grows from startY to whatever circleALineStopY holds when the call starts, over 300 ms.
     */
    private fun animateCircleAExpand() {
        val animCircleAInGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView.getStartY(), triangleView.circleALineStopY - 0)
        animCircleAInGrowOut.setDuration(300)
        animCircleAInGrowOut.start()
    }

    /**
     * The mirror of the expand: animates from the current stop Y back to startY.
     */
    private fun animateCircleAShrink() {
        val animCircleAInGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView.getCircleALineStopY(), triangleView.startY)
        animCircleAInGrowOut.setDuration(300)
        animCircleAInGrowOut.start()
    }

    /**
     * Two independent 300 ms animators move the Y and X stop points from the start point to the
     * current stop point together, so the line grows diagonally.
     */
    private fun animateCircleBExpand() {
        val animCircleAInGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", triangleView.getCircleBLineStartY(), triangleView.circleBLineStopY)
        animCircleAInGrowOut.setDuration(300)
        animCircleAInGrowOut.start()
        val animCircleAOutGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", triangleView.getCircleBLineStartX(), triangleView.circleBLineStopX)
        animCircleAOutGrowOut.setDuration(300)
        animCircleAOutGrowOut.start()
    }

    /**
     * The mirror of animateCircleBExpand: both coordinates return from the stop point to the start
     * point at the same time.
     */
    private fun animateCircleBShrink() {
        val animCircleAInGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", triangleView.getCircleBLineStopY(), triangleView.getCircleBLineStartY())
        animCircleAInGrowOut.setDuration(300)
        animCircleAInGrowOut.start()
        val animCircleAOutGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", triangleView.getCircleBLineStopX(), triangleView.getCircleBLineStartX())
        animCircleAOutGrowOut.setDuration(300)
        animCircleAOutGrowOut.start()
    }

    /**
     * Same pattern as circle B, with circle C's start and stop coordinates.
     */
    private fun animateCircleCExpand() {
        val animCircleAInGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", triangleView.getCircleCLineStartY(), triangleView.circleCLineStopY)
        animCircleAInGrowOut.setDuration(300)
        animCircleAInGrowOut.start()
        val animCircleAOutGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", triangleView.getCircleCLineStartX(), triangleView.circleCLineStopX)
        animCircleAOutGrowOut.setDuration(300)
        animCircleAOutGrowOut.start()
    }

    /**
     * Retracts circle C's line to its start point on both axes over 300 ms.
     */
    private fun animateCircleCShrink() {
        val animCircleAInGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", triangleView.getCircleCLineStopY(), triangleView.getCircleCLineStartY())
        animCircleAInGrowOut.setDuration(300)
        animCircleAInGrowOut.start()
        val animCircleAOutGrowOut =
            ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", triangleView.getCircleCLineStopX(), triangleView.getCircleCLineStartX())
        animCircleAOutGrowOut.setDuration(300)
        animCircleAOutGrowOut.start()
    }

    /**
     * The mode parameter is ignored; the when reads selectedMode. Exactly one icon gets its _sel
     * image and the other two get _un images.
     */
    private fun updateModeImages(mode: Int) {
        when (selectedMode) {
            1 -> {
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_sel)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
            }
            2 -> {
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_sel)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
            }
            else -> {
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_sel)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Measured first because layoutCircles, called after setContentView, sizes views from it.
        screenWidth = ScreenUtils.getScreenSize(this)[0]
        setContentView(R.layout.activity_test_ui)
        layoutCircles()
        selectedMode = 1
        triangleView = findViewById<TriangleView>(R.id.triangleView)
        triangleView.selectedMode = selectedMode
        // After 500 ms this applies mode 1: icons, the view's mode, then circle A's grow
        // animation.
        handler.postDelayed(Runnable {
            updateModeImages(selectedMode)
            triangleView.selectedMode = selectedMode
            animateCircleAExpand()
        }, 500)

        // The listener receives a mode identifier and a MotionEvent action. Only ACTION_UP
        // switches mode; other actions and unknown identifiers are ignored.
        triangleView.setOnTouchListener(TriangleView.ModeTouchListener { view, event ->
            if (TriangleView.MODE_TEXT == view) {
                if (event == MotionEvent.ACTION_UP) {
                    switchMode(1)
                }
            } else if (TriangleView.MODE_IMAGE == view) {
                if (event == MotionEvent.ACTION_UP) {
                    switchMode(2)
                }
            } else if (TriangleView.MODE_VIDEO == view) {
                if (event == MotionEvent.ACTION_UP) {
                    switchMode(3)
                }
            }
        })
    }
}
