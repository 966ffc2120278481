/*
 * Shows a grid of device items in a RecyclerView and reports taps on them. onCreateViewHolder
 * inflates each cell and records the context that onBindViewHolder later uses for Glide. Each bind
 * loads the bean's deviceBackGround image into the icon, then sets a label and background chosen
 * by position. Taps on an icon go to a callback registered through setOnItemClick.
 */
package com.dravivia.garmelix.add.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dravivia.garmelix.R
import com.dravivia.garmelix.add.bean.SelectDeviceBean

class MeetDeviceGridViewAdapter(private val data: List<SelectDeviceBean>) : RecyclerView.Adapter<MeetDeviceGridViewAdapter.MyViewHolder>() {
    /**
     * Assigned in onCreateViewHolder, so binding works only after at least one holder has been
     * created.
     */
    lateinit var mContext: Context

    interface ClickDeviceCallBack{
        fun clickCallBack(position : Int)
    }

    /**
     * Stays null until setOnItemClick is called; the safe call then makes taps do nothing.
     */
    var mDeviceCallBack : ClickDeviceCallBack? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_meet_device_gridview, parent, false)
        mContext = parent.context
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Glide sets the ImageView's image content, and the setBackgroundResource calls below set
        // its background, so the cell shows both layers.
        Glide.with(mContext).load(data[position].deviceBackGround).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(holder.deviceIcon)

        // Only positions 0 to 5 get a label and background here; higher positions set neither.
        when(position){
            0 -> {
                holder.mName.text = "Smart Doorbell"
                holder.deviceIcon.setBackgroundResource(R.mipmap.meet_device_img1)
            }
            1 ->{
                holder.mName.text = "Back Cover"
                holder.deviceIcon.setBackgroundResource(R.mipmap.meet_device_img2)
            }

            2 ->{
                holder.mName.text = "Screw"
                holder.deviceIcon.setBackgroundResource(R.mipmap.meet_device_img3)
            }
            3 ->{
                holder.mName.text = "Battery"
                holder.deviceIcon.setBackgroundResource(R.mipmap.meet_device_img4)
            }
            4 ->{
                holder.mName.text = "Chime"
                holder.deviceIcon.setBackgroundResource(R.mipmap.meet_device_img5)
            }
            5 ->{
                holder.mName.text = "Power Cable"
                holder.deviceIcon.setBackgroundResource(R.mipmap.meet_device_img6)
            }
        }

        // The listener is replaced on every bind and reports the bound position, so tapping the
        // third cell passes 2.
        holder.deviceIcon.setOnClickListener {
            mDeviceCallBack?.clickCallBack(position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceIcon: ImageView = itemView.findViewById(R.id.iv_child_device)
        var mName: TextView = itemView.findViewById(R.id.iv_child_name)
    }

    fun setOnItemClick(deviceCallBack : ClickDeviceCallBack){
        this.mDeviceCallBack = deviceCallBack
    }

}
