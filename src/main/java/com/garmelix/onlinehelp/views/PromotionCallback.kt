/*
 * Handles the server reply when the customer service center saves a promotion setting. On code 0
 * it records the value in DoorbellApplication.promotionValue and broadcasts it. One second later
 * it updates the promotion controls and the advertisement message list. Any other code closes the
 * progress dialog and shows a short save-failed toast.
 */
package com.garmelix.onlinehelp.views

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.ValueListener
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.widget.ProgressDialogs
import com.garmelix.doorbell.widget.ToastUtils

class PromotionCallback(
    private val promotion: Int,
    private val center: CustomerServiceCenter
) : ValueListener {

    private fun postRefreshDelayed(center: CustomerServiceCenter) {
        // The Handler is created inside runOnUiThread, so it binds to the main looper and the
        // delayed refresh touches views on the UI thread.
        Handler().postDelayed({
            refreshPromotionView(center)
        }, 1000)
    }

    private fun refreshPromotionView(center: CustomerServiceCenter) {
        // A stored value of 0 hides the promotion panel. Any other value unchecks the switch and
        // shows the panel only when the current tab is 2; on other tabs the panel keeps its
        // visibility.
        if (DoorbellApplication.promotionValue == 0) {
            (center.getViewById(DoorbellR.id.promotion_layout) as LinearLayout).setVisibility(View.GONE)
        } else {
            (center.getViewById(DoorbellR.id.promotion_sw) as Switch).setChecked(false)
            if (center.getCurrentTab() == 2) {
                (center.getViewById(DoorbellR.id.promotion_layout) as LinearLayout).setVisibility(View.VISIBLE)
            }
        }
        // The advertisement list is refreshed in both branches before the progress dialog is
        // closed.
        val adapter: RecyclerView.Adapter<*> = center.messageForAdvertiseAdapter
        adapter.notifyDataSetChanged()
        ProgressDialogs.dismiss()
    }

    private fun showSaveFailed(center: CustomerServiceCenter) {
        ProgressDialogs.dismiss()
        ToastUtils.showToastById(center, R.string.save_failed, Toast.LENGTH_SHORT)
    }

    override fun onChange(code: Int, obj: Any?) {
        if (code == 0) {
            DoorbellApplication.promotionValue = promotion
            val intent = Intent(DoorbellApplication.updatePromotionSwitchAction)
            intent.putExtra("promotion", promotion)
            center.sendBroadcast(intent)
            center.runOnUiThread { postRefreshDelayed(center) }
        } else {
            center.runOnUiThread { showSaveFailed(center) }
        }
    }
}
