/*
 * Shows the ChildItem list two per row. Row p binds data[2p] in its left slot and data[2p+1] in
 * its right slot, and a slot with no item is hidden. A tap on a filled slot sends its ChildItem to
 * the callback set through setOnItemClick. The context saved in onCreateViewHolder is what
 * onBindViewHolder later hands to Glide, so creation must come before binding, which RecyclerView
 * ensures.
 */
package com.dravivia.garmelix.add.adpter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dravivia.garmelix.R
import model.ChildItem

class ModelSelctionAdapter(private val data: MutableList<ChildItem>) :
    RecyclerView.Adapter<ModelSelctionAdapter.MyViewHolder>() {
    /**
     * Stays null until setOnItemClick runs, and the safe calls in the click listeners make taps
     * before then do nothing.
     */
    var mDeviceCallBack: ClickDeviceCallBack? = null
    /**
     * It is filled in onCreateViewHolder, which RecyclerView runs before it binds any holder, so
     * the lateinit read in onBindViewHolder finds it set.
     */
    lateinit var mContext: Context;

    //创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_model_selection, parent, false)
        mContext = parent.context;
        return MyViewHolder(view)
    }

    //获取数据的数量
    override fun getItemCount(): Int {
        // An empty list gives no rows. Otherwise there are (size + 1) / 2 rows, so 5 items give 3
        // rows and the last row holds only data[4].
        return if (data.size==0){
            0
        }else{
            (data.size + 1) / 2
        }

    }

    /**
     * It holds the views of both slots in one row, so one holder serves two list items.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceIcon1: ImageView = itemView.findViewById(R.id.device_icon1)
        var mName1: TextView = itemView.findViewById(R.id.device_name1)
        var selectionItem1: LinearLayout = itemView.findViewById(R.id.model_selection_item1)
        var deviceIcon2: ImageView = itemView.findViewById(R.id.device_icon2)
        var mName2: TextView = itemView.findViewById(R.id.device_name2)
        var selectionItem2: LinearLayout = itemView.findViewById(R.id.model_selection_item2)
        var bluetoothIcon1: ImageView = itemView.findViewById(R.id.blue_icon1)
        var bluetoothIcon2: ImageView = itemView.findViewById(R.id.blue_icon2)

    }

    //绑定数据到ViewHolder
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // This is the index of the left item. For example, with 5 items and position 2, itemNum is
        // 4, so the left slot shows data[4]. Then 5 < 5 fails, so the right slot is hidden.
        val itemNum = position * 2
        if (itemNum < data.size){
            val chailData1 = data[position * 2]
            // It is set back to VISIBLE because a recycled holder may have had this slot hidden by
            // an earlier, shorter row.
            holder.selectionItem1.visibility = View.VISIBLE
            holder.mName1.text = chailData1.name
            // DiskCacheStrategy.ALL keeps both the source image and the resized result on disk, so
            // scrolling back does not fetch menuImg again.
            Glide.with(mContext).load(chailData1.menuImg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.deviceIcon1)
            // Each bind sets a new listener that replaces the old one, so a recycled row reports
            // the item it now shows.
            holder.selectionItem1!!.setOnClickListener {
                mDeviceCallBack?.clickCallBack(chailData1)
            }

            // The icon shows only when the value is exactly 1, and any other value hides it.
            if (chailData1.isBluetooth == 1){
                holder.bluetoothIcon1.visibility = View.VISIBLE
            }else{
                holder.bluetoothIcon1.visibility = View.GONE
            }

        } else {
            // INVISIBLE, unlike GONE, keeps the slot's space in the layout, so the lone left item
            // on a last odd row keeps its place.
            holder.selectionItem1.visibility = View.INVISIBLE
        }


        // The right item exists only if index 2p+1 is still inside the list.
        if ((itemNum + 1) < data.size){
            val chailData2 = data[itemNum + 1]
            holder.selectionItem2.visibility = View.VISIBLE
            holder.mName2.text = chailData2.name
            Glide.with(mContext).load(chailData2.menuImg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.deviceIcon2)
            holder.selectionItem2!!.setOnClickListener {
                mDeviceCallBack?.clickCallBack(chailData2)
            }

            if (chailData2.isBluetooth == 1){
                holder.bluetoothIcon2.visibility = View.VISIBLE
            }else{
                holder.bluetoothIcon2.visibility = View.GONE
            }
        } else {
            holder.selectionItem2.visibility = View.INVISIBLE
        }
    }


    interface ClickDeviceCallBack {
        fun clickCallBack(deviceBean: ChildItem)
    }

    fun setOnItemClick(deviceCallBack: ClickDeviceCallBack) {
        mDeviceCallBack = deviceCallBack
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    

    }
}
