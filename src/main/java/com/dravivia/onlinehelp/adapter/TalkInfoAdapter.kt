/*
 * Renders a chat history in a RecyclerView, with one inflated row per message that holds every
 * possible variant: an image, a plain text bubble, a card/redeem block and a rich push block, plus
 * a notify switch and a checkbox. Binding picks each row's side, its bubble background and which
 * variant is visible from the message, from global user and promotion state, and from two adapter
 * flags. User actions leave the adapter only through OnItemClick, and the long-press menu built in
 * onLongPress turns the chosen option into a numeric code. context and requestOptions are lateinit
 * and set in onCreateViewHolder, so binding and onLongPress rely on a holder having been created
 * first.
 */
package com.dravivia.onlinehelp.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.garmelix.DoorbellApplication
import com.dravivia.garmelix.R
import com.dravivia.garmelix.activity.PreviewImage
import com.dravivia.garmelix.widget.EUtils
import com.dravivia.garmelix.widget.dialog.TalkPopupView
import com.dravivia.onlinehelp.Config
import com.dravivia.onlinehelp.bean.Talk
import java.util.Locale

class TalkInfoAdapter(
    var talks: ArrayList<Talk>,
    private var onItemClick: OnItemClick,
    private var listType: Int
) : RecyclerView.Adapter<TalkInfoAdapter.MyViewHolder>() {
    /**
     * When true, a tap on any row reports that row, the checkbox is shown, and onLongPress opens
     * no menu.
     */
    var isSelectMore: Boolean = false
    /**
     * When true, rows get long-press listeners and text selection is turned off. Changing it
     * through setTalkLongClick does not refresh the rows, so it takes effect only when rows are
     * bound again.
     */
    var isLongClick: Boolean = false
    /**
     * Taken from the parent each time a holder is created. Glide, resources, the popup and the
     * image preview intent all use it, so reading it before the first holder exists throws.
     */
    lateinit var context: Context
    /**
     * Built again for each new holder. view_default is used as the placeholder, fallback and error
     * image for the card and push images.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * Values compared against listType. In this adapter only LIST_TYPE_DEV changes rendering: it
     * picks between two bubble backgrounds for messages from others.
     */
    companion object {
        var LIST_TYPE_USER = 0//当前显示的是用户和云端的聊天记录
        var LIST_TYPE_SERVICE = 1//当前显示的是用户和客服的聊天记录
        var LIST_TYPE_DEV = 2//当前显示的是客服和开发者的聊天记录
    }

    /**
     * onResult gets the position and raw content, and onLongClick gets the message and an option
     * code. onJumpUrlClick gets the rich text jump URL, and onNotifySwitchClick gets the requested
     * new promotion value.
     */
    interface OnItemClick {
        fun onResult(res: Int, content: String)
        fun onLongClick(talk: Talk, type: Int) //长按事件的选项
        fun onJumpUrlClick(url: String)
        fun onNotifySwitchClick(vls: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TalkInfoAdapter.MyViewHolder {
        // Overwritten on every holder creation, so the field always holds the last parent's
        // context.
        context = parent.context
        val talkView = LayoutInflater.from(context).inflate(R.layout.item_talks, parent, false)
        requestOptions = RequestOptions()
        requestOptions.placeholder(R.mipmap.view_default)
        requestOptions.fallback(R.mipmap.view_default)
        requestOptions.error(R.mipmap.view_default)
        return MyViewHolder(talkView)
    }

    /**
     * Stores the caller's list itself rather than a copy and redraws every row. notifyData does
     * the same.
     */
    fun notifyDataChanged(newTalks: ArrayList<Talk>) {
        talks = newTalks
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (null == talks) {
            0
        } else talks!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // In selection mode every tap reports the row so the caller can toggle it. Otherwise only
        // content starting with "CODESN:" in any letter case is reported: "codesn:AB12" passes,
        // while "hello" is ignored. The position is captured when the row is bound.
        holder.itemViews.setOnClickListener {
            if (isSelectMore) {
                this.onItemClick.onResult(
                    position, talks!![position].content
                )
            } else {
                if (!TextUtils.isEmpty(talks!![position].content)
                    && talks!![position].content.toUpperCase(Locale.US)
                        .startsWith("CODESN:", true)
                ) {
                    this.onItemClick.onResult(
                        position, talks!![position].content
                    )
                }
            }
        }
        // The image gets its own long-press listener because in the image case it also has a click
        // listener and takes its own touches. Both listeners are cleared in the other branch so a
        // recycled holder does not keep old ones.
        if (isLongClick) {
            holder.itemViews.setOnLongClickListener {
                onLongPress(holder, position)
                true
            }
            holder.image.setOnLongClickListener {
                onLongPress(holder, position)
                true
            }
        } else {
            holder.itemViews.setOnLongClickListener(null)
            holder.image.setOnLongClickListener(null)
        }
        // A value of 0 marks an ordinary message. Any other value sends non-image content down the
        // card, rich text or fallback text path, and lets the notify switch appear on messages
        // from others.
        val promotionType = talks!![position].reserveA
        // These casts need each view's parent in item_talks to be a RelativeLayout. The params
        // objects are changed in place and holders are recycled, so each branch below adds one
        // side's rule and removes the opposite one.
        val txtParam = holder.txt.layoutParams as RelativeLayout.LayoutParams
        val personParam = holder.person.layoutParams as RelativeLayout.LayoutParams
        val imageParam = holder.image.layoutParams as RelativeLayout.LayoutParams
        val itemNameLayout = holder.itemNameLayout.layoutParams as RelativeLayout.LayoutParams
        val timeNameParam = holder.timeAndName.layoutParams as RelativeLayout.LayoutParams
        val dateParam = holder.talksDate.layoutParams as RelativeLayout.LayoutParams
        //控制聊天框居右或居左对齐
        if (talks!![position].from == Config.mCurrentLoginUserName
            || talks!![position].from == DoorbellApplication.mUserName
        ) {
            //右居
            txtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            txtParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.txt.layoutParams = txtParam
            holder.txt.setBackgroundResource(R.drawable.round_talk_myself_bg)

            personParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            personParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.person.layoutParams = personParam
            holder.person.setBackgroundResource(R.mipmap.talk_ower_person)

            itemNameLayout.removeRule(RelativeLayout.RIGHT_OF)
            itemNameLayout.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.itemNameLayout.layoutParams = itemNameLayout

            imageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            imageParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.image.layoutParams = imageParam
            timeNameParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // The date moves to the left of the name/time label on own messages and to its right
            // on others, mirroring the bubble.
            dateParam.removeRule(RelativeLayout.RIGHT_OF)
            dateParam.addRule(RelativeLayout.LEFT_OF, R.id.time_name)

        } else {
            //左居
            txtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            txtParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.txt.layoutParams = txtParam
            // Only the developer list uses a different background for developer-role senders than
            // for other senders. Every other list uses a single background for messages from
            // others.
            if (listType == LIST_TYPE_DEV) {
                if (talks!![position].role == DoorbellApplication.OLH_ROLE_DEV) {
                    holder.txt.setBackgroundResource(R.drawable.round_talk_other_dev_bg)
                } else {
                    holder.txt.setBackgroundResource(R.drawable.round_talk_other_service_bg)
                }
            } else {
                holder.txt.setBackgroundResource(R.drawable.round_talk_other_bg)
            }

            personParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            personParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.person.layoutParams = personParam
            holder.person.setBackgroundResource(R.mipmap.talk_other_person)

            itemNameLayout.removeRule(RelativeLayout.LEFT_OF)
            itemNameLayout.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.itemNameLayout.layoutParams = itemNameLayout


            imageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            imageParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.image.layoutParams = imageParam
            timeNameParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            dateParam.removeRule(RelativeLayout.LEFT_OF)
            dateParam.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)

            // The push and redeem blocks are given the same params object as txt here, so all
            // three share one set of alignment rules. The right-side branch does not set params on
            // those two blocks.
            txtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            txtParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.txt.layoutParams = txtParam
            holder.pushotifyLayout.layoutParams = txtParam
            holder.redeemCodeLayout.layoutParams = txtParam
        }
        val fog = talks!![position].content
        //卡券开关的开/关样式
        if (DoorbellApplication.mPromotionValue == 0) {
            holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_close_bg)
            holder.notifySwitchTxt.setText(R.string.drawer_promotion_tips_no)
            holder.notifySwitchImg.setBackgroundResource(R.mipmap.redeem_close)
            holder.notifySwitchTxt.setTextColor(context.resources.getColor(R.color.redeem_switch_close_txt))
        } else {
            holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_open_bg)
            holder.notifySwitchTxt.setText(R.string.drawer_promotion_tips)
            holder.notifySwitchImg.setBackgroundResource(R.mipmap.redeem_open)
            holder.notifySwitchTxt.setTextColor(context.resources.getColor(R.color.white_color))
        }
        // Sends the opposite value, 1 when the current value is 0 and 0 otherwise. The adapter
        // does not change mPromotionValue itself, so the style changes only after the caller
        // updates it and rows are bound again.
        holder.notifySwitchLayout.setOnClickListener {
            onItemClick.onNotifySwitchClick(if (DoorbellApplication.mPromotionValue == 0) 1 else 0)
        }
        // Image messages have the form "img[...]". Every "img[" and every "]" is removed, so
        // "img[abc.png]" loads "abc.png".
        if (!TextUtils.isEmpty(fog) && fog.startsWith("img[")) {
            //展示用url显示图片
            val uriStr = fog.replace("img[", "").replace("]", "")
            Glide.with(context)
                .load(uriStr)
                .into(holder.image)
            holder.image.layoutParams = imageParam
            holder.image.visibility = View.VISIBLE
            holder.txt.visibility = View.GONE
            holder.pushotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            // Tapping the picture opens PreviewImage with the extracted URI under
            // "extra_chat_image_uri".
            holder.image.setOnClickListener {
                val intent = Intent(context, PreviewImage::class.java)
                intent.putExtra("extra_chat_image_uri", uriStr)
                context.startActivity(intent)
            }
            //不是自己发的且带活动标记时显示卡券栏
            if (talks!![position].from != DoorbellApplication.mUserName) {
                if (promotionType != 0) {
                    holder.notifySwitchLayout.visibility = View.VISIBLE
                } else {
                    holder.notifySwitchLayout.visibility = View.GONE
                }
            } else {
                holder.notifySwitchLayout.visibility = View.GONE
            }
        } else {
            holder.image.visibility = View.GONE
            //分成三种情况 普通文字回复 和 卡券信息 和 推送图文
            if (promotionType == 0) {
                holder.txt.visibility = View.VISIBLE
                holder.pushotifyLayout.visibility = View.GONE
                holder.redeemCodeLayout.visibility = View.GONE

                holder.txt.text = talks!![position].content
                holder.notifySwitchLayout.visibility = View.GONE
            } else {
                holder.txt.visibility = View.GONE
                if (talks!![position].from != DoorbellApplication.mUserName) {
                    holder.notifySwitchLayout.visibility = View.VISIBLE
                } else {
                    holder.notifySwitchLayout.visibility = View.GONE
                }
                // Checked in order: a non-empty cardId shows the card block, otherwise a non-empty
                // rich text title shows the push block, otherwise the raw content shows as text.
                // For example, a null cardId with the title "Sale" shows the push block.
                val redeemBean = talks!![position].cloudStorageCard
                    val richText = talks!![position].richText
                    if(redeemBean.cardId != null && !redeemBean.cardId.toString().isEmpty()){
                        //redeemBean有效数据
                        holder.pushotifyLayout.visibility = View.GONE
                        holder.redeemCodeLayout.visibility = View.VISIBLE
                        // The card's look comes from a config looked up by product id. If no
                        // config is found, the row falls back to the raw content as plain text.
                        val config = EUtils.getRedeemConfigById(redeemBean.cardProductId)
                        if (config != null) {
                            // An unredeemed card shows its img and a redeem button, and the button
                            // reports through onResult just like a "CODESN:" tap. A redeemed card
                            // shows hasImg and the redeemed layout instead. A null image skips the
                            // load.
                            if (!config.isHasRedeem) {
                                if (config.img != null) {
                                    Glide.with(context).load(config.img)
                                        .apply(requestOptions)
                                        .into(holder.cardImage)
                                }
                                holder.redeemBt.visibility = View.VISIBLE
                                holder.redeemedLayout.visibility = View.GONE
                                holder.redeemBt.setOnClickListener {
                                    onItemClick.onResult(position, talks!![position].content)
                                }
                            } else {
                                //切换为已经领取的布局
                                if (config.hasImg != null) {
                                    Glide.with(context).load(config.hasImg)
                                        .apply(requestOptions)
                                        .into(holder.cardImage)
                                }
                                holder.redeemBt.visibility = View.GONE
                                holder.redeemedLayout.visibility = View.VISIBLE
                            }
                            holder.cardContent.text = config.brief
                        } else {
                            holder.redeemCodeLayout.visibility = View.GONE
                            holder.txt.visibility = View.VISIBLE
                            holder.txt.text = talks!![position].content
                        }
                    }else if(richText.richTextTitle != null && !richText.richTextTitle.toString().isEmpty()){
                        //显示推送文本
                        holder.pushotifyLayout.visibility = View.VISIBLE
                        holder.redeemCodeLayout.visibility = View.GONE

                        holder.pushNotifyTitle.text = richText.richTextTitle
                        holder.pushNotifyContent.text = richText.richTextBrief
                        // Loaded with requestOptions, so a missing or failing image shows
                        // view_default.
                        Glide.with(context).load(richText.richTextImg1)
                            .apply(requestOptions)
                            .into(holder.pushNotifyImage)
                        // The jump URL is read when the tap happens and passed to the caller
                        // without checking it.
                        holder.pushotifyLayout.setOnClickListener {
                            onItemClick.onJumpUrlClick(richText.richTextJumpUrl)
                        }
                    }else{
                        holder.txt.visibility = View.VISIBLE
                        holder.pushotifyLayout.visibility = View.GONE
                        holder.redeemCodeLayout.visibility = View.GONE

                        holder.txt.text = talks!![position].content
                    }
            }
        }
        // The sender and time are set for every variant.
        holder.timeAndName.text = talks!![position].from
        holder.talksDate.text = talks!![position].ctime

        // The checkbox image reflects the message's own isSelected flag, which the caller
        // maintains.
        if (isSelectMore) {
            holder.checkbox.visibility = View.VISIBLE
            if (!talks!![position].isSelected) {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_uncheck)
            } else {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_check)
            }
        } else {
            holder.checkbox.visibility = View.GONE
        }

        // Selectable text is turned off while long press is enabled, so the TextView's own
        // selection handling does not take the long press meant for the popup.
        if (isLongClick) {
            holder.txt.setTextIsSelectable(false)
        } else {
            holder.txt.setTextIsSelectable(true)
        }
    }

    /**
     * Looks up every variant's views once per row. Binding then only toggles their visibility and
     * content.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemViews: RelativeLayout =
                itemView.findViewById(R.id.item_views)
        var txt: TextView = itemView.findViewById(R.id.talk_txt)
        var timeAndName: TextView = itemView.findViewById(R.id.time_name)
        var image: ImageView = itemView.findViewById(R.id.talk_image)
        var person: ImageView = itemView.findViewById(R.id.item_person_img)
        var itemNameLayout: RelativeLayout =
                itemView.findViewById(R.id.item_title_name)
        var talksDate: TextView = itemView.findViewById(R.id.talks_date)
        //卡券
        var redeemCodeLayout: RelativeLayout =
                itemView.findViewById(R.id.redeem_code_layout)
        var cardTitle: TextView = itemView.findViewById(R.id.card_title)
        var cardContent: TextView = itemView.findViewById(R.id.card_content)
        var cardImage: ImageView = itemView.findViewById(R.id.card_image)
        var redeemBt: Button = itemView.findViewById(R.id.redeem_bt)
        var redeemedLayout: LinearLayout = itemView.findViewById(R.id.redeemed_layout)

        var pushotifyLayout: LinearLayout =
            itemView.findViewById(R.id.push_notify_layout)
        var pushNotifyTitle: TextView = itemView.findViewById(R.id.push_notify_title)
        var pushNotifyContent: TextView = itemView.findViewById(R.id.push_notify_content)
        var pushNotifyImage: ImageView = itemView.findViewById(R.id.push_notify_image)

        var notifySwitchLayout: LinearLayout =
            itemView.findViewById(R.id.notify_switch_layout)
        var notifySwitchTxt: TextView = itemView.findViewById(R.id.notify_switch_txt)
        var notifySwitchImg: ImageView = itemView.findViewById(R.id.notify_switch_img)

        var checkbox: ImageView = itemView.findViewById(R.id.checkbox)

    }

    /**
     * Refreshes all rows so checkboxes and tap behaviour change at once.
     */
    fun setSeleteMoreTalk(isSelectMore: Boolean) {
        this.isSelectMore = isSelectMore
        notifyDataSetChanged()
    }

    fun setTalkLongClick(isLongClick: Boolean) {
        this.isLongClick = isLongClick
    }

    fun notifyData(talks: ArrayList<Talk>) {
        this.talks = talks
        notifyDataSetChanged()
    }

    /**
     * Does nothing in selection mode. Image messages get delete and select, "CODESN:" messages get
     * exchange, copy, delete and select, and other messages get copy, delete and select. The popup
     * is anchored to the image or the text view to match.
     */
    fun onLongPress(holder: MyViewHolder, position: Int) {
        if (!isSelectMore) {
            val popupView = TalkPopupView(context)
            val popupItemList: MutableList<String> = mutableListOf()
            val fog = talks!![position].content
            //图片内容不展示复制功能，只可删除和勾选
            val showX = if (fog != null && fog.startsWith("img[")) {
                popupItemList.add(context.getString(R.string.delete))
                popupItemList.add(context.getString(R.string.tv_select))
                holder.image
            } else {
                if (fog != null && fog.toUpperCase(Locale.US).startsWith("CODESN:", true)) {
                    popupItemList.add(context.getString(R.string.exchange_comfirm))
                    popupItemList.add(context.getString(R.string.copt_device_sn_tv))
                    popupItemList.add(context.getString(R.string.delete))
                    popupItemList.add(context.getString(R.string.tv_select))
                } else {
                    popupItemList.add(context.getString(R.string.copt_device_sn_tv))
                    popupItemList.add(context.getString(R.string.delete))
                    popupItemList.add(context.getString(R.string.tv_select))
                }
                holder.txt
            }
            //生成popuplist
            popupView.showPopupListWindow(
                showX, position, 0f, 0f, popupItemList,
                talks!![position].from != DoorbellApplication.mUserName,
                object : TalkPopupView.PopupListListener {
                    // Always returns true.
                    override fun showPopupList(
                        adapterView: View, contextView: View, contextPosition: Int
                    ): Boolean {
                        return true
                    }

                    // The option is matched by its label text rather than its index, because the
                    // list length and order depend on the message type. Index 0 is exchange (code
                    // 3) in a "CODESN:" list but copy (code 0) in a plain text list. The codes go
                    // to onLongClick together with the message at the bound position.
                    override fun onPopupListClick(
                        contextView: View, contextPosition: Int, position2: Int
                    ) {
                        //四个选项 0复制 1删除本条记录 2勾选多条 3兑换码确认
                        if (context.getString(R.string.copt_device_sn_tv) == popupItemList[position2]) {
                            this@TalkInfoAdapter.onItemClick.onLongClick(
                                talks!![position], 0
                            )
                        } else if (context.getString(R.string.delete) == popupItemList[position2]) {
                            this@TalkInfoAdapter.onItemClick.onLongClick(
                                talks!![position], 1
                            )
                        } else if (context.getString(R.string.tv_select) == popupItemList[position2]) {
                            this@TalkInfoAdapter.onItemClick.onLongClick(
                                talks!![position], 2
                            )
                        } else if (
                            context.getString(R.string.exchange_comfirm) == popupItemList[position2]
                        ) {
                            this@TalkInfoAdapter.onItemClick.onLongClick(
                                talks!![position], 3
                            )
                        }
                    }
                })
        }
    }
}
