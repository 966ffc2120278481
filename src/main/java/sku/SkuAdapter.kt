/*
 * Binds a mixed list of purchase rows to two row layouts. getItemViewType picks SKU_DETAIL for a
 * ProductItem and SKU_TO_BE_USED otherwise, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it by holder class. Product rows show service days, a price, info and
 * cycle days, and report taps through OnSkuSelectedListener. Queued rows show a fixed status text
 * in place of a price. The adapter never changes an item's selection itself; the highlight follows
 * hasCheck at bind time.
 */
package sku

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dravivia.garmelix.R
import purchase.QueueItem

/**
 * The list mixes ProductItem and QueueItem. Any other BillingItem subtype gets view type SKU_TO_BE_USED
 * and fails the cast in onBindViewHolder.
 */
class SkuAdapter(
    private val list: List<BillingItem?>,
    private val mSkuDetailsAdapterCallBack: OnSkuSelectedListener
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder; RecyclerView creates a holder before binding it,
     * so the bind code can read it.
     */
    lateinit var context: Context

    /**
     * Created once from the first parent and reused for every later row.
     */
    private var layoutInflater: LayoutInflater? = null
    val SKU_DETAIL: Int = 1
    val SKU_TO_BE_USED: Int = 2
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        context = viewGroup.context
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.context)
        }
        val viewHolder: ViewHolder
        if (i == SKU_DETAIL) {
            val view = layoutInflater!!.inflate(R.layout.item_sku_detail, viewGroup, false)
            viewHolder = SkuDetailViewHolder(view)
        } else {
            val view = layoutInflater!!.inflate(R.layout.item_sku_detail_to_be_used, viewGroup, false)
            viewHolder = SkuToBeUsedViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        i: Int
    ) {
        // The holder class follows getItemViewType, so the item at i is a ProductItem in this
        // branch.
        if (viewHolder is SkuDetailViewHolder) {
            val skuDetailViewHolder = viewHolder
            val skuDetails: BillingItem? = list.get(i)
            val skuDetail = (skuDetails as ProductItem)
            // Service days followed by the days text, e.g. a serviceDuration of 30 shows 30, a
            // space, then the purchase_days string.
            skuDetailViewHolder.mName.text =
                skuDetail.serviceDuration.toString() + " " + context.resources.getString(R.string.purchase_days)

            val skuDates = skuDetail.skuDetails
            // Color, size and visibility are set on every bind because holders are recycled
            // between rows.
            skuDetailViewHolder.mPrice.setTextColor(context.resources.getColor(R.color.blue))
            skuDetailViewHolder.cycleDays.visibility = View.VISIBLE
            skuDetailViewHolder.mPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)

            // The billing price is shown once SkuDetails is loaded; until then the server's price
            // string is shown.
            if (skuDates == null) {
                skuDetailViewHolder.mPrice.text = skuDetail.price
            } else {
                skuDetailViewHolder.mPrice.text = skuDates.price
            }

            skuDetailViewHolder.mDetail.text = skuDetail.info
            skuDetailViewHolder.cycleDays.text = "" + skuDetail.cycleDays
            // The tap only passes the item on; a new highlight appears only after the receiver
            // updates hasCheck and the row is bound again.
            skuDetailViewHolder.rootView.setOnClickListener(View.OnClickListener { v: View? ->
                mSkuDetailsAdapterCallBack.onSkuSelected(
                    skuDetail
                )
            })
            if (skuDetail.hasCheck) {
                skuDetailViewHolder.rootView.background =
                    context.resources.getDrawable(R.drawable.device_info_item_single_r_selected, null)
            } else {
                skuDetailViewHolder.rootView.background =
                    context.resources.getDrawable(R.drawable.device_info_item_single_r_selector, null)
            }
        } else {
            // Every item that is not a ProductItem is assumed to be a QueueItem.
            val skuToBeUsedViewHolder = viewHolder as SkuToBeUsedViewHolder
            val skuToBeUsed = (list.get(i) as QueueItem)
            skuToBeUsedViewHolder.cycleDays.visibility = View.VISIBLE
            // Queued services have no price here, so the price view shows the to-be-used status
            // text instead.
            skuToBeUsedViewHolder.mPrice.text = context.getString(R.string.to_be_used_status)

            skuToBeUsedViewHolder.mDetail.text = skuToBeUsed.info
            skuToBeUsedViewHolder.cycleDays.text = "" + skuToBeUsed.cycleDays
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry is not a ProductItem, so it also gets SKU_TO_BE_USED.
        return if (list.get(position) is ProductItem) {
            SKU_DETAIL
        } else {
            SKU_TO_BE_USED
        }
    }

    /**
     * Receives the ProductItem whose row was tapped.
     */
    interface OnSkuSelectedListener {
        fun onSkuSelected(skuDetail: ProductItem)
    }

    /**
     * Looks up the same view ids as the detail holder except sku_name.
     */
    inner class SkuToBeUsedViewHolder(itemView: View) : ViewHolder(itemView) {
        var mDetail: TextView

        var cycleDays: TextView
        var rootView: LinearLayout
        var mPrice: TextView

        init {
            mDetail = itemView.findViewById<TextView>(R.id.sku_detail)
            cycleDays = itemView.findViewById<TextView>(R.id.sku_time)
            rootView = itemView.findViewById(R.id.root_view)
            mPrice = itemView.findViewById<TextView>(R.id.sku_price)
        }
    }

    inner class SkuDetailViewHolder(itemView: View) : ViewHolder(itemView) {
        var mName: TextView

        var mDetail: TextView

        var cycleDays: TextView
        var rootView: LinearLayout
        var mPrice: TextView

        init {
            mName = itemView.findViewById<TextView>(R.id.sku_name)
            mDetail = itemView.findViewById<TextView>(R.id.sku_detail)
            cycleDays = itemView.findViewById<TextView>(R.id.sku_time)
            rootView = itemView.findViewById(R.id.root_view)
            mPrice = itemView.findViewById<TextView>(R.id.sku_price)
        }
    }
}
