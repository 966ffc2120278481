/*
 * The main settings screen: back, user account, logout and change password, with the views reached
 * through data binding. Logout asks for confirmation, then sets appStartToLogout, shows a progress
 * dialog, sends DeviceCommands.logout(null) and requests the user app status from the server. When
 * that callback arrives, the stored session_id and MASTER values are overwritten, the screen
 * closes and ActivityStack restarts the app at the splash screen. currentActivity holds this
 * activity so that getActivity can hand it to restartToSplash from inside the callback.
 */
package com.garmelix.doorbell.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import app.api.ServerApi
import app.api.ValueListener
import app.command.DeviceCommands
import app.binding.DeviceItemBindingBase as ActivitySettingMainBinding
import app.util.ActivityStack
import app.util.BaseActivity
import app.util.PreferenceUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.widget.ProgressDialogs

class SettingMainActivity : BaseActivity() {

    private var binding: ActivitySettingMainBinding? = null
    /**
     * Set to this activity in onCreate and read back through getActivity.
     */
    private var currentActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting_main)
        setContentView(binding?.root)
        currentActivity = this@SettingMainActivity
        binding?.let {
            it.back.setOnClickListener { view: View -> this@SettingMainActivity.onCloseClick(view) }
            it.userAccount.setOnClickListener { view: View -> this@SettingMainActivity.onUserAccountClick(view) }
            it.logout.setOnClickListener { view: View -> this@SettingMainActivity.onExitClick(view) }
            it.modifyPassword.setOnClickListener { view: View -> this@SettingMainActivity.onModifyPasswordClick(view) }
        }
    }

    private fun onCloseClick(view: View?) {
        finish()
    }

    private fun onUserAccountClick(view: View?) {
        val intent = Intent(this, UserAccountLogoutActivity::class.java)
        startActivity(intent)
    }


    fun getActivity(): Activity? {
        return currentActivity
    }

    private fun onExitClick(view: View?) {
        val dialog = AlertDialog.Builder(this@SettingMainActivity).create()
        dialog.setTitle(R.string.exit_hint)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes)) { di: DialogInterface?, i: Int ->
            DoorbellApplication.appStartToLogout = true
            dialog.dismiss()
            ProgressDialogs.show(this, R.string.loading)
            DeviceCommands.logout(null)
            // The callback ignores errorCode and response, so logout always finishes locally, even
            // if the request fails.
            ServerApi.getInstance().getUserAppStatus(this, object : ValueListener {
                override fun onChange(errorCode: Int, response: Any?) {
                    runOnUiThread {
                        PreferenceUtils.putString2(applicationContext, "session_id", "")
                        PreferenceUtils.putString2(applicationContext, "MASTER", "")
                        ProgressDialogs.dismiss()
                        // finish() runs before restartToSplash. getActivity still returns this
                        // activity while it is finishing.
                        finish()
                        ActivityStack.getInstance().restartToSplash(getActivity())
                    }
                }
            })
        }
        // Choosing No only closes the dialog, and no logout state is changed.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no)) { di: DialogInterface?, i: Int -> dialog.dismiss() }
        dialog.show()

    }

    private fun onModifyPasswordClick(view: View?) {
        val username = PreferenceUtils.getString(this, "login_username", "")
        val passWordChangeIntent = Intent(this, ModifyPassword::class.java)
        // A null or blank stored username adds no extra, and ModifyPassword is started without
        // one.
        if (!username.isNullOrBlank()) {
            passWordChangeIntent.putExtra("username", username)
        }
        startActivity(passWordChangeIntent)
    }
}
