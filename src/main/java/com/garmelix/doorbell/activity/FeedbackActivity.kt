/*
 * Lets the user type feedback and submit it to the server, then reports the outcome with a toast.
 * onCreate sets up the title bar: the close button finishes the screen, and the right text button
 * gets a label but is then hidden. Sending goes through the feedback_send image button.
 * onSendClick reads the text field and passes only non-empty text to sendFeedback. sendFeedback
 * calls ServerApi.submitFeedback and handles the result on the UI thread.
 */
package com.garmelix.doorbell.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import app.api.ServerApi
import app.api.ValueListener
import app.util.BaseActivity
import app.util.DebugLog
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        findViewById<TextView>(DoorbellR.id.activity_title).text = resources.getText(R.string.feedback_title)
        findViewById<Button>(DoorbellR.id.btn_right).text = resources.getText(R.string.feedback_send)
        findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener(this@FeedbackActivity::onCloseClick)
        // The right text button is labelled and then hidden, so feedback_send is the only way to
        // send.
        findViewById<Button>(DoorbellR.id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageButton>(DoorbellR.id.feedback_send).setOnClickListener(this@FeedbackActivity::onSendClick)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onSendClick(view: View) {
        // Empty text does nothing and shows no message. Whitespace-only text counts as non-empty
        // and is sent.
        findViewById<EditText>(DoorbellR.id.et_feedback).text.toString()?.also {
            if (!TextUtils.isEmpty(it)) sendFeedback(it)
        }
    }

    private fun sendFeedback(feebbackStr: String) {
        ServerApi.getInstance().submitFeedback(this, feebbackStr, object : ValueListener {
            override fun onChange(errorCode: Int, response: Any?) {
                // The result touches dialogs, toasts and finish(), so all handling runs on the UI
                // thread.
                runOnUiThread {
                    ProgressDialogs.dismiss()
                    // errorCode 0 means the call itself succeeded, and the JSON resultCode then
                    // picks the outcome. A resultCode of 0 shows a success toast and closes the
                    // screen. A resultCode of 10030 shows the deny toast and stays open, so the
                    // typed text is kept. Any other value, or no resultCode key, shows net_error.
                    // A non-zero errorCode also shows net_error.
                    if (errorCode == 0) {
                        try {
                            // Assumes that a successful call delivers its body as a JSONObject.
                            val jsonObj = response as JSONObject
                            DebugLog.logDebug("feedback", "$jsonObj")
                            if (jsonObj.has("resultCode") && jsonObj.getInt("resultCode") == 0) {
                                ToastUtils.showToastById(this@FeedbackActivity, R.string.save_success, Toast.LENGTH_LONG)
                                finish()
                            } else if (jsonObj.has("resultCode") && jsonObj.getInt("resultCode") == 10030) {
                                ToastUtils.showToastById(this@FeedbackActivity, R.string.feedback_deny, Toast.LENGTH_LONG)
                            } else {
                                ToastUtils.showToastById(this@FeedbackActivity, R.string.net_error, Toast.LENGTH_LONG)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } else ToastUtils.showToastById(this@FeedbackActivity, R.string.net_error, Toast.LENGTH_LONG)
                }
            }
        })
    }
}
