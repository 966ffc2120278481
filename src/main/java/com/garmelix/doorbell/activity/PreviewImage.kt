/*
 * Shows one image full screen inside a ZoomLayout. The screen closes on a single tap or the back
 * button. The image path or URI arrives in the "extra_chat_image_uri" intent extra and is loaded
 * by Glide. On Lollipop and later, the window is drawn under transparent status and navigation
 * bars.
 */
package com.garmelix.doorbell.activity

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import app.util.BaseActivity
import com.bumptech.glide.Glide
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.widget.ZoomLayout

class PreviewImage : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
        // the transparent bar colors to take effect. The layout flags let the content extend
        // beneath both bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // overlay system status bar and navigation bar in Activity
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_preview_image)
        findViewById<ZoomLayout>(DoorbellR.id.my_zoom_layout).setEnableMove(true)
        findViewById<ZoomLayout>(DoorbellR.id.my_zoom_layout).setZoomLayoutGestureListener(object : ZoomLayout.ZoomLayoutGestureListener {
            override fun onZoomBegin() {}
            override fun onDoubleTap() {}
            // Only a single tap reacts, and it closes the preview. The zoom and double-tap
            // callbacks are left empty.
            override fun onSingleTap() {
                finish()
            }

            override fun onZoomEnd() {}
        })
        findViewById<ImageButton>(DoorbellR.id.back).setOnClickListener(this@PreviewImage::onCloseClick)
        // 获取intent传过来需要显示的图片
        val imgPathString: String? = intent.getStringExtra("extra_chat_image_uri")
        // Glide loads the image asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this).load(imgPathString).into(findViewById<ImageView>(DoorbellR.id.image))
    }

    /**
     * Adds no behaviour beyond the default configuration handling.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun onCloseClick(view: View) {
        finish()
    }
}
