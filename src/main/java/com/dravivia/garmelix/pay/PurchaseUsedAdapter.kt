/*
 * Binds a list of SkuToBeUsed records into RecyclerView rows. Each row shows service days, cycle
 * days and a days-left line, plus a circular progress view. onCreateViewHolder inflates a single
 * row layout and stores the context and inflater, which onBindViewHolder then reads, so binding
 * depends on creation having run first. Binding puts each record into one of three bands by
 * serviceDays, and the band picks the text colours, the cycle image background and the gradient
 * index given to the progress view. refreshDate swaps in a new list and redraws every row.
 */
package com.dravivia.garmelix.pay

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.garmelix.R
import com.dravivia.garmelix.pay.inapp.SkuToBeUsed
import com.dravivia.garmelix.widget.view.ICloudCircleProgressView

/**
 * The list is held by reference and is only replaced through refreshDate; each position passed to
 * onBindViewHolder indexes straight into it.
 */
class PurchaseUsedAdapter(private var list: List<SkuToBeUsed>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned from the parent on every onCreateViewHolder call; reading it before any holder has
     * been created throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Built from the first parent's context and reused for every later row.
     */
    private var layoutInflater: LayoutInflater? = null
    val SKU_DETAIL: Int = 0x1
    val SKU_TO_BE_USED: Int = 0x2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if (null == layoutInflater) {
            layoutInflater = LayoutInflater.from(context)
        }
        // Every row uses this one layout whatever viewType is, which is why onBindViewHolder can
        // cast any holder to SkuToBeUsedViewHolder.
        val skuToBeUsedView: View = layoutInflater!!.inflate(R.layout.item_purchase_to_be_used_new, parent, false)
        return SkuToBeUsedViewHolder(skuToBeUsedView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SkuToBeUsedViewHolder).run {
            val skuToBeUsed: SkuToBeUsed = list[position]
            cloud_storage_days_txt.text = "${skuToBeUsed.serviceDays}"
            cloud_storage_total_days_txt.text = "${skuToBeUsed.serviceDays}"
            cloud_storage_days_cycle_txt.text = "${skuToBeUsed.cycleDays}"
            cloud_storage_days_left_txt.text = String.format(context.getString(R.string.purchase_days_left), skuToBeUsed.serviceDays)
            // Band index for the progress gradient: 3 above 180 days, 2 for 31 to 180, and 1 for
            // 30 or fewer. For example, 90 service days fails the first test, passes the second
            // and gets 2 with the m colours, and exactly 180 also lands in band 2.
            var start = 1
            // Each branch sets all four text colours and the image background because rows are
            // recycled, so a branch that skipped one would keep the colour from the row's previous
            // item.
            if (skuToBeUsed.serviceDays > 180) {
                start = 3
                cloud_storage_days_txt.
                        setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color))
                cloud_storage_total_days_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color))
                cloud_storage_days_cycle_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color))
                cloud_storage_day_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_h_color))
                cloud_storage_days_cycle_img.background = context.resources.getDrawable(R.mipmap.cycle_storage_days_small_h_bg)
            } else if (skuToBeUsed.serviceDays > 30) {
                start = 2
                cloud_storage_days_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color))
                cloud_storage_total_days_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color))
                cloud_storage_days_cycle_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color))
                cloud_storage_day_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_m_color))
                cloud_storage_days_cycle_img.background = context.resources.getDrawable(R.mipmap.cycle_storage_days_small_m_bg)
            } else {
                cloud_storage_days_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color))
                cloud_storage_total_days_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color))
                cloud_storage_days_cycle_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color))
                cloud_storage_day_txt.
                setTextColor(context.resources.getColor(R.color.purchase_progress_cir_l_color))
                cloud_storage_days_cycle_img.background = context.resources.getDrawable(R.mipmap.cycle_storage_days_small_l_bg)
            }
            // Passes the day count both as label text and as the numeric value, then chains the
            // band chosen above as the gradient index.
            cirView.setValue("${skuToBeUsed.serviceDays}", skuToBeUsed.serviceDays)
                    .setGradientColors(start)
        }
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound and
     * no per-item difference is computed.
     */
    fun refreshDate(newList: List<SkuToBeUsed>) {
        list = newList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Looks up its child views once when the row is created, so binding only has to assign text,
     * colours and the background.
     */
    inner class SkuToBeUsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cirView: ICloudCircleProgressView = itemView.findViewById(R.id.cirView)
        var cloud_storage_days_txt: TextView = itemView.findViewById(R.id.cloud_storage_days_txt)
        var cloud_storage_total_days_txt: TextView = itemView.findViewById(R.id.cloud_storage_total_days_txt)
        var cloud_storage_days_cycle_txt: TextView = itemView.findViewById(R.id.cloud_storage_days_cycle_txt)
        var cloud_storage_days_left_txt: TextView = itemView.findViewById(R.id.cloud_storage_days_left_txt)
        var cloud_storage_day_txt: TextView = itemView.findViewById(R.id.cloud_storage_day_txt)
        var cloud_storage_days_cycle_img: ImageView = itemView.findViewById(R.id.cloud_storage_days_cycle_img)
    }
}
