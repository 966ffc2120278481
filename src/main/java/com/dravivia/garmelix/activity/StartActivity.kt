/*
 * Acts as the launch screen, with a background video and login and register buttons. Both buttons
 * are gated behind accepting the privacy policy. Font scale is pinned to 1 in two places:
 * getResources on Android N and below, and attachBaseContext above N. On the very first launch
 * onCreate shows the policy dialog once, tracked by INSTALL_USER_FIRST. Accepting there only sets
 * isShowPrivacy in memory. The button path reads SHOW_PRIVACY, and accepting on that path saves
 * the flag before opening RegisterOrLogin. An optional update check shows an upgrade dialog only
 * while this screen is on top, and onStop ends it.
 */
package com.dravivia.garmelix.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.sth.APPUpdateUtil
import com.dravivia.garmelix.sth.ActManager
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.sth.PreferencesUtils
import com.dravivia.garmelix.widget.MyVideoView
import com.dravivia.garmelix.widget.ShowUpdateAPPDialog
import com.dravivia.garmelix.widget.dialog.DialogMaterial

class StartActivity : AppCompatActivity() {

    /**
     * Passed to RegisterOrLogin only on the register path. It is true when the policy was accepted
     * in this session, either in the first-launch dialog or in a register-button dialog.
     */
    private var showPrivacyThisTime = false
    /**
     * Loaded from SHOW_PRIVACY in onCreate; when true, the buttons skip the policy dialog.
     */
    private var isShowPrivacy = false
    var appUpdateUtil: APPUpdateUtil? = null

    /**
     * On N and below, every call forces fontScale to 1.0 on the returned resources, so text
     * ignores the system font size.
     */
    override fun getResources(): Resources? {
        val resources = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val config = resources.configuration
            config.fontScale = 1.0f
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return resources
    }

    /**
     * Above N, the font scale is fixed here by building the base context from a configuration with
     * fontScale 1; older versions rely on getResources.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration: Configuration = newBase.resources.configuration
            configuration.fontScale = 1f
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Fullscreen and stable layout flags let the content draw under the transparent status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) { //setStatusBarColor
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        findViewById<TextView>(R.id.version).text = "v" +
                DoorbellApplication.mCurrentAPKVersionName
        // finish() only asks for the activity to close, so the rest of onCreate, including the
        // first-launch dialog, still runs.
        if (ActManager.getActManager().isActivityInStack(ActivateAccount::class.java) > 0) {
            finish()
        }
        isShowPrivacy = PreferencesUtils.getValue(
            this,
            "SHOW_PRIVACY", false
        )
        findViewById<Button>(R.id.go_login).setOnClickListener {
            showUserAgreement(0)
        }
        findViewById<Button>(R.id.go_register).setOnClickListener { showUserAgreement(1) }
        showUserAgreement()
    }

    /**
     * A type of 0 means login; any other value means register.
     */
    private fun showUserAgreement(type: Int) {
        if (isShowPrivacy) {
            goRegisterOrLogin(type)
        } else {
            val dialog = DialogMaterial(
                this, getString(R.string.privacy_policy),
                getString(R.string.privacy_policy_content)
            )
            dialog.addCancelButton(getString(R.string.unagreen))
            dialog.addAcceptButton(getString(R.string.agreen)) {
                dialog.dismiss()
                // The acceptance is saved before navigating, so later button taps go straight to
                // RegisterOrLogin.
                PreferencesUtils.saveValue(this, "SHOW_PRIVACY", true)
                if (type == 1) {
                    showPrivacyThisTime = true
                }
                goRegisterOrLogin(type)
            }
            dialog.addUserAgreementButton {
                val mIntent = Intent(
                    this, UserAgreementActivity::class.java
                )
                // The extra selects the document in UserAgreementActivity: 0 for the user
                // agreement, 1 for the privacy policy.
                mIntent.putExtra(DoorbellApplication.USER_AGREEMENT_TYPE, 0)
                startActivity(mIntent)
            }
            dialog.addPrivacyPolicyButton {
                val mIntent = Intent(
                    this, UserAgreementActivity::class.java
                )
                mIntent.putExtra(DoorbellApplication.USER_AGREEMENT_TYPE, 1)
                startActivity(mIntent)
            }
            dialog.show()
        }
    }

    private fun goRegisterOrLogin(type: Int) {
        val intent = Intent(this, RegisterOrLogin::class.java)
        // 0 opens RegisterOrLogin in login mode; any other type opens register mode and also
        // passes showPrivacyThisTime.
        when (type) {
            0 -> {
                intent.putExtra("login_or_register", false)
                intent.putExtra("is_login", true)
            }
            else -> {
                intent.putExtra("login_or_register", true)
                intent.putExtra("is_login", false)
                intent.putExtra("show_privacy_this_time", showPrivacyThisTime)
            }
        }
        startActivity(intent)
        // The start screen is finished so that Back from RegisterOrLogin does not return here.
        finish()
    }

    override fun onPause() {
        super.onPause()
        // The background video follows the activity lifecycle: it is paused here and restarted in
        // onResume.
        findViewById<MyVideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MyVideoView>(R.id.video_view).start()
    }

    /**
     * The version and notes arrive in a callback. The update dialog is shown on the UI thread, and
     * only if StartActivity is the current activity at that moment.
     */
    private fun checkAPPUpdateByReadGooglePlayPage() {
        appUpdateUtil = APPUpdateUtil()
        appUpdateUtil!!.startWork(
            this,
            object : APPUpdateUtil.UpdateAPPCallback {
                override fun callback(version: String, content: String) {
                    LogUtil.d("APPUpdateUtil", "versionInt" + version + "  updateContent" + content)
                    runOnUiThread {
                        if (ActManager.getActManager().currentActivity() is StartActivity) {
                            LogUtil.d("APPUpdateUtil", "show app update dialog")
                            ShowUpdateAPPDialog.showProgressDialog(
                                this@StartActivity,
                                resources!!.getString(R.string.app_need_upgrade) + "(" + version + ")",
                                content,
                                0
                            )
                        }
                    }
                }
            }
        )
    }

    override fun onStop() {
        super.onStop()
        // The safe call is needed because appUpdateUtil stays null unless the update check was
        // started.
        appUpdateUtil?.stopWork()
    }

    private fun showUserAgreement() {
        val userFirst =
            PreferencesUtils.getValue(this, "INSTALL_USER_FIRST", false)
        // Runs only until INSTALL_USER_FIRST is saved, which happens on the first launch.
        if (!userFirst) {
            val dialog = DialogMaterial(
                this, getString(R.string.privacy_policy),
                getString(R.string.privacy_policy_content)
            )
            dialog.addCancelButton(resources!!.getString(R.string.unagreen))
            dialog.addAcceptButton(resources!!.getString(R.string.agreen)) {
                dialog.dismiss()
                showPrivacyThisTime = true
                // This acceptance is kept in memory only and SHOW_PRIVACY is not written. On a
                // later launch the buttons therefore show the policy dialog again.
                isShowPrivacy = true
            }
            dialog.addUserAgreementButton {
                val mIntent = Intent(
                    this,
                    UserAgreementActivity::class.java
                )
                mIntent.putExtra(DoorbellApplication.USER_AGREEMENT_TYPE, 0)
                startActivity(mIntent)
            }
            dialog.addPrivacyPolicyButton {
                val mIntent = Intent(
                    this,
                    UserAgreementActivity::class.java
                )
                mIntent.putExtra(DoorbellApplication.USER_AGREEMENT_TYPE, 1)
                startActivity(mIntent)
            }
            dialog.show()
            // The flag is saved as soon as the dialog is shown, whatever the user picks, so this
            // dialog never appears on a later launch.
            PreferencesUtils.saveValue(this, "INSTALL_USER_FIRST", true)
        }
    }
}
