/*
 * Feeds a RecyclerView with GroupItem entries and shows each one as a device type name with an
 * icon. The row at selectedPosition loads its selectedIcon in the selected text color, and every
 * other row loads its unselectedIcon in the unselected color; Glide shows a per-type placeholder
 * while loading. onCreateViewHolder stores the parent's Context in mContext, and binding depends
 * on it. A tap on a row's layout sends its position to the listener set through
 * setOnItemClickListener, and the adapter itself never changes selectedPosition.
 */
package shop.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dravivia.garmelix.R
import com.garmelix.doorbell.widget.CenterTextView
import com.garmelix.doorbell.widget.ToastUtils

import model.GroupItem

class LeftMenuAdapter(private val data: MutableList<GroupItem>) :
        RecyclerView.Adapter<LeftMenuAdapter.LeftMenuViewHolder>() {

    /**
     * Index of the highlighted row, starting at the first row; rows only change their look once
     * they are bound again.
     */
    var selectedPosition = 0
    lateinit var mContext: Context

    private var listener: LeftMenuItemListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: LeftMenuViewHolder, position: Int) {
        holder.itemView.findViewById<CenterTextView>(com.garmelix.doorbell.R.id.device_type_tv).text =
            ToastUtils.getDeviceTypeName(mContext, data[position].deviceType)

        // For the placeholder, the flag passed to getDeviceIconRes is false on the selected row
        // and true on every other row.
        if (position == selectedPosition) {
            Glide.with(mContext).load(data[position].selectedIcon)
                .placeholder(
                    ToastUtils.getDeviceIconRes(
                        data[position].deviceType,
                        false
                    )
                )
                .into(holder.itemView.findViewById<ImageView>(com.garmelix.doorbell.R.id.device_type_img))

            holder.itemView.findViewById<CenterTextView>(com.garmelix.doorbell.R.id.device_type_tv)
                .setTextColor(mContext.resources.getColor(R.color.leftselectedColor))
        } else {
            Glide.with(mContext).load(data[position].unselectedIcon)
                .placeholder(
                    ToastUtils.getDeviceIconRes(
                        data[position].deviceType,
                        true
                    )
                )
                .into(holder.itemView.findViewById<ImageView>(com.garmelix.doorbell.R.id.device_type_img))

            holder.itemView.findViewById<CenterTextView>(com.garmelix.doorbell.R.id.device_type_tv)
                .setTextColor(mContext.resources.getColor(R.color.leftunselectedColor))
        }
        // The click lambda captures the position passed to this bind, so a tap reports the index
        // the row had when it was last bound.
        holder.itemView.findViewById<LinearLayout>(com.garmelix.doorbell.R.id.device_type_layout)
            .setOnClickListener {
                onItemClick(this, position, it)
            }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeftMenuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shop_details_menu_left, parent, false)
        mContext = parent.context
        return LeftMenuViewHolder(view)
    }

    private fun onItemClick(adapter: LeftMenuAdapter, position: Int, itemView: View?) {
        // Taps that arrive before a listener is set are ignored.
        if (listener != null) {
            listener?.onItemSelected(position)
        }
    }

    fun setOnItemClickListener(callback: LeftMenuItemListener) {
        listener = callback
    }

    class LeftMenuViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface LeftMenuItemListener {
        fun onItemSelected(position: Int)
    }
}
