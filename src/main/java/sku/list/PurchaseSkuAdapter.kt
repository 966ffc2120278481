/*
 * A RecyclerView adapter that shows each QueueItem as a row with day counts, a "days left" line
 * and a circular progress view, all tinted by tier. onCreateViewHolder stores the parent's context
 * and creates one inflater; onBindViewHolder reads that context for strings, colours and
 * drawables. Only PurchaseViewHolder rows are created, so every bind works on that holder type.
 */
package sku.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.garmelix.R
import com.garmelix.doorbell.widget.view.ICloudCircleProgressView
import purchase.QueueItem

/**
 * Shows each QueueItem with a colour tier picked from its remaining days. The list is used as
 * given and is not copied.
 */
class PurchaseSkuAdapter(
    private var list: List<QueueItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set in onCreateViewHolder, which RecyclerView calls before any bind. Each new holder
     * overwrites it with the parent's context.
     */
    lateinit var context: Context
    /**
     * Created on the first onCreateViewHolder and reused after that.
     */
    private var layoutInflater: LayoutInflater? = null

    private val TYPE_NORMAL = 1
    private val TYPE_HIGHLIGHT = 2

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns PurchaseViewHolder.
        val purchaseViewHolder = holder as PurchaseViewHolder
        val item = list.get(position)

        // daysText and totalDaysText both show days, while cycleText shows totalDays. Adding ""
        // turns the number into text, so 45 becomes "45".
        purchaseViewHolder.daysText.setText(item.days.toString() + "")
        purchaseViewHolder.totalDaysText.setText(item.days.toString() + "")
        purchaseViewHolder.cycleText.setText(item.totalDays.toString() + "")
        // The purchase_days_left string is formatted with days as its argument.
        purchaseViewHolder.daysLeftText.setText(String.format(context.getString(R.string.purchase_days_left),item.days))

        // Colour scheme by remaining days: 1 low, 2 medium, 3 high
        var colorSel: Int = 1

        // The thresholds are strict. For example, 181 is high and 180 is medium, 31 is medium and
        // 30 is low. Zero or negative days fall to low.
        if (item.days > 180) {
            colorSel = 3
            purchaseViewHolder.daysText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color));
            purchaseViewHolder.totalDaysText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color));
            purchaseViewHolder.cycleText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color));
            purchaseViewHolder.dayText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color));
            purchaseViewHolder.cycleImage.setBackground(context.resources.getDrawable(R.mipmap.cycle_storage_days_small_h_bg));
        } else if (item.days > 30) {
            colorSel = 2
            purchaseViewHolder.daysText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color));
            purchaseViewHolder.totalDaysText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color));
            purchaseViewHolder.cycleText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color));
            purchaseViewHolder.dayText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color));
            purchaseViewHolder.cycleImage.setBackground(context.resources.getDrawable(R.mipmap.cycle_storage_days_small_m_bg));
        } else {
            purchaseViewHolder.daysText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color));
            purchaseViewHolder.totalDaysText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color));
            purchaseViewHolder.cycleText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color));
            purchaseViewHolder.dayText.setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color));
            purchaseViewHolder.cycleImage.setBackground(context.resources.getDrawable(R.mipmap.cycle_storage_days_small_l_bg));
        }
        // colorSel matches the tier chosen above. The chain works because setValue returns the
        // view.
        purchaseViewHolder.circleView.setValue(item.days.toString() + "", item.days).setColorScheme(colorSel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context;
        if (null == layoutInflater) {
            layoutInflater = LayoutInflater.from(context)
        }
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = layoutInflater!!.inflate(R.layout.item_purchase_to_be_used_new, parent, false)
        return PurchaseViewHolder(view)
    }

    /**
     * The views are found once, when the holder is created, so binding does not search the view
     * tree again.
     */
    inner class PurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var circleView: ICloudCircleProgressView = itemView.findViewById(R.id.cirView)

        var daysText: TextView = itemView.findViewById(R.id.cloud_storage_days_txt)
        var totalDaysText: TextView = itemView.findViewById(R.id.cloud_storage_total_days_txt)
        var cycleText: TextView = itemView.findViewById(R.id.cloud_storage_days_cycle_txt)
        var daysLeftText: TextView = itemView.findViewById(R.id.cloud_storage_days_left_txt)
        var dayText: TextView = itemView.findViewById(R.id.cloud_storage_day_txt)

        var cycleImage: ImageView = itemView.findViewById(R.id.cloud_storage_days_cycle_img)
    }
}
