/*
 * Binds a chat conversation into a RecyclerView, drawing every Talk with the single item_talks
 * layout and switching its sub-views between an image, plain text, a redeem card and a
 * push-notification card. onBindViewHolder first mirrors alignment, avatar and bubble background
 * depending on whether the sender is the current user. It then picks the content form from the
 * "img[" marker in content, reserveA, cloudStorageCard and richText, in that priority. Taps,
 * long-press menu choices and switch presses go to ItemActionListener as positions and numeric
 * codes, while image taps open PreviewImage directly. context and requestOptions are assigned in
 * onCreateViewHolder, so binding and menus rely on at least one holder having been created.
 */
package app.customerservice.adapter

import android.annotation.SuppressLint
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
import account.AccountManager
import talk.TalkRichText
import app.util.DebugLog
import com.bumptech.glide.Glide
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.activity.PreviewImage
import com.garmelix.doorbell.widget.ToastUtils
import com.garmelix.doorbell.widget.dialog.ContextMenuDialog
import com.garmelix.onlinehelp.bean.Talk
import java.util.Locale

class TalkAdapter(private var talks: ArrayList<Talk>,
                  private var onItemClick: ItemActionListener, private var viewMode: Int) :
    RecyclerView.Adapter<TalkAdapter.ViewHolder>() {
    lateinit var context: Context

    /**
     * Host callbacks: onMenuActionSelected receives 0 for copy-SN, 1 for delete, 2 for select and
     * 3 for exchange; onTalkClicked receives the tapped position and that talk's content string.
     */
    interface ItemActionListener {
        fun onRedeemClicked(i: Int)
        fun onTalkClicked(position: Int, ordersn: String)
        fun onLinkClicked(url: String)
        fun onMenuActionSelected(talk: Talk, action: Int)
    }

    companion object {
        private var MODE_DEFAULT = 1
        private var MODE_SERVICE = 2 // 客服这边
        /**
         * Nothing in this class assigns it, so currentIndex1 reads the initial 0 unless other code
         * in the companion changes it.
         */
        private var currentIndex = 0

        /**
         * Read-only access to currentIndex from outside the companion.
         */
        val currentIndex1: Int
            get() = currentIndex

        // The bubble style of the user's own chat screens
        fun defaultConfig(): Int = MODE_DEFAULT
    }

    /**
     * Built in onCreateViewHolder and shared by every card and notify image load in
     * onBindViewHolder.
     */
    lateinit var requestOptions: com.bumptech.glide.request.RequestOptions

    /**
     * The setter rebinds every row so checkboxes appear or vanish and text selectability follows
     * the new state at once.
     */
    var selectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Read only while binding and in showContextMenu's callers, so a change reaches rows only when
     * they are next bound.
     */
    var longClickEnabled = false

    /**
     * Holds every view of the shared item layout; each bind decides which ones are visible, so a
     * recycled holder must have all of them reset.
     */
    class ViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var itemViews: RelativeLayout = itemView.findViewById(R.id.item_views)
        var talkText: TextView = itemView.findViewById(R.id.talk_txt)
        var timeName: TextView = itemView.findViewById(R.id.time_name)
        var talkImage: ImageView = itemView.findViewById(R.id.talk_image)
        var personImage: ImageView = itemView.findViewById(R.id.item_person_img)
        var titleName: RelativeLayout = itemView.findViewById(R.id.item_title_name)
        var talksDate: TextView = itemView.findViewById(R.id.talks_date)

        var redeemCodeLayout: RelativeLayout = itemView.findViewById(R.id.redeem_code_layout)
        var cardTitle: TextView = itemView.findViewById(R.id.card_title)
        var cardContent: TextView = itemView.findViewById(R.id.card_content)
        var cardImage: ImageView = itemView.findViewById(R.id.card_image)
        var redeemButton: Button = itemView.findViewById(R.id.redeem_bt)
        var redeemedLayout: LinearLayout = itemView.findViewById(R.id.redeemed_layout)

        var pushNotifyLayout: LinearLayout = itemView.findViewById(R.id.push_notify_layout)
        var pushNotifyTitle: TextView = itemView.findViewById(R.id.push_notify_title)
        var pushNotifyContent: TextView = itemView.findViewById(R.id.push_notify_content)
        var pushNotifyImage: ImageView = itemView.findViewById(R.id.push_notify_image)
        var notifySwitchLayout: LinearLayout = itemView.findViewById(R.id.notify_switch_layout)
        var notifySwitchText: TextView = itemView.findViewById(R.id.notify_switch_txt)
        var notifySwitchImage: ImageView = itemView.findViewById(R.id.notify_switch_img)

        var checkbox: ImageView = itemView.findViewById(R.id.checkbox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each new holder overwrites the adapter-wide context with its parent's context; later
        // binds and menus use whichever was stored last.
        context = parent.context
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_talks, parent, false
        )
        // A fresh options object replaces the previous one per created holder; placeholder,
        // fallback and error all show the same default image.
        requestOptions = com.bumptech.glide.request.RequestOptions()
        requestOptions.placeholder(R.mipmap.view_default)
        requestOptions.fallback(R.mipmap.view_default)
        requestOptions.error(R.mipmap.view_default)

        return ViewHolder(view)
    }

    /**
     * Returns the live list the adapter binds, not a copy, so caller changes show after a notify
     * call.
     */
    fun getTalks(): ArrayList<Talk> {
        return talks
    }

    /**
     * Does nothing in selection mode; otherwise picks the menu anchor and entries from the talk's
     * content and maps the chosen entry back to an action code.
     */
    fun showContextMenu(holder: ViewHolder, position: Int) {
        if (!selectionMode) {
            val menus = ContextMenuDialog(context)
            val menuName = ArrayList<String>()
            val talkImageURL: String? = talks.get(position).content
            var v: View = holder.talkText
            // 长按图片弹框
            if (talkImageURL != null && talkImageURL.contains("img[")) {
                // position对应的item中是图片消息
                v = holder.talkImage
                context.apply {
                    menuName.add(getString(R.string.delete))
                    menuName.add(getString(R.string.tv_select))
                }
            } else if (talkImageURL != null && talkImageURL.uppercase(Locale.US).startsWith("CODESN:", true)) {
                // 已激活设备长按事件
                context.apply {
                    menuName.add(getString(R.string.exchange_comfirm))
                    menuName.add(getString(R.string.copt_device_sn_tv))
                    menuName.add(getString(R.string.delete))
                    menuName.add(getString(R.string.tv_select))

                }
            } else {
                context.apply {
                    menuName.add(getString(R.string.copt_device_sn_tv))
                    menuName.add(getString(R.string.delete))
                    menuName.add(getString(R.string.tv_select))
                }
            }
            menus.show(
                v, //事件源
                position, // 当前点击事件在列表中的位置
                0f,
                0f, // 中心X，Y
                menuName, // 菜单标题
                talks.get(position).from != DoorbellApplication.loginUsername,
                object : ContextMenuDialog.OnMenuItemListener{
                    override fun onMenuItemClick(
                        contextView: View,
                        i: Int,
                        menuIndex: Int,
                    ) {
                        // Matches by label text rather than index because the menu lists differ
                        // per content type; for a CODESN talk the list is exchange, copy, delete,
                        // select, so menuIndex 0 compares equal to exchange_comfirm and sends
                        // action 3.
                        if (context.getString(R.string.copt_device_sn_tv) == menuName.get(menuIndex)) {
                            onItemClick.onMenuActionSelected(
                                talks.get(position),
                                0)
                        } else if (context.getString(R.string.delete) == menuName.get(menuIndex)) {
                            onItemClick.onMenuActionSelected(
                                talks.get(position),
                                1)
                        } else if (context.getString(R.string.tv_select) == menuName.get(menuIndex)) {
                            onItemClick.onMenuActionSelected(
                                talks.get(position),
                                2)
                        } else if (context.getString(R.string.exchange_comfirm) == menuName.get(menuIndex)) {
                            onItemClick.onMenuActionSelected(
                                talks.get(position),
                                3)
                        }
                    }

                    override fun onMenuItemLongClick(
                        adapterView: View,
                        contextView: View,
                        i: Int,
                    ): Boolean {
                        // Returning true consumes long presses on menu items, so they trigger no
                        // action.
                        return true
                    }

                }

            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTalks(talks: ArrayList<Talk>) {
        this.talks = talks
        notifyDataSetChanged()
    }

    fun updateTalks(newTalks: ArrayList<Talk>) {
        this.talks = newTalks
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Row count is the current list's size; a replaced list takes effect after the notify in
        // setTalks or updateTalks.
        return talks?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Taps go through onItemClick(position), which reports to the host only in selection mode
        // or for CODESN talks.
        holder.itemViews.setOnClickListener {
            onItemClick(position)
        }

        // Listeners are set when long click is enabled and cleared otherwise.
        if (longClickEnabled) {
            holder.itemViews.setOnLongClickListener {
                showContextMenu(holder, position)
                true
            }
            holder.talkImage.setOnLongClickListener {
                showContextMenu(holder, position)
                true
            }
        } else {
            // Clearing is needed because holders are recycled and would keep a listener set during
            // an earlier bind.
            holder.itemViews.setOnLongClickListener(null)
            holder.talkImage.setOnLongClickListener(null)
        }

        // Zero means a plain text talk in the non-image path; any other value selects card, notify
        // or fallback text rendering and also controls the promotion switch.
        val reserveA = talks[position].reserveA

        // These casts assume the views sit directly in a RelativeLayout; the params objects are
        // edited in place and reassigned so the view re-lays out.
        val talkTextParams = holder.talkText.layoutParams as RelativeLayout.LayoutParams
        val personImageParams = holder.personImage.layoutParams as RelativeLayout.LayoutParams

        val talkImageParams = holder.talkImage.layoutParams as RelativeLayout.LayoutParams
        val titleNameParams = holder.titleName.layoutParams as RelativeLayout.LayoutParams
        val timeNameParams = holder.timeName.layoutParams as RelativeLayout.LayoutParams
        val talksDateParams = holder.talksDate.layoutParams as RelativeLayout.LayoutParams

        // A talk counts as the other party's only when its sender matches neither the account name
        // nor the login name; each branch both adds and removes rules so a recycled row does not
        // keep the opposite side's alignment.
        if (talks[position].from != AccountManager.currentUserName() && talks[position].from != DoorbellApplication.loginUsername) {
            // other
            talkTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextParams

            talkImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkImageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkImage.layoutParams = talkImageParams

            personImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            personImageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.personImage.layoutParams = personImageParams
            holder.personImage.setBackgroundResource(R.mipmap.talk_other_person)

            // The title block moves to the right of the avatar, and the date follows the sender
            // name instead of preceding it.
            titleNameParams.removeRule(RelativeLayout.LEFT_OF)
            titleNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = titleNameParams

            timeNameParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talksDateParams.removeRule(RelativeLayout.LEFT_OF)
            talksDateParams.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)

            // Only in MODE_SERVICE do the other party's bubbles differ by role, so user and
            // service messages get separate backgrounds.
            if (viewMode == MODE_SERVICE) {
                if (talks.get(position).role == DoorbellApplication.roleUser) {
                    holder.talkText.setBackgroundResource(R.drawable.round_talk_other_dev_bg)
                } else {
                    holder.talkText.setBackgroundResource(R.drawable.round_talk_other_service_bg)
                }
            } else {
                holder.talkText.setBackgroundResource(R.drawable.round_talk_other_bg)
            }

            // The same params instance is then assigned to the push and redeem layouts, so those
            // cards share the text bubble's left alignment for the other party.
            talkTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextParams
            holder.pushNotifyLayout.layoutParams = talkTextParams
            holder.redeemCodeLayout.layoutParams = talkTextParams
        } else {
            // Own messages align right with the own-bubble background; the push and redeem layouts
            // get no new params in this branch.
            talkTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkTextParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkText.layoutParams = talkTextParams
            holder.talkText.setBackgroundResource(R.drawable.round_talk_myself_bg)


            personImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            personImageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.personImage.layoutParams = personImageParams
            holder.personImage.setBackgroundResource(R.mipmap.talk_ower_person)

            titleNameParams.removeRule(RelativeLayout.RIGHT_OF)
            titleNameParams.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.titleName.layoutParams = titleNameParams

            talkImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkImageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkImage.layoutParams = talkImageParams

            timeNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talksDateParams.removeRule(RelativeLayout.RIGHT_OF)
            talksDateParams.addRule(RelativeLayout.LEFT_OF, R.id.time_name)
        }

        // Content decides image versus non-image; reserveA then decides plain text versus the card
        // and notify forms.
        val txtContent = talks[position].content
        //redeem界面
        if (DoorbellApplication.promotionValue == 0) {
            // promotionValue 为 0 时显示关闭状态
            holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_close_bg)
            holder.notifySwitchText.setText(R.string.drawer_promotion_tips_no)
            holder.notifySwitchImage.setBackgroundResource(R.mipmap.redeem_close)
            holder.notifySwitchText.setTextColor(context.resources.getColor(R.color.redeem_switch_close_txt))
        } else {
            // 否则显示开启状态
            holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_open_bg)
            holder.notifySwitchText.setText(R.string.drawer_promotion_tips)
            holder.notifySwitchImage.setBackgroundResource(R.mipmap.redeem_open)
            holder.notifySwitchText.setTextColor(context.resources.getColor(R.color.white_color))
        }

        // Every bind sets the same handler; onRedeemButtonClick sends the opposite of the current
        // promotion state.
        holder.notifySwitchLayout.setOnClickListener {
            onRedeemButtonClick()
        }

        when {
            // The "img[" check is a substring test, so the marker may appear anywhere in content.
            !TextUtils.isEmpty(
                txtContent
            ) && txtContent.contains("img[") -> {
                // 展示talkImage消息
                val picUri = txtContent.replace("img[", "").replace("]", "")
                DebugLog.logError(
                    "picUri",
                    picUri
                )
                Glide.with(context).load(picUri).into(holder.talkImage)
                holder.talkImage.layoutParams = talkImageParams
                holder.talkImage.visibility = View.VISIBLE
                holder.talkText.visibility = View.GONE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemCodeLayout.visibility = View.GONE
                holder.talkImage.setOnClickListener {
                    onImageClick(picUri)
                }
                // On image talks the switch is hidden for the logged-in user's own messages and
                // otherwise shown only when reserveA is nonzero.
                if (talks[position].from == DoorbellApplication.loginUsername) {
                    holder.notifySwitchLayout.visibility = View.GONE
                } else {
                    if (reserveA != 0) {
                        holder.notifySwitchLayout.visibility = View.VISIBLE
                    } else {
                        holder.notifySwitchLayout.visibility = View.GONE
                    }
                }
            }

            else -> {
                holder.talkImage.visibility = View.GONE

                when {
                    // reserveA 0 forces plain text and hides the switch even for talks from the
                    // other party.
                    reserveA == 0 -> {
                        holder.talkText.visibility = View.VISIBLE
                        holder.pushNotifyLayout.visibility = View.GONE
                        holder.redeemCodeLayout.visibility = View.GONE
                        holder.talkText.text = talks.get(position).content
                        //notify界面
                        holder.notifySwitchLayout.visibility = View.GONE
                    }

                    else -> {
                        holder.talkText.visibility = View.GONE
                        // For nonzero reserveA the switch shows only on talks not sent by the
                        // logged-in user.
                        if (talks[position].from != DoorbellApplication.loginUsername) {
                            holder.notifySwitchLayout.visibility = View.VISIBLE
                        } else {
                            holder.notifySwitchLayout.visibility = View.GONE
                        }
                        var cloudStorageCard = talks[position].cloudStorageCard
                        var richText = talks[position].richText

                        // A card id wins over rich text; when both are empty the talk falls back
                        // to plain text.
                        if (cloudStorageCard.cardId != null
                            && cloudStorageCard.cardId.toString().isNotEmpty()
                        ) {
                            // redeem界面
                            holder.pushNotifyLayout.visibility = View.GONE
                            holder.redeemCodeLayout.visibility = View.VISIBLE
                            // The config is looked up by the card's productKey.
                            var redeemConfig = ToastUtils.findRedeemConfig(cloudStorageCard.productKey)
                            // When no config matches the product key, the card layout is shown with
                            // its image, button and brief cleared.
                            if (redeemConfig!=null) {
                                // A redeemed card shows hasImg and the redeemed badge; an
                                // unredeemed one shows img and an active redeem button, and a null
                                // image URL leaves the previous image in place.
                                if (redeemConfig.isHasRedeem) {
                                    if (redeemConfig.hasImg != null) {

                                        Glide.with(context).load(
                                            redeemConfig.hasImg ).apply(requestOptions)
                                            .into(holder.cardImage)
                                    }
                                    holder.redeemButton.visibility = View.GONE
                                    holder.redeemedLayout.visibility = View.VISIBLE
                                }else {
                                    if (redeemConfig.img != null) {
                                        Glide.with(context).load(
                                            redeemConfig.img).apply(requestOptions)
                                            .into(holder.cardImage)
                                    }
                                    holder.redeemButton.visibility = View.VISIBLE
                                    holder.redeemedLayout.visibility = View.GONE
                                    holder.redeemButton.setOnClickListener {
                                        // 兑换事件
                                        onCardClick(position)
                                    }
                                }
                                holder.cardContent.text = redeemConfig.brief
                            } else {
                                // Clearing the Glide target stops a recycled holder from showing
                                // the image of an earlier card.
                                Glide.with(context).clear(holder.cardImage)
                                holder.redeemButton.setOnClickListener(null)
                                holder.redeemButton.visibility = View.GONE
                                holder.redeemedLayout.visibility = View.GONE
                                holder.cardContent.text = ""
                            }
                        }else if(richText.richTextTitle != null && richText.richTextTitle.toString().isNotEmpty()){
                            // notify 界面
                            holder.pushNotifyLayout.visibility = View.VISIBLE
                            holder.redeemCodeLayout.visibility = View.GONE
                            // Notify cards show title, content and image from richText, and
                            // tapping them forwards richTextJumpUrl to the host.
                            holder.pushNotifyTitle.text = richText.richTextTitle
                            holder.pushNotifyContent.text = richText.richTextContent
                            Glide.with(context).load(
                                richText.richTextImage).apply(requestOptions)
                                .into(holder.pushNotifyImage)
                            holder.pushNotifyLayout.setOnClickListener {
                                onRichTextItemClick(richText)
                            }
                        } else {
                            // text 界面
                            holder.talkText.visibility = View.VISIBLE
                            holder.pushNotifyLayout.visibility = View.GONE
                            holder.redeemCodeLayout.visibility = View.GONE
                            holder.talkText.text = talks.get(position).content
                        }
                    }
                }
            }
        }

        // view time and date
        holder.timeName.text = talks.get(position).from
        // timeName shows the sender name, not a time; talksDate shows ctime as stored.
        holder.talksDate.text = talks.get(position).ctime

        // Checkboxes show only in selection mode, checked according to each talk's isSelected.
        if (selectionMode) {
            holder.checkbox.visibility = View.VISIBLE
            if (!talks.get(position).isSelected) {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_uncheck)
            } else {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_check)
            }
        } else {
            holder.checkbox.visibility = View.GONE
        }

        // Text selection is turned on exactly when long-click menus are off, so a long press on
        // the text has one handler at a time.
        if (longClickEnabled) {
            holder.talkText.setTextIsSelectable(false)
        } else{
            holder.talkText.setTextIsSelectable(true)
        }
    }

    private fun onRichTextItemClick(
        richText: TalkRichText
    ) {
        // 跳转url事件
        onItemClick.onLinkClicked(richText.richTextJumpUrl)
    }

    /**
     * In selection mode every tap is reported; outside it only talks whose content starts with
     * "CODESN:" in any letter case are reported, and empty content is skipped first.
     */
    fun onItemClick(
        position: Int
    ){
        if (selectionMode) {
            onItemClick.onTalkClicked(position, talks.get(position).content)
        } else {
            // 未处于多选状态下 处理非选中状态下的事件
            if (!TextUtils.isEmpty(talks.get(position).content) && talks.get(position).content.uppercase(
                    Locale.US).startsWith("CODESN:", true)
            ) {
                onItemClick.onTalkClicked(position,
                    talks.get(position).content)
            }
        }
    }

    /**
     * Called from the redeem button and always reports the position and content, whatever the
     * selection state.
     */
    fun onCardClick(
        position: Int
    ){
        onItemClick.onTalkClicked(position,
            talks.get(position).content)
    }

    /**
     * Opens the full-screen preview with the stripped image URI under the "extra_chat_image_uri"
     * key, using the stored adapter context.
     */
    fun onImageClick(picUri: String){
        val intent = Intent(context, PreviewImage::class.java)
        intent.putExtra("extra_chat_image_uri", picUri)
        context.startActivity(intent)
    }

    /**
     * Sends the opposite of the current state: 1 when promotionValue is 0 (shown as closed),
     * otherwise 0.
     */
    fun onRedeemButtonClick(){
        if(DoorbellApplication.promotionValue == 0){
            onItemClick.onRedeemClicked(1)
        }else{
            onItemClick.onRedeemClicked(0)
        }
    }
}
