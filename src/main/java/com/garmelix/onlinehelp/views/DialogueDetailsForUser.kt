/*
 * Shows one support question's chat and lets the user answer it. DialoguePresenter owns the data:
 * the activity asks it for stored talks, history, sends and deletes, and it reports back through
 * the DialogueCallback methods. Loaded, sent and received talks pass through show or add, and
 * repealed and deleted ones are removed in place. Every change to the talks list that the adapter
 * displays happens on the UI thread and is followed by an adapter notify. The presenter's receiver
 * is released in onDestroy.
 */
package com.garmelix.onlinehelp.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.customerservice.adapter.TalkAdapter
import app.util.BaseActivity
import com.garmelix.doorbell.R
import com.garmelix.doorbell.activity.CustomerServiceADDetailActivity
import com.garmelix.onlinehelp.bean.Question
import com.garmelix.onlinehelp.bean.Talk
import com.garmelix.onlinehelp.presenter.DialoguePresenter

/**
 * The conversation of one support question ("QUESTION_EXTRA"): its stored and newly arriving
 * messages, and a box to answer in. It uses the feedback chat layout; links open in the detail page.
 */
class DialogueDetailsForUser : BaseActivity(), DialoguePresenter.DialogueCallback {

    /**
     * Backing list handed to TalkAdapter itself, so every change here must be followed by a notify
     * call on the adapter.
     */
    private val talks = arrayListOf<Talk>()
    lateinit var talkInfoAdapter: TalkAdapter
    private lateinit var presenter: DialoguePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_feedback)
        // A missing extra yields an empty Question rather than null, so the presenter can always
        // be built.
        val question = intent.getParcelableExtra<Question>("QUESTION_EXTRA") ?: Question()
        presenter = DialoguePresenter(question, this, this)

        talkInfoAdapter = TalkAdapter(talks, object : TalkAdapter.ItemActionListener {
            override fun onRedeemClicked(i: Int) {}
            override fun onTalkClicked(position: Int, ordersn: String) {}
            override fun onLinkClicked(url: String) {
                val detail = Intent(this@DialogueDetailsForUser, CustomerServiceADDetailActivity::class.java)
                detail.putExtra("jump_url", url)
                startActivity(detail)
            }
            override fun onMenuActionSelected(talk: Talk, action: Int) {
                // Only menu action 1 is handled, by asking the presenter to delete; other actions
                // do nothing here.
                if (action == 1) {
                    presenter.deleteTalk(talk)
                }
            }
        }, TalkAdapter.defaultConfig())
        val list = findViewById<RecyclerView>(R.id.recycle_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = talkInfoAdapter

        findViewById<android.view.View>(R.id.btn_left).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.send).setOnClickListener {
            val editText = findViewById<EditText>(R.id.edit_text)
            val text = editText.text.toString()
            // Blank or whitespace-only input is dropped. Otherwise the text is sent untrimmed and
            // the field is cleared. The list is not touched here; the sent talk is added when
            // onMessageSent delivers it.
            if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
                return@setOnClickListener
            }
            presenter.sendMessage(text)
            editText.setText("")
        }
        // The talks kept in the local store show at once; fetchHistory then adds the newer ones
        show(presenter.getTalksByType(0) ?: emptyList())
        // reportAppInfo and fetchHistory run after the stored talks are shown, so history results
        // pass through show's chatID check against them.
        presenter.reportAppInfo()
        presenter.fetchHistory()
    }

    private fun show(newTalks: List<Talk>) {
        runOnUiThread {
            // New talks are checked by chatID against those already listed, not against each
            // other, so a stored batch and a history batch that overlap add each talk once.
            talks.addAll(newTalks.filter { talk -> talks.none { it.chatID == talk.chatID } })
            talkInfoAdapter.notifyDataSetChanged()
            // Scrolling is skipped when the list is empty, since position -1 is not a valid item.
            if (talks.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
            }
        }
    }

    private fun add(talk: Talk) {
        runOnUiThread {
            // Unlike show, there is no chatID check here. Inserting at the end lets the adapter
            // update just that row.
            talks.add(talk)
            talkInfoAdapter.notifyItemInserted(talks.size - 1)
            findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
        }
    }

    override fun onMessageSent(talk: Talk) = add(talk)

    override fun onMessageReceived(talk: Talk) {
        add(talk)
        // A received talk is shown first, then reported to the presenter as read.
        presenter.markTalkRead(talk)
    }

    override fun onMessageRepealed(talk: Talk?) {
        runOnUiThread {
            // Removal uses Talk equality; a null or unknown talk leaves the list as it is.
            talks.remove(talk)
            talkInfoAdapter.notifyDataSetChanged()
        }
    }

    override fun onMessagesDeleted(talks: List<Talk>?) {
        runOnUiThread {
            // A null list removes nothing.
            this.talks.removeAll(talks ?: emptyList())
            talkInfoAdapter.notifyDataSetChanged()
        }
    }

    override fun onHistoryLoaded(talks: List<Talk>?) = show(talks ?: emptyList())

    override fun onDestroy() {
        presenter.unregisterReceiver()
        super.onDestroy()
    }
}
