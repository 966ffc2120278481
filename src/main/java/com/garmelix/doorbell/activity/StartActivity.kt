/*
 * Shows the launch screen: a looping full-screen background video, the app version, and login and
 * register buttons that pass through a privacy-consent dialog before opening RegisterOrLogin.
 * onCreate loads the consent state from preferences into privacyAccepted, and agreeing writes it
 * back, so once the user agrees the dialog no longer appears. onCreate also starts an update check
 * and onStop cancels it. The check's answer is moved to the UI thread with runOnUiThread. Font
 * scale is held at 1.0 through attachBaseContext on SDKs above N and through getResources on N and
 * below.
 */
package com.garmelix.doorbell.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.util.ActivityStack
import app.util.DebugLog
import app.util.PreferenceUtils

import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.sth.APPUpdateUtil
import com.garmelix.doorbell.widget.AppUpdateDialog
import com.garmelix.doorbell.widget.MyVideoView
import com.garmelix.doorbell.widget.dialog.PrivacyPolicyDialog

class StartActivity : AppCompatActivity() {

    /**
     * Copy of the persisted "SHOW_PRIVACY" preference, read in onCreate; when true, both buttons
     * skip the consent dialog.
     */
    private var privacyAccepted = false
    /**
     * Set only when consent is given from the register button (tag 1), then forwarded to
     * RegisterOrLogin as "show_privacy_this_time".
     */
    private var showPrivacyThisTime = false

    /**
     * Kept so onStop can cancel the pending check; stays null until checkAppUpdate runs.
     */
    private var appUpdateUtil: APPUpdateUtil? = null

    private fun checkAppUpdate() {
        appUpdateUtil = APPUpdateUtil().apply {
            startUpdate(this@StartActivity, object : APPUpdateUtil.UpdateCallback {
                override fun onUpdateAvailable(versionInt: String, updateContent: String) {
                    DebugLog.logDebug(
                        "APPUpdateUtil",
                        "versionInt" + versionInt + "  updateContent" + updateContent
                    )
                    this@StartActivity.runOnUiThread {
                        // Only show the dialog while this screen is on top
                        val top = ActivityStack.getInstance().topActivity
                        if (top is StartActivity) {
                            DebugLog.logDebug("APPUpdateUtil", "show app update dialog")
                            AppUpdateDialog.show(
                                this@StartActivity,
                                this@StartActivity.resources!!.getString(R.string.app_need_upgrade) + "(" + versionInt + ")",
                                updateContent,
                                0
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * Tag 0 opens the login form; any other tag opens registration. The two boolean extras are
     * always set as opposite values.
     */
    private fun openLoginOrRegister(tag: Int) {
        val intent = Intent(this, RegisterOrLogin::class.java)
        if (tag == 0) {
            intent.putExtra("login_or_register", false)
            intent.putExtra("is_login", true)
        } else {
            intent.putExtra("login_or_register", true)
            intent.putExtra("is_login", false)
            intent.putExtra("show_privacy_this_time", showPrivacyThisTime)
        }
        startActivity(intent)
        // Removes the start screen from the back stack, so pressing back from RegisterOrLogin does
        // not return here.
        finish()
    }

    /**
     * Both buttons enter here. Once consent is stored, navigation goes straight through; otherwise
     * the dialog's agree button persists consent and then continues with the same tag.
     */
    private fun checkPrivacyThenOpen(tag: Int) {
        if (privacyAccepted) {
            openLoginOrRegister(tag)
            return
        }
        val dialog = PrivacyPolicyDialog(
            this,
            getString(R.string.privacy_policy),
            getString(R.string.privacy_policy_content)
        )
        dialog.setUnagreeText(getString(R.string.unagreen))
        dialog.setAgreeButton(getString(R.string.agreen)) {
            dialog.dismiss()
            // This makes privacyAccepted true on the next launch; the field itself is not updated,
            // because openLoginOrRegister finishes this activity right after.
            PreferenceUtils.putBoolean(this@StartActivity, "SHOW_PRIVACY", true)
            if (tag == 1) {
                showPrivacyThisTime = true
            }
            openLoginOrRegister(tag)
        }
        dialog.setUserAgreementClick {
            val intent = Intent(this@StartActivity, UserAgreementActivity::class.java)
            // The value 0 here and 1 in the privacy-policy handler tell UserAgreementActivity
            // which link was tapped.
            intent.putExtra(DoorbellApplication.userAgreementType, 0)
            startActivity(intent)
        }
        dialog.setPrivacyPolicyClick {
            val intent = Intent(this@StartActivity, UserAgreementActivity::class.java)
            intent.putExtra(DoorbellApplication.userAgreementType, 1)
            startActivity(intent)
        }
        dialog.show()
    }

    // Keep the font scale at 1.0 regardless of the system font size setting
    override fun attachBaseContext(newBase: Context) {
        // At exactly N this branch is skipped, and getResources below, which tests <= N, forces
        // the scale instead; the two conditions together cover every SDK level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            val onAttach = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(onAttach)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun getResources(): Resources? {
        val resources = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val config = resources.configuration
            config.fontScale = 1.0f
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lets the layout draw under the status bar; the transparent bar colour leaves the
            // video visible behind it.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        // An android.resource URI built from the package name and the raw resource id plays the
        // bundled video.
        findViewById<MyVideoView>(R.id.video_view).setVideoURI(Uri.parse("android.resource://" + packageName + "/" + R.raw.start_video))
        findViewById<MyVideoView>(R.id.video_view).setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener { mp ->
            mp.isLooping = true
            // Fills the whole view and crops overflow instead of letterboxing.
            mp.setVideoScalingMode(android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        })
        findViewById<TextView>(R.id.version).text = DoorbellApplication.appVersionName
        // finish only schedules the close, so the rest of onCreate still runs for this instance.
        if (ActivityStack.getInstance().countActivitiesOfClass(ActivateAccount::class.java) > 0) {
            finish()
        }
        privacyAccepted = PreferenceUtils.getBoolean(this, "SHOW_PRIVACY", false)
        findViewById<Button>(R.id.go_login).setOnClickListener {
            checkPrivacyThenOpen(0)
        }
        findViewById<Button>(R.id.go_register).setOnClickListener {
            checkPrivacyThenOpen(1)
        }
        checkAppUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is paused in onPause and restarted in onResume; this call ends it for good.
        findViewById<MyVideoView>(R.id.video_view).stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MyVideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MyVideoView>(R.id.video_view).start()
    }

    override fun onStop() {
        super.onStop()
        // The check is started only from onCreate, so returning from the stopped state does not
        // start a new check.
        appUpdateUtil?.cancelJob()
    }
}
