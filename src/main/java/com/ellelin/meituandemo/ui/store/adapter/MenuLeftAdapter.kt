/*
 * Renders the left-hand group tabs of a two-pane menu in a RecyclerView. The row whose index
 * equals currentPosition gets the selected image and text colour, and every other row gets the
 * default ones. A tap on a row only reports its index to the registered Callback. The adapter
 * never changes currentPosition itself, so the host must set it and rebind the rows for the
 * highlight to move.
 */
package com.ellelin.meituandemo.ui.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravivia.garmelix.R
import com.dravivia.garmelix.widget.CenterTextView
import com.dravivia.garmelix.widget.EUtils
import com.ellelin.meituandemo.bean.MenuTabBean

class MenuLeftAdapter(private val data: List<MenuTabBean>) : RecyclerView.Adapter<MenuLeftAdapter.ViewHolder>() {
    /**
     * Optional listener. While it is unset, taps are ignored because the call below is null-safe.
     */
    private var    mCallBack : Callback? = null
    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView runs before any bind, so it
     * is initialized by the time onBindViewHolder reads it.
     */
    lateinit var mContext:Context

    /**
     * Starts at 0, so the first group shows as selected when the list first appears.
     */
    var currentPosition = 0//当前点击的内容
    fun setCallback(callback: Callback){
        mCallBack = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_details_menu_left, parent, false)
        mContext = parent.context

        return ViewHolder( view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title text comes from EUtils keyed by groupName, not from the raw groupName string.
        holder.itemView.findViewById<CenterTextView>(R.id.device_type_tv).setText(EUtils.getTitleName(mContext, data[position].groupName))
        // Example: with currentPosition 2, row 2 loads selectedImg in the selected colour, while
        // rows 0, 1 and 3 load defaultImg in the unselected colour.
        if (position == currentPosition) {
            val bitmap: Int = EUtils.getLeftMenuImgByGroupName(data[position].groupName, false)
            // The EUtils drawable resource is the Glide placeholder, shown in the row until the
            // URL image arrives.
            Glide.with(mContext).load(data[position].selectedImg)
                    .placeholder(bitmap).into(holder.itemView.findViewById<ImageView>(R.id.device_type_img))
            holder.itemView.findViewById<CenterTextView>(R.id.device_type_tv).setTextColor(mContext.resources.getColor(R.color.leftselectedColor))
        } else {
            val bitmap: Int = EUtils.getLeftMenuImgByGroupName(data[position].groupName, true)
            Glide.with(mContext).load(data[position].defaultImg).placeholder(bitmap).into(holder.itemView.findViewById<ImageView>(R.id.device_type_img))
            holder.itemView.findViewById<CenterTextView>(R.id.device_type_tv).setTextColor(mContext.resources.getColor(R.color.leftunselectedColor))
        }
        // A new listener is set on every bind, replacing the one from the view's previous row, and
        // it reports the position captured at bind time.
        holder.itemView.findViewById<LinearLayout>(R.id.device_type_layout).setOnClickListener(View.OnClickListener {
            mCallBack?.onClickItem(position)
        })
    }

     class ViewHolder(view: View):RecyclerView.ViewHolder(view) {

    }

    interface Callback{
        fun onClickItem(position:Int)
    }

}
