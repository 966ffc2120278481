/*
 * Shows purchasable subscription products in a RecyclerView, one row per SubSkuDetail, and reports
 * row taps through SkuDetailsAdapterCallBack. The adapter never edits the list or hasCheck itself;
 * the caller owns both and must rebind the rows for the selected background to move.
 */
package com.dravivia.garmelix.pay.sub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.SkuDetails
import com.dravivia.garmelix.R

class SubSkuAdapter(private val skuDetails: List<SubSkuDetail>, private val  skuDetailsAdapterCallBack: SkuDetailsAdapterCallBack) : RecyclerView.Adapter<SubSkuAdapter.MyViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder, which runs before any bind, so the resource
     * lookups in onBindViewHolder find it initialised.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        context = parent.context
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sku_sub_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.mName.text = skuDetails[position].title + "（订阅）"
        // This local shadows the list property, which is why the later lines reach the list as
        // this.skuDetails.
        val skuDetails: SkuDetails? = skuDetails[position].skuDetails
        holder.mPrice.setTextColor(context.resources.getColor(R.color.blue))
        // Colour, size and visibility are reset on each bind because a recycled holder keeps the
        // previous row's settings.
        holder.cycleDays.visibility = View.VISIBLE
        holder.mPrice.setTextSize(2, 28f)
        // Without attached SkuDetails the stored price string is shown, otherwise the price from
        // the billing library.
        if (skuDetails == null) {
            holder.mPrice.text = this.skuDetails[position].price
        } else {
            holder.mPrice.text = skuDetails.price
        }
        holder.mDetail.text = this.skuDetails[position].info
        holder.cycleDays.text = "" + this.skuDetails[position].serviceDuration
        holder.rootView.setOnClickListener {
            skuDetailsAdapterCallBack.onItemClick(this.skuDetails[position])
        }
        // Assigning a background in both branches keeps a recycled row from showing another item's
        // selected state.
        if (this.skuDetails[position].hasCheck){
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
