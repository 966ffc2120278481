/*
 * Builds one row per GroupItem, but every row gets the same string label, the same bundled image
 * and a hidden node text. The item data is used only by the tap handler. A tap on a row's icon
 * passes that row's GroupItem and its position to the callback set by setOnItemClick. The context
 * saved in onCreateViewHolder supplies the resources and the Glide request during binding.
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
import com.dravivia.garmelix.R
import model.GroupItem

class SelectDeviceAdapter(private val data: MutableList<GroupItem>) :
    RecyclerView.Adapter<SelectDeviceAdapter.MyViewHolder>() {
    var mDeviceCallBack: ClickDeviceCallBack? = null
    lateinit var mContext: Context;

    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_select_device, parent, false)
        mContext = parent.context;
        return MyViewHolder(view)
    }

    //获取数据的数量
    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceIcon: ImageView = itemView.findViewById(R.id.device_icon)
        var mName: TextView = itemView.findViewById(R.id.device_name)
        var mNode: TextView = itemView.findViewById(R.id.device_node)


    }

    //绑定数据到ViewHolder
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The label comes from a string resource, not from data[position], so every row reads the
        // same.
        holder.mName.text = mContext.resources.getString(R.string.mini_doorbell_txt)
        // The node text is hidden on every bind. The colour set next only matters if something
        // else shows it again.
        holder.mNode.visibility = View.GONE
        holder.mNode.setTextColor(mContext.resources.getColor( R.color.add_device_wifi_txt_bg))
        // Glide loads a local mipmap resource here, so the image is the same for every row.
        Glide.with(mContext).load(R.mipmap.select_device_ble_bg1_little_doorbell2).into(holder.deviceIcon)
        // Only the icon takes taps. The index caught at bind time is used to read data when the
        // tap happens, and if no callback is set the tap does nothing.
        holder.deviceIcon.setOnClickListener{
            mDeviceCallBack?.clickCallBack(data[position],position)
        }

    }


    interface ClickDeviceCallBack {
        /**
         * The position is passed along with the item, so a receiver can tell which row was tapped.
         */
        fun clickCallBack(deviceBean: GroupItem,position: Int)
    }

    fun setOnItemClick(deviceCallBack: ClickDeviceCallBack) {
        mDeviceCallBack = deviceCallBack
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    

    }
}
