/*
 * Fills a RecyclerView list of purchase options. It binds each entry's price, service days and
 * cycle days into row views and passes taps to a host-supplied SkuCallback. onCreateViewHolder
 * picks a layout from the view type that getItemViewType reports. onBindViewHolder then branches
 * on the holder's class, so the holder that was created decides which fields get filled. The
 * context field is set while creating holders and read while binding, so binding relies on
 * RecyclerView creating a holder first.
 */
package sku.list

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
import purchase.QueueItem

/**
 * skuItems is the list that is shown, and updateItems replaces it. callback receives row
 * selections and requests to open info dialogs.
 */
class SkuDetailAdapter(private var skuItems: MutableList<SkuItem>, private val callback: SkuCallback)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder. Reading it before any holder has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Created on the first onCreateViewHolder call and reused for every later inflation.
     */
    private var layoutInflater: LayoutInflater? = null
    /**
     * onCreateViewHolder maps this value to the item_purchase_detail_new2 layout.
     */
    private val viewTypeItem = 1
    /**
     * Any view type other than viewTypeItem, including this one, gets the item_purchase_to_be_used
     * layout.
     */
    private val viewTypeToBeUsed = 2

    override fun getItemCount(): Int {
        return skuItems.size
    }

    /**
     * Entries that are SkuItem instances report viewTypeItem. Only other entries would report
     * viewTypeToBeUsed.
     */
    override fun getItemViewType(position: Int): Int {
        return when (skuItems[position]) {
            is SkuItem -> viewTypeItem
            else -> viewTypeToBeUsed
        }
    }

    /**
     * The adapter keeps a reference to newList itself, not a copy. notifyDataSetChanged rebinds
     * every visible row without item animations.
     */
    fun updateItems(newList: MutableList<SkuItem>) {
        skuItems = newList
        notifyDataSetChanged()
    }

    /**
     * The branch is chosen by the holder's runtime class, not by getItemViewType, so each holder
     * class fills its own set of views.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is SkuItemViewHolder) {
            val skuItem = skuItems[position]

            holder.daysView.text = skuItem.cycleDays.toString()
            val skuDetail = skuItem.skuDetails
            // Colour, visibility and text size are set again on every bind so that a recycled row
            // does not keep state from the item it showed before.
            holder.priceView.setTextColor(context.resources.getColor(R.color.sku_price_txt))
            holder.indexView.visibility = View.VISIBLE
            holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)

            // A null skuDetails falls back to the plain price text. Otherwise the price comes from the
            // detail object.
            if (skuDetail == null) {
                holder.priceView.text = skuItem.price
            } else {
                holder.priceView.text = skuDetail.price
            }

            // The format string takes cycleDays first, then serviceDays. For example, 7 and 30 fill
            // the two placeholders with "7" and "30".
            val detailInfo = String.format(context.resources.getString(R.string.sku_detail_txt),
                                    skuItem.cycleDays.toString(), skuItem.serviceDays.toString())
            holder.detailView.text = detailInfo
            // For example, serviceDays 30 gives "30", then a space, then the purchase_days string.
            holder.indexView.text = skuItem.serviceDays.toString() + ' ' + context.resources.getString(R.string.purchase_days)
            // A new listener is set on each bind and captures this position's item, so a recycled
            // row reports its current entry.
            holder.itemLayout.setOnClickListener { callback.onSkuSelected(skuItem) }

            // hasCheck only picks the drawable here. The selection itself is stored in the item.
            if (skuItem.hasCheck) {
                holder.itemLayout.setBackground(context.resources.getDrawable(R.mipmap.sku_info_item_single_r_selected, null))
            } else {
                holder.itemLayout.setBackground(context.resources.getDrawable(R.mipmap.sku_info_item_single_r_selector, null))
            }

            // The badge shows only when hot is exactly 1. Any other value, such as 0 or 2, hides
            // it.
            if (skuItem.hot == 1) {
                holder.badgeLayout.visibility = View.VISIBLE
            } else {
                holder.badgeLayout.visibility = View.GONE
            }

        } else if (holder is SkuDetailViewHolder) {

            val skuItem = skuItems[position]
            val skuDetail = skuItem.skuDetails

            if (skuDetail == null) {
                holder.priceView.text = skuItem.price
            } else {
                holder.priceView.text = skuDetail.price
            }

            // Unlike the first branch, this passes serviceDays as an Int, so the placeholder must
            // accept an integer.
            val detailInfo = String.format(context.resources.getString(R.string.sku_detail_service_txt), skuItem.serviceDays)
            holder.detailView.text = detailInfo

            // serviceDays selects the image set: 365 uses the "h" images, 180 the "m" images, and any
            // other value, including 0, the "l" images.
            if (skuItem.serviceDays == 365) {
                holder.serviceImage.setBackground(context.resources.getDrawable(R.mipmap.server_cycle_day_h, null))
                // The 14-day history image exists only within the 365 set. Other cycleDays values with
                // 365 use the general "h" history image.
                if (skuItem.cycleDays == 14) {
                    holder.historyImage.setBackground(context.resources.getDrawable(R.mipmap.history_cycle_day_h_14, null))
                } else {
                    holder.historyImage.setBackground(context.resources.getDrawable(R.mipmap.history_cycle_day_h, null))
                }
            } else if (skuItem.serviceDays == 180) {
                holder.serviceImage.setBackground(context.resources.getDrawable(R.mipmap.server_cycle_day_m, null))
                holder.historyImage.setBackground(context.resources.getDrawable(R.mipmap.history_cycle_day_m, null))
            } else {
                holder.serviceImage.setBackground(context.resources.getDrawable(R.mipmap.server_cycle_day_l, null))
                holder.historyImage.setBackground(context.resources.getDrawable(R.mipmap.history_cycle_day_l, null))
            }

            // A tap on the row reports the selection. The service and history layouts below set
            // their own listeners, which open dialogs instead.
            holder.rootView.setOnClickListener { callback.onSkuSelected(skuItem) }
            holder.serviceLayout.setOnClickListener {
                // The title and text are built when the tap happens, from the skuItem captured at
                // bind time.
                val title = context.resources.getString(R.string.pur_service_days)
                // service_days_introduce takes serviceDays twice, then cycleDays. The argument order must match
                // its placeholders.
                val info = String.format(context.resources.getString(R.string.service_days_introduce),
                    skuItem.serviceDays, skuItem.serviceDays, skuItem.cycleDays)
                callback.showInfoDialog(title, info)
            }
            holder.historyLayout.setOnClickListener {
                val title = context.resources.getString(R.string.history_record)
                // history_cycledays takes one argument, cycleDays. For example, 14 fills its
                // single placeholder.
                val info = String.format(context.resources.getString(R.string.history_cycledays),
                    skuItem.cycleDays)
                callback.showInfoDialog(title, info)
            }

            // Same selection rule as the first branch, applied to the whole row.
            if (skuItem.hasCheck) {
                holder.rootView.setBackground(context.resources.getDrawable(R.mipmap.sku_info_item_single_r_selected, null))
            } else {
                holder.rootView.setBackground(context.resources.getDrawable(R.mipmap.sku_info_item_single_r_selector, null))
            }

        } else {

            // Any holder that is neither of the two classes above must be a ToBeUsedViewHolder, or
            // this cast throws ClassCastException.
            val holderToBeUsed = holder as ToBeUsedViewHolder

            // The entry at this position must be a QueueItem for the cast to succeed. Its info and
            // cycleDays fill the row.
            val element = skuItems[position] as QueueItem
            // Visibility is set again on each bind because a recycled row may have had the view
            // hidden.
            holderToBeUsed.timeView.visibility = View.VISIBLE
            holderToBeUsed.priceView.text = context.getString(R.string.to_be_used_status)
            holderToBeUsed.detailView.text = element.info
            // Concatenating with an empty string turns the number into text. For example, 7
            // becomes "7".
            holderToBeUsed.timeView.text = "" + element.cycleDays
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Each call overwrites context with the parent's context, and later binds use that stored
        // value.
        context = parent.context

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context)
        }

        // viewTypeItem inflates the detail layout into a SkuDetailViewHolder. Every other value
        // inflates the to-be-used layout into a ToBeUsedViewHolder. Inflating with attachToRoot
        // false lets RecyclerView attach the view itself.
        return if (viewType == viewTypeItem) {
            val itemView =
                layoutInflater!!.inflate(R.layout.item_purchase_detail_new2, parent, false)
            SkuDetailViewHolder(itemView)
        } else {
            val itemView =
                layoutInflater!!.inflate(R.layout.item_purchase_to_be_used, parent, false)
            ToBeUsedViewHolder(itemView)
        }
    }

    /**
     * Looks up the six views once, when the holder is created. A missing id, or a view of another
     * class, makes the matching cast throw.
     */
    inner class SkuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var daysView: TextView
        var indexView: TextView
        var detailView: TextView
        var priceView: TextView
        var itemLayout: RelativeLayout
        var badgeLayout: RelativeLayout

        init {
            detailView = itemView.findViewById<View>(R.id.sku_detail) as TextView
            daysView = itemView.findViewById<View>(R.id.sku_purchase_days) as TextView
            indexView = itemView.findViewById<View>(R.id.sku_purchase_index) as TextView
            priceView = itemView.findViewById<View>(R.id.sku_price) as TextView
            itemLayout = itemView.findViewById<View>(R.id.sku_info_layout) as RelativeLayout
            badgeLayout = itemView.findViewById<View>(R.id.badge_layout) as RelativeLayout
        }
    }

    /**
     * Caches the detail row's views. serviceLayout and historyLayout are the tap targets for the
     * two info dialogs, and rootView is the tap target for the whole row.
     */
    inner class SkuDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootView: LinearLayout
        var priceView: TextView
        var detailView: TextView
        var serviceImage: ImageView
        var historyImage: ImageView
        var serviceLayout: RelativeLayout
        var historyLayout: RelativeLayout
        init {
            priceView = itemView.findViewById<View>(R.id.sku_price) as TextView
            detailView = itemView.findViewById<View>(R.id.sku_detail)  as TextView
            serviceImage = itemView.findViewById<View>(R.id.sku_service_img)  as ImageView
            historyImage = itemView.findViewById<View>(R.id.sku_history_img) as ImageView
            serviceLayout = itemView.findViewById<View>(R.id.sku_service_layout) as RelativeLayout
            historyLayout = itemView.findViewById<View>(R.id.sku_history_layout) as RelativeLayout
            rootView = itemView.findViewById<View>(R.id.root_view) as LinearLayout
        }
    }

    /**
     * Implemented by the host screen. The adapter only reports taps and never changes the
     * selection state, which comes from hasCheck.
     */
    interface SkuCallback {
        /**
         * Receives the entry of the row that was tapped.
         */
        fun onSkuSelected(skuItem: SkuItem)

        /**
         * Receives a resolved title and text that have already been formatted with the entry's day
         * counts.
         */
        fun showInfoDialog(title: String, message: String)
    }

    /**
     * Uses typed findViewById, so each field gets the view class declared next to it.
     */
    inner class ToBeUsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var detailView: TextView = itemView.findViewById(R.id.sku_detail)
        var timeView: TextView = itemView.findViewById(R.id.sku_time)
        var priceView: TextView = itemView.findViewById(R.id.sku_price)
        var rootView: LinearLayout = itemView.findViewById(R.id.root_view)
    }
}
