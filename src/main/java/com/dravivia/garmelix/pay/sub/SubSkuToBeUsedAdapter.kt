/*
 * Lists subscription periods already bought, one row per SubSkuDetail, using the same view ids as
 * the purchase list but a different layout file. The name column shows the remaining days, and the
 * price column shows a status label chosen by isCurrentService. Taps go to this adapter's own
 * SkuDetailsAdapterCallBack, which is a separate type from the purchase adapter's interface.
 */
package com.dravivia.garmelix.pay.sub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.garmelix.R

class SubSkuToBeUsedAdapter(private val skuDetails: List<SubSkuDetail>, private val  skuDetailsAdapterCallBack: SkuDetailsAdapterCallBack) : RecyclerView.Adapter<SubSkuToBeUsedAdapter.MyViewHolder>() {
    /**
     * Set in onCreateViewHolder before any bind, so the resource lookups in onBindViewHolder find
     * it initialised.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        context = parent.context
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sku_sub_detail_to_be_used, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // For leftDays 30 the name reads "30天".
        holder.mName.text = skuDetails[position].leftDays.toString() + "天"
        holder.mPrice.setTextColor(context.resources.getColor(R.color.blue))
        holder.cycleDays.visibility = View.VISIBLE
        holder.mPrice.setTextSize(2, 28f)

        // Only the current service appends its remaining days to the info, so info "Basic" with
        // leftDays 12 becomes "Basic<剩余12天>". Items waiting to start show the plain info.
        if (skuDetails[position].isCurrentService) {
            holder.mPrice.text = "正在使用"
            holder.mDetail.text = skuDetails[position].info + "<剩余"+skuDetails[position].leftDays+"天>"
        } else {
            holder.mPrice.text = "待使用"
            holder.mDetail.text = skuDetails[position].info
        }

        holder.cycleDays.text = "" + skuDetails[position].serviceDuration
        // The callback receives the item at the position bound here and decides what a selection
        // means.
        holder.rootView.setOnClickListener {
            skuDetailsAdapterCallBack.onItemClick(skuDetails[position])
        }
        // Setting the background in both branches stops a recycled row from carrying over another
        // item's selected state.
        if (skuDetails[position].hasCheck){
            holder.rootView.background = context.resources.getDrawable(R.drawable.device_info_item_single_r_selected, null)
        }else{
            holder.rootView.background = context.resources.getDrawable(R.drawable.device_info_item_single_r_selector, null)
        }
    }

    override fun getItemCount(): Int {
        return skuDetails.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mName: TextView = itemView.findViewById<View>(R.id.sku_name) as TextView
        var mDetail: TextView = itemView.findViewById<View>(R.id.sku_detail) as TextView
        var cycleDays: TextView = itemView.findViewById<View>(R.id.sku_time) as TextView
        var rootView: LinearLayout = itemView.findViewById<View>(R.id.root_view) as LinearLayout
        var mPrice: TextView = itemView.findViewById<View>(R.id.sku_price) as TextView
    }

    interface SkuDetailsAdapterCallBack{
        fun onItemClick(subSkuDetail: SubSkuDetail)
    }
}
