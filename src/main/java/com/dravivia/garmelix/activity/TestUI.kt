/*
 * Shows a test screen with three selectable circles, A, B and C, drawn by TriangleView, each
 * paired with a tip image whose selected or unselected picture reflects the current choice.
 * onCreate measures the screen width and then positions the tip views as fractions of it. It marks
 * circle A selected and plays A's line animation after a 500 ms delay. Releasing a touch on a
 * circle calls setCircleDisplay, which reverses the old circle's line animation, plays the new one
 * and swaps the tip images; mSelectedMode and triangleView's selected mode are kept equal
 * throughout.
 */
package com.dravivia.garmelix.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravivia.garmelix.R
import com.dravivia.garmelix.sth.DensityUtils
import com.dravivia.garmelix.widget.TriangleView

class TestUI : AppCompatActivity() {

    /**
     * The handler is created on the thread that creates the activity, so runnables posted from
     * onCreate run on the main thread and may touch views; the callback returns false, leaving
     * messages to the Handler's default handling.
     */
    var handler = Handler(){boo -> false}

    /**
     * Selected circle as 1 for A, 2 for B and 3 for C, matching the values the touch listener
     * passes to setCircleDisplay.
     */
    private var mSelectedMode = 1
    /**
     * Screen width in pixels, used as the side of the square content area and as the base of every
     * tip margin.
     */
    private var mScreenWidth: Int = 0

    private lateinit var triangleView: TriangleView

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before displayTipsView, otherwise every size and margin there would be computed
        // from 0.
        mScreenWidth = DensityUtils.getScreenSize(this)[0]
        setContentView(R.layout.activity_test_ui)

        displayTipsView()

        mSelectedMode = 1

        triangleView = findViewById(R.id.triangleView)
        triangleView.setSelectedMode(mSelectedMode)

        // After 500 ms, refreshes the tip images and grows circle A's line from getStartY to
        // getCircleALineStopY.
        handler.postDelayed({
            updateTipsViewDisplay(mSelectedMode)

            triangleView.setSelectedMode(mSelectedMode)
            startCircleASelectedAnim()
        }, 500)

        // A circle becomes selected when the touch on it is released
        triangleView.setOnTouchListener { circle, state ->
            if (TriangleView.CIRCLE_A == circle) {
                // Only ACTION_UP selects; down and move events for a circle are ignored.
                if (state == MotionEvent.ACTION_UP) {
                    setCircleDisplay(1)
                }
            } else if (TriangleView.CIRCLE_B == circle) {
                if (state == MotionEvent.ACTION_UP) {
                    setCircleDisplay(2)
                }
            } else if (TriangleView.CIRCLE_C == circle) {
                if (state == MotionEvent.ACTION_UP) {
                    setCircleDisplay(3)
                }
            }
        }

    }

    private fun displayTipsView() {
        // Makes content_views a square whose side is the screen width, e.g. 1080 x 1080 px on a
        // 1080 px wide screen.
        var mLayoutParams = findViewById<RelativeLayout>(R.id.content_views).layoutParams as RelativeLayout.LayoutParams
        mLayoutParams.height = mScreenWidth
        mLayoutParams.width = mScreenWidth
        findViewById<RelativeLayout>(R.id.content_views).layoutParams = mLayoutParams

        mLayoutParams = findViewById<ImageView>(R.id.circle_a_image).layoutParams as RelativeLayout.LayoutParams
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // With a width of 1080, marginThird is 360, so circle A's image sits 360 px minus 15 dp
        // from the top, centred horizontally with its text below.
        val marginThird = mScreenWidth / 3
        mLayoutParams.topMargin = marginThird - DensityUtils.dip2px(TestUI@ this, 15f)
        findViewById<ImageView>(R.id.circle_a_image).layoutParams = mLayoutParams
        mLayoutParams = findViewById<TextView>(R.id.circle_a_txt).layoutParams as RelativeLayout.LayoutParams
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mLayoutParams.addRule(RelativeLayout.BELOW, R.id.circle_a_image)
        findViewById<TextView>(R.id.circle_a_txt).layoutParams = mLayoutParams

        mLayoutParams = findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams as RelativeLayout.LayoutParams
        // With a width of 1080, B's top margin is 900 px minus 40 dp and its left margin is 270 px
        // minus 30 dp.
        val margin56 = 5 * mScreenWidth / 6
        mLayoutParams.topMargin = margin56 - DensityUtils.dip2px(TestUI@ this, 40f)
        mLayoutParams.leftMargin = mScreenWidth / 4 - DensityUtils.dip2px(TestUI@ this, 30f)
        findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams = mLayoutParams

        mLayoutParams = findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams as RelativeLayout.LayoutParams
        mLayoutParams.topMargin = 5 * mScreenWidth / 6 - DensityUtils.dip2px(TestUI@ this, 40f)
        // C uses the same top margin as B, with a left margin at three quarters of the width (810
        // px at 1080), mirroring B about the centre.
        mLayoutParams.leftMargin = 3 * mScreenWidth / 4 - DensityUtils.dip2px(TestUI@ this, 30f)
        findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams = mLayoutParams

    }

    private fun setCircleDisplay(selectted: Int) {
        // Tapping the circle that is already selected changes nothing and restarts no animation.
        if (triangleView.getSelectedMode() == selectted) {
            return
        }

        // Reads the view's mode before it is replaced, so the old circle's line retracts; any
        // value other than 1 or 2 is treated as C.
        if (triangleView.getSelectedMode() == 1) {
            startCircleAUnSelectedAnim()
        } else if (triangleView.getSelectedMode() == 2) {
            startCircleBUnSelectedAnim()
        } else {
            startCircleCUnSelectedAnim()
        }

        // Set only after the unselect animation has started; both 300 ms animations then run at
        // the same time.
        mSelectedMode = selectted
        triangleView.setSelectedMode(selectted)
        if (mSelectedMode == 1) {
            startCircleASelectedAnim()
        } else if (mSelectedMode == 2) {
            startCircleBSelectedAnim()
        } else {
            startCircleCSelectedAnim()
        }
        updateTipsViewDisplay(mSelectedMode)
    }

    /**
     * Chooses the images from mSelectedMode; any value other than 1 or 2 shows C as selected.
     */
    private fun updateTipsViewDisplay(selectted: Int) {
        if (mSelectedMode == 1) {
            findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_sel)
            findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
            findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
        } else if (mSelectedMode == 2) {
            findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
            findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_sel)
            findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
        } else {
            findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
            findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
            findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_sel)
        }

    }

    private fun startCircleASelectedAnim() {
        // ObjectAnimator finds the setter on triangleView from the property name, so the string
        // must match a setter TriangleView declares.
        val mStartYAnim = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView.getStartY(), triangleView.getCircleALineStopY())
        mStartYAnim.duration = 300
        mStartYAnim.start()
    }

    private fun startCircleAUnSelectedAnim() {
        // Plays A's select animation in reverse, pulling the line end back to getStartY.
        val mStopYAnim = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", triangleView.getCircleALineStopY(), triangleView.getStartY())
        mStopYAnim.duration = 300
        mStopYAnim.start()
    }

    private fun startCircleBSelectedAnim() {
        // B's line end moves in both Y and X; the two animators have equal durations and start
        // together, so the end travels in a straight line.
        val mStartYAnim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", triangleView.getCircleBLineStartY(), triangleView.getCircleBLineStopY())
        mStartYAnim.duration = 300
        mStartYAnim.start()

        val mStartXAnim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", triangleView.getCircleBLineStartX(), triangleView.getCircleBLineStopX())
        mStartXAnim.duration = 300
        mStartXAnim.start()
    }

    private fun startCircleBUnSelectedAnim() {
        // Reverses B's select animation on both axes, returning the line end to its start point.
        val mStopYAnim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", triangleView.getCircleBLineStopY(), triangleView.getCircleBLineStartY())
        mStopYAnim.duration = 300
        mStopYAnim.start()

        val mStopXAnim = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", triangleView.getCircleBLineStopX(), triangleView.getCircleBLineStartX())
        mStopXAnim.duration = 300
        mStopXAnim.start()
    }

    private fun startCircleCSelectedAnim() {
        // Same two-axis movement as B, using C's start and stop coordinates.
        val mStartYAnim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", triangleView.getCircleCLineStartY(), triangleView.getCircleCLineStopY())
        mStartYAnim.duration = 300
        mStartYAnim.start()

        val mStartXAnim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", triangleView.getCircleCLineStartX(), triangleView.getCircleCLineStopX())
        mStartXAnim.duration = 300
        mStartXAnim.start()
    }

    private fun startCircleCUnSelectedAnim() {
        // Reverses C's select animation on both axes.
        val mStopYAnim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", triangleView.getCircleCLineStopY(), triangleView.getCircleCLineStartY())
        mStopYAnim.duration = 300
        mStopYAnim.start()

        val mStopXAnim = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", triangleView.getCircleCLineStopX(), triangleView.getCircleCLineStartX())
        mStopXAnim.duration = 300
        mStopXAnim.start()
    }


}
