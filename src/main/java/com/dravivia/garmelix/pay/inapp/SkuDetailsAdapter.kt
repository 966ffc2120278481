/*
 * Shows a list of purchasable products as RecyclerView rows and reports which one the user taps.
 * The adapter inflates a row layout whose holder caches five views, then binds each ProductItem's
 * title, price, description and duration into them. Tapping a row passes its ProductItem to the
 * callback, and the row's background shows whether the item is checked.
 */
package com.dravivia.garmelix.pay.inapp

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.garmelix.R
import sku.ProductItem

class SkuDetailsAdapter(
    private val skuDetails: List<ProductItem>,
    private val skuDetailsAdapterCallBack: SkuDetailsAdapterCallBack
) : RecyclerView.Adapter<SkuDetailsAdapter.MyViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder, which RecyclerView calls before any bind, so
     * onBindViewHolder can read resources from it.
     */
    lateinit var context: Context
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
        context = viewGroup.context
        return MyViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_sku_detail,
                viewGroup, false
            )
        )
    }

    override fun onBindViewHolder(
        myViewHolder: MyViewHolder,
        i: Int
    ) {
        myViewHolder.mName.text = skuDetails[i].title
        val skuDetail = skuDetails[i].skuDetails
        // Color, visibility and text size are set on every bind because holders are recycled
        // across rows.
        myViewHolder.mPrice.setTextColor(context.resources.getColor(R.color.blue))
        myViewHolder.cycleDays.visibility = View.VISIBLE
        myViewHolder.mPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        // Uses the price on the attached skuDetails object when it exists; only when that is null
        // does the row show the product's own price field.
        if (skuDetail == null) {
            myViewHolder.mPrice.text = skuDetails[i].price
        } else {
            myViewHolder.mPrice.text = skuDetail.price
        }
        myViewHolder.mDetail.text = skuDetails[i].info
        myViewHolder.cycleDays.text = "" + skuDetails[i].serviceDuration
        myViewHolder.rootView.setOnClickListener(View.OnClickListener { v ->
            skuDetailsAdapterCallBack.onItemClick(
                skuDetails[i]
            )
        })
        // Checked items get the fixed selected drawable, and the others get the selector drawable.
        if (skuDetails[i].hasCheck) {
            myViewHolder.rootView.background =
                context.resources.getDrawable(R.drawable.device_info_item_single_r_selected, null)
        } else {
            myViewHolder.rootView.background =
                context.resources.getDrawable(R.drawable.device_info_item_single_r_selector, null)
        }
    }

    override fun getItemCount(): Int {
        return skuDetails.size
    }

    /**
     * The host implements this to receive the tapped ProductItem.
     */
    interface SkuDetailsAdapterCallBack {
        fun onItemClick(skuDetail: ProductItem?)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mName: TextView = itemView.findViewById<TextView>(R.id.sku_name)
        var mDetail: TextView = itemView.findViewById<TextView>(R.id.sku_detail)
        var cycleDays: TextView = itemView.findViewById<TextView>(R.id.sku_time)
        var rootView: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.root_view)
        var mPrice: TextView = itemView.findViewById<TextView>(R.id.sku_price)
    }
}
