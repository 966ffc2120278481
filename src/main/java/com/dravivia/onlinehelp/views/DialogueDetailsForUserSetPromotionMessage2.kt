/*
 * Handles the reply to a promotion-setting request from the user dialogue screen. When res is 0,
 * it stores vls in mPromotionValue, broadcasts it as the "promotion" extra, and one second later
 * refreshes talkInfoAdapter and closes the progress dialog. Any other res closes the dialog and
 * shows a long failure toast.
 */
package com.dravivia.onlinehelp.views

import android.content.Intent
import android.os.Handler
import android.widget.Toast

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack

class DialogueDetailsForUserSetPromotionMessage2(private val vls:Int,private val user: DialogueDetailsForUser):RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        if (res == 0) {
            DoorbellApplication.mPromotionValue = vls

            var i=vls
            var intent=Intent(DoorbellApplication.ACTION_UPDATE_PROMOTION_SWITCH)
            intent.putExtra("promotion",i)
            user.sendBroadcast(intent)

            user. runOnUiThread {
                // The Handler is created on the UI thread, so the delayed adapter refresh runs on
                // the main thread.
                Handler().postDelayed({
                    user.talkInfoAdapter.notifyDataSetChanged()
                    ProgressDialog.closeProgressDialog()
                },1000)
            }
        } else {
            user. runOnUiThread {
                ProgressDialog.closeProgressDialog()
                Toast.makeText(user, R.string.cd_key_tips_fail, Toast.LENGTH_LONG).show()
            }
        }
    }
}
