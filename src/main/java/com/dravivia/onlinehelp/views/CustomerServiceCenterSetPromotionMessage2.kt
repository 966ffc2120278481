/*
 * Handles the reply to a promotion-setting request. When res is 0, it stores vls in the shared
 * mPromotionValue, broadcasts it as the "promotion" extra, and one second later updates the
 * promotion views, refreshes the advertise adapter and closes the progress dialog. Any other res
 * closes the progress dialog and shows a save-failed toast.
 */
package com.dravivia.onlinehelp.views

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast

import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.widget.ProgressDialog
import com.dravivia.onlinehelp.net.RequestCallBack

class CustomerServiceCenterSetPromotionMessage2(private val vls: Int, private val center: CustomerServiceCenter) : RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        if (res == 0) {
            DoorbellApplication.mPromotionValue = vls

            var i=vls
            var intent=Intent(DoorbellApplication.ACTION_UPDATE_PROMOTION_SWITCH)
            intent.putExtra("promotion",i)
            center.sendBroadcast(intent)

            center. runOnUiThread {
                // The Handler is created inside runOnUiThread, so the delayed block runs on the
                // main thread.
                Handler().postDelayed({
                    // This reads the shared value when the delay ends, not vls, so a later change
                    // made within that second decides the outcome.
                    if (DoorbellApplication.mPromotionValue == 0) {
                        center.findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.GONE
                    } else {
                        center. findViewById<Switch>(R.id.promotion_sw).isChecked = false
                        // For example, with a nonzero value the switch is unchecked, but the
                        // layout is shown only when the screen type is 2.
                        if (center.getMCurrentScreenType() == 2) {
                            center.findViewById<LinearLayout>(R.id.promotion_layout).visibility = View.VISIBLE
                        }

                    }
                    center. messageForAdvertiseAdapter.notifyDataSetChanged()
                    ProgressDialog.closeProgressDialog()
                },1000)
            }
        } else {
            center. runOnUiThread {
                ProgressDialog.closeProgressDialog()
                Toast.makeText(center, R.string.save_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
