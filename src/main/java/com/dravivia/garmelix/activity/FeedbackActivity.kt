/*
 * Lets the user type feedback and send it through RequestManager, then reports the server's answer
 * with a toast. Tapping the send image button reads the text field and calls feedbackContent,
 * which hands the text and a callback to the request layer. The callback moves to the UI thread,
 * closes the shared progress dialog, reads resultCode from the JSON reply and picks a message,
 * closing the screen only on success.
 */
package com.dravivia.garmelix.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.dravivia.garmelix.R
import com.dravivia.garmelix.sth.BaseActivity
import com.dravivia.garmelix.sth.LogUtil
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack
import com.dravivia.onlinehelp.net.RequestManager
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Assigning the flag replaces any other system UI flags; the light status bar flag makes
        // status bar icons dark.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        findViewById<TextView>(R.id.activity_title).text = resources.getText(R.string.feedback_title)
        findViewById<Button>(R.id.btn_right).text = resources.getText(R.string.feedback_send)
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(View.OnClickListener { finish() })
        // The toolbar button gets the send label but is hidden; sending goes only through the
        // feedback_send image button.
        findViewById<Button>(R.id.btn_right).setVisibility(View.INVISIBLE)
        findViewById<ImageButton>(R.id.feedback_send).setOnClickListener(View.OnClickListener { v: View? ->
            val content: String = findViewById<EditText>(R.id.et_feedback).text.toString()
            // TextUtils.isEmpty is true only for null or length 0, so an empty field sends nothing
            // while whitespace-only text is still sent.
            if (!TextUtils.isEmpty(content)) {
                feedbackContent(content)
            }
        })
    }

    private fun feedbackContent(content: String?) {
        RequestManager.getInstance().feedbackContent(this, content, object : RequestCallBack() {
            override fun onResult(res: Int, data: Any?) {
                // Toasts, dialog closing and finish() touch views, so they are posted to the main
                // thread whatever thread onResult runs on.
                runOnUiThread {
                    ProgressDialog.closeProgressDialog()
                    // res 0 means a reply arrived; any other value shows the net_error toast and
                    // keeps the screen open.
                    if (res == 0) {
                        try {
                            val jsonObject: JSONObject = data as JSONObject
                            LogUtil.d("feedback", jsonObject.toString())
                            // has() is checked first because getInt on a missing key throws
                            // JSONException. Example: resultCode 0 toasts save_success and
                            // finishes, 10030 toasts feedback_deny and stays, 5 or no key toasts
                            // net_error.
                            if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                                Toast.makeText(
                                    this@FeedbackActivity,
                                    R.string.save_success,
                                    Toast.LENGTH_LONG
                                ).show()
                                finish()
                            } else if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 10030) {
                                Toast.makeText(
                                    this@FeedbackActivity,
                                    R.string.feedback_deny,
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@FeedbackActivity,
                                    R.string.net_error,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } catch (e: JSONException) {
                            // A JSON error is only printed, so the user gets no toast in that
                            // case.
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(this@FeedbackActivity, R.string.net_error, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        })
    }
}
