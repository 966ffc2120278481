/*
 * Handles the server reply to a promotion setting change made from DialogueDetailsForUser. On code
 * 0 it stores the new value globally, broadcasts it with the promotion extra under the
 * update-promotion action, and redraws the talk list one second later. Any other code closes the
 * progress dialog and shows a failure toast. Each UI step runs through runOnUiThread.
 */
package com.garmelix.onlinehelp.views

import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.ValueListener
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils

class DialogueDetailsPromotionCallback(
    private val promotion: Int,
    private val user: DialogueDetailsForUser
) : ValueListener {

    private fun postRefreshDelayed(user: DialogueDetailsForUser) {
        // Handler() binds to the current thread's looper. It is created inside runOnUiThread, so
        // the delayed refresh also runs on the UI thread.
        Handler().postDelayed({
            refreshTalkList(user)
        }, 1000)
    }

    private fun refreshTalkList(user: DialogueDetailsForUser) {
        // The talk list is redrawn to reflect the new promotionValue.
        val adapter: RecyclerView.Adapter<*> = user.talkInfoAdapter
        adapter.notifyDataSetChanged()
        ProgressDialogs.dismiss()
    }

    private fun showSaveFailed(user: DialogueDetailsForUser) {
        ProgressDialogs.dismiss()
        ToastUtils.showToastById(user, R.string.cd_key_tips_fail, Toast.LENGTH_LONG)
    }

    override fun onChange(code: Int, obj: Any?) {
        if (code == 0) {
            DoorbellApplication.promotionValue = promotion
            val intent = Intent(DoorbellApplication.updatePromotionSwitchAction)
            intent.putExtra("promotion", promotion)
            user.sendBroadcast(intent)
            user.runOnUiThread { postRefreshDelayed(user) }
        } else {
            user.runOnUiThread { showSaveFailed(user) }
        }
    }
}
