/*
 * Lists the items of a step-by-step guide, one row per SelectDeviceBean, with each row numbered
 * from 1. The first three positions ignore the item's deviceName and show fixed instruction text
 * with a step image. Later positions show deviceName. The context saved at creation is kept in
 * mContext.
 */
package com.dravivia.garmelix.add.adpter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravivia.garmelix.R
import com.dravivia.garmelix.add.bean.SelectDeviceBean

class OperateDeviceAdapter(private val data: MutableList<SelectDeviceBean>) :
    RecyclerView.Adapter<OperateDeviceAdapter.MyViewHolder>() {
    /**
     * Nothing in this adapter assigns it, so it stays null unless code outside sets the public
     * field.
     */
    var mDeviceCallBack: ClickDeviceCallBack? = null
    lateinit var mContext: Context;

    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_operate_device, parent, false)
        mContext = parent.context;
        return MyViewHolder(view)
    }

    //获取数据的数量
    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceIcon: ImageView = itemView.findViewById(R.id.device_icon)
        var mTitle: TextView = itemView.findViewById(R.id.device_title)
        var mNum: TextView = itemView.findViewById(R.id.device_num)


    }

    //绑定数据到ViewHolder
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The row number is one-based, so position 0 shows "1".
        holder.mNum.text = "${position+1}"

        // The name is set first so that later rows keep it. The when block then overwrites it for
        // positions 0 to 2.
        holder.mTitle.text = data[position].deviceName
        // From row 3 onward, deviceName stays as the title and the icon background is
        // cleared.
        when(position){
            0 ->{
                holder.mTitle.text = "Remove the battery tab."
                holder.deviceIcon.setBackgroundResource(R.mipmap.operare_list1)
            }
            1 ->{
                holder.mTitle.text = "Insert lithium batteries positive end facing down, " +
                        " as shown on the device. "
                holder.deviceIcon.setBackgroundResource(R.mipmap.operare_list2)
            }
            2 ->{
                holder.mTitle.text = "Fully charge the battery with Micro USB"
                holder.deviceIcon.setBackgroundResource(R.mipmap.operare_list3)
            }
            else ->{
                // A recycled holder that last showed a step image would keep that background
                // without this reset.
                holder.deviceIcon.setBackgroundResource(0)
            }
        }

    }


    /**
     * Implementations receive the SelectDeviceBean of a row.
     */
    interface ClickDeviceCallBack {
        fun clickCallBack(deviceBean: SelectDeviceBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    

    }
}
