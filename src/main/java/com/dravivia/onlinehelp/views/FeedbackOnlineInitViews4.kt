/*
 * Implements TalkInfoAdapter.OnItemClick with empty bodies, so every long click, link click,
 * result and switch click it receives is ignored.
 */
package com.dravivia.onlinehelp.views

import com.dravivia.onlinehelp.adapter.TalkInfoAdapter
import com.dravivia.onlinehelp.bean.Talk

class FeedbackOnlineInitViews4 : TalkInfoAdapter.OnItemClick {
    override fun onLongClick(talk: Talk, type: Int) {

    }


    override fun onJumpUrlClick(url: String) {

    }

    override fun onResult(res: Int, content: String) {

    }

    override fun onNotifySwitchClick(vls: Int ) {

    }
}
