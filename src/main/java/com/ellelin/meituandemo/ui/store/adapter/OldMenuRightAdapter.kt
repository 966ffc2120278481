/*
 * Renders child tiles exactly as MenuRightAdapter does, using the same row layout, the same Glide
 * sizing and the same image-only tap handling. It declares its own nested ClickDeviceCallBack,
 * however, so a listener written for one adapter's interface cannot be passed to the other.
 * Register the listener with setOnItemClick; until then, taps do nothing.
 */
package com.ellelin.meituandemo.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravivia.garmelix.R
import com.ellelin.meituandemo.bean.MenuChildBean

class OldMenuRightAdapter(private val data: List<MenuChildBean>) : RecyclerView.Adapter<OldMenuRightAdapter.MyViewHolder>() {

    lateinit var mContext: Context
    var mDeviceCallBack: ClickDeviceCallBack? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_details_menu_right, parent, false)
        // Set on every holder creation, so it is initialized before the first bind reads it.
        mContext = parent.context

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The bitmap is requested at 300 by 474 pixels and fitted inside that box without changing
        // its proportions.
        Glide.with(mContext)
                .asBitmap()
                .load(data[position].menuImg)
                .fitCenter()
                .override(300, 474)
                .into(holder.deviceIcon)
        holder.mName.setText(data[position].childName)

        // A tap on the picture sends the position captured at bind time. Taps on the name are not
        // handled.
        holder.deviceIcon.setOnClickListener {
            mDeviceCallBack?.clickCallBack(position)
        }

    }

    fun setOnItemClick(deviceCallBack: ClickDeviceCallBack) {
        this.mDeviceCallBack = deviceCallBack;
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceIcon: ImageView
        var mName: TextView




        /**
         * The two views are resolved once here and kept for every later bind of this holder.
         */
        init {
            deviceIcon = itemView.findViewById(R.id.iv_child_device)
            mName = itemView.findViewById(R.id.iv_child_name)
        }
    }

    interface ClickDeviceCallBack {
        fun clickCallBack(position: Int)
    }
}
