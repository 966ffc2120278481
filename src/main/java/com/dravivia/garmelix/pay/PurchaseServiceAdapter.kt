/*
 * Shows a list of purchasable service plans in a RecyclerView and reports taps back through a
 * callback. getItemViewType splits the list into two view types: entries that are SkuToBeUsed get
 * the to-be-used row, and every other entry gets the plan row. onCreateViewHolder inflates the
 * matching layout and stores the parent's context, which onBindViewHolder later reads for strings
 * and drawables. Binding picks the price text, the plan images and the checked background from
 * each entry, and refreshDate swaps the whole list and rebinds every row.
 */
package com.dravivia.garmelix.pay

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.garmelix.R
import com.dravivia.garmelix.pay.inapp.SkuToBeUsed

/**
 * The list is replaced only through refreshDate; the callback receives row taps and the text for
 * each plan row's explanation requests.
 */
class PurchaseServiceAdapter(
    private var list: List<EKENSkuDetail>,
    private val mSkuDetailsAdapterCallBack: SkuDetailsAdapterCallBack
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType; onCreateViewHolder treats any value other than
     * SKU_DETAIL as the to-be-used layout, so the two ids must stay distinct.
     */
    val SKU_DETAIL = 1
    val SKU_TO_BE_USED = 2
    /**
     * Created once from the first parent's context and reused for every later inflation.
     */
    private var layoutInflater: LayoutInflater? = null
    /**
     * Set on each onCreateViewHolder call and read by onBindViewHolder, which works because
     * RecyclerView creates a holder before it binds it.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context)
        }
        val holder = if (viewType == SKU_DETAIL) {
            val view =
                layoutInflater!!.inflate(R.layout.item_purchase_detail_new2, parent, false)
            SkuDetailNewViewHolder(view)
        } else {
            val view =
                layoutInflater!!.inflate(R.layout.item_purchase_to_be_used, parent, false)
            SkuToBeUsedViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Plan row built with SkuDetailViewHolder: the name shows cycleDays, and the colour, text
        // size and visibility are reset on every bind so a recycled view does not keep an earlier
        // row's look.
        if (holder is PurchaseServiceAdapter.SkuDetailViewHolder) {
            val skuDetail = list.get(position)
            holder.mName.setText("" + skuDetail.cycleDays)

            val mSkuDetail = skuDetail.skuDetails
            holder.mPrice.setTextColor(context.resources.getColor(R.color.sku_price_txt))
            holder.cycleDays.visibility = View.VISIBLE
            holder.mPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            // The price comes from the attached skuDetails when present, otherwise from the
            // entry's own price string.
            if(mSkuDetail==null){
                holder.mPrice.text=skuDetail.price
            }
            else{
                holder.mPrice.setText(mSkuDetail.price)
            }
            holder.mDetail.setText(
                String.format(
                    context.resources.getString(R.string.sku_detail_txt),
                    skuDetail.cycleDays.toString(),
                    "" + skuDetail.serviceDuration
                )
            )
            holder.cycleDays.setText(skuDetail.serviceDuration.toString() + " " + context.resources.getString(R.string.purchase_days))
            holder.rootView.setOnClickListener { _ ->
                mSkuDetailsAdapterCallBack.onItemClick(skuDetail)
            }
            if (skuDetail.hasCheck) {
                holder.rootView.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.sku_info_item_single_r_selected,
                        null
                    )
                )
            } else {
                holder.rootView.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.sku_info_item_single_r_selector,
                        null
                    )
                )
            }
            // Only hot == 1 shows the tag; any other value, such as 0 or 2, hides it.
            if (skuDetail.hot == 1) {
                holder.isHot.visibility = View.VISIBLE
            } else {
                holder.isHot.visibility = View.GONE
            }

        } else if (holder is PurchaseServiceAdapter.SkuDetailNewViewHolder) {
            // Current plan row: both images and the background are set on every path, because a
            // recycled holder would otherwise keep the previous entry's drawables.
            val skuDetail = list.get(position)
            val mSkuDetail = skuDetail.skuDetails
            // Same price rule as above: the attached skuDetails price wins, and the entry's price
            // is the fallback when it is null.
            if(mSkuDetail==null){
                holder.mPrice.text=skuDetail.price
            }
            else{
                holder.mPrice.setText(mSkuDetail.price)
            }
            holder.mDetail.setText(
                String.format(
                    context.resources.getString(R.string.sku_detail_service_txt),
                    skuDetail.serviceDuration
                )
            )

            // Images are chosen by serviceDuration. 365 gives the h set, with a separate history
            // image when cycleDays is 14. 180 gives the m set, and any other value, such as 90 or
            // 30, gives the l set.
            if (skuDetail.serviceDuration == 365) {
                holder.mServiceImg.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.server_cycle_day_h,
                        null
                    )
                )
                if (skuDetail.cycleDays == 14) {
                    holder.mHistoryImg.setBackground(
                        context.resources.getDrawable(
                            R.mipmap.history_cycle_day_h_14,
                            null
                        )
                    )
                } else {
                    holder.mHistoryImg.setBackground(
                        context.resources.getDrawable(
                            R.mipmap.history_cycle_day_h,
                            null
                        )
                    )
                }
            } else if (skuDetail.serviceDuration == 180) {
                holder.mServiceImg.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.server_cycle_day_m,
                        null
                    )
                )
                holder.mHistoryImg.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.history_cycle_day_m,
                        null
                    )
                )
            } else {
                holder.mServiceImg.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.server_cycle_day_l,
                        null
                    )
                )
                holder.mHistoryImg.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.history_cycle_day_l,
                        null
                    )
                )
            }
            holder.rootView.setOnClickListener { _ ->
                mSkuDetailsAdapterCallBack.onItemClick(skuDetail)
            }
            // The service explanation formats serviceDuration twice and then cycleDays, so the
            // string resource must take three arguments in that order; for example 365, 365, 14.
            holder.mServiceLayout.setOnClickListener { v ->
                var mTitle = context.resources.getString(R.string.pur_service_days)
                val mContent = java.lang.String.format(
                    context.resources.getString(R.string.service_days_introduce),
                    skuDetail.serviceDuration, skuDetail.serviceDuration,
                    skuDetail.cycleDays
                )
                mSkuDetailsAdapterCallBack.onItemExplainClick(mTitle, mContent)
            }
            // The history explanation uses only cycleDays; for example, 14 becomes the single
            // argument of history_cycledays.
            holder.mHistoryLayout.setOnClickListener { v ->
                var mTitle = context.resources.getString(R.string.history_record)
                val mContent = java.lang.String.format(
                    context.resources.getString(R.string.history_cycledays),
                    skuDetail.cycleDays
                )
                mSkuDetailsAdapterCallBack.onItemExplainClick(mTitle, mContent)
            }
            // hasCheck marks the chosen plan. The adapter never changes it itself, so a new
            // selection shows only after the caller updates the entries and calls refreshDate.
            if (skuDetail.hasCheck) {
                holder.rootView.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.sku_info_item_single_r_selected,
                        null
                    )
                )
            } else {
                holder.rootView.setBackground(
                    context.resources.getDrawable(
                        R.mipmap.sku_info_item_single_r_selector,
                        null
                    )
                )
            }

        } else {
            // These casts hold because getItemViewType returns SKU_TO_BE_USED only for SkuToBeUsed
            // entries, and only those are inflated with SkuToBeUsedViewHolder.
            holder as PurchaseServiceAdapter.SkuToBeUsedViewHolder
            val skuToBeUsed = list[position] as SkuToBeUsed
            holder.cycleDays.visibility = View.VISIBLE
            // The price slot shows a fixed status text instead of a price, and the time slot shows
            // the entry's cycleDays.
            holder.mPrice.setText(context.getString(R.string.to_be_used_status))
            holder.mDetail.setText(skuToBeUsed.info)
            holder.cycleDays.setText("" + skuToBeUsed.cycleDays)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Dispatches on the runtime type of the entry; this is the only place that decides which
     * holder a position gets.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position] is SkuToBeUsed) SKU_TO_BE_USED else SKU_DETAIL
    }

    /**
     * Holder for the older plan layout; every id must exist in the layout it wraps, since each
     * lookup is stored in a non-null field.
     */
    inner class SkuDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mName: TextView = itemView.findViewById(R.id.sku_name)
        var mDetail: TextView = itemView.findViewById(R.id.sku_detail)
        var cycleDays: TextView = itemView.findViewById(R.id.sku_time)
        var rootView: RelativeLayout = itemView.findViewById(R.id.root_view)
        var mPrice: TextView = itemView.findViewById(R.id.sku_price)
        var isHot: RelativeLayout = itemView.findViewById(R.id.is_hot_tag)
    }

    /**
     * Holder for the to-be-used layout; rootView is a LinearLayout here, unlike the RelativeLayout
     * in SkuDetailViewHolder.
     */
    inner class SkuToBeUsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mDetail: TextView = itemView.findViewById(R.id.sku_detail)
        var cycleDays: TextView = itemView.findViewById(R.id.sku_time)
        var rootView: LinearLayout = itemView.findViewById(R.id.root_view)
        var mPrice: TextView = itemView.findViewById(R.id.sku_price)
    }

    /**
     * Holder for item_purchase_detail_new2; its two clickable areas carry the explanation
     * listeners set during binding.
     */
    inner class SkuDetailNewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mPrice: TextView = itemView.findViewById(R.id.sku_price)
        var mDetail: TextView = itemView.findViewById(R.id.sku_detail)
        var mServiceImg: ImageView = itemView.findViewById(R.id.sku_service_img)
        var mHistoryImg: ImageView = itemView.findViewById(R.id.sku_history_img)
        var mServiceLayout: RelativeLayout = itemView.findViewById(R.id.sku_service_layout)
        var mHistoryLayout: RelativeLayout = itemView.findViewById(R.id.sku_history_layout)
        var rootView: LinearLayout = itemView.findViewById(R.id.root_view)
    }

    /**
     * Replaces the whole list and rebinds every row; no diff is computed, so individual changes
     * get no item animations.
     */
    fun refreshDate(newList: List<EKENSkuDetail>) {
        this.list = newList
        notifyDataSetChanged()
    }

    /**
     * Implemented by the hosting screen. onItemClick gets the tapped entry, and onItemExplainClick
     * gets a resource title plus the already formatted explanation text.
     */
    public interface SkuDetailsAdapterCallBack {
        fun onItemClick(skuDetail: EKENSkuDetail?)
        fun onItemExplainClick(title: String, skuDetail: String)
    }
}
