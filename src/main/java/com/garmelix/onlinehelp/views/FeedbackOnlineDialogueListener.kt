/*
 * Implements TalkAdapter.ItemActionListener with all four callbacks empty, so talk clicks, menu
 * actions, link taps and redeem taps do nothing.
 */
package com.garmelix.onlinehelp.views

import app.customerservice.adapter.TalkAdapter
import com.garmelix.onlinehelp.bean.Talk

class FeedbackOnlineDialogueListener : TalkAdapter.ItemActionListener {
    override fun onTalkClicked(position: Int, content: String) {
    }

    override fun onMenuActionSelected(talk: Talk, action: Int) {
    }

    override fun onLinkClicked(url: String) {
    }

    override fun onRedeemClicked(resolutionCode: Int) {
    }
}
