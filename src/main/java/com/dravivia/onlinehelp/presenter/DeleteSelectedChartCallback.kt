/*
 * Request callback that finishes a chat deletion. For any non-null data it deletes every talk in
 * newTalks from the presenter's database and then reports talks. For null data it reports null,
 * and it changes nothing in the database.
 */
package com.dravivia.onlinehelp.presenter

import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.net.RequestCallBack
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class DeleteSelectedChartCallback(
    private val newTalks: Ref.ObjectRef<ArrayList<Talk>>,
    private val presenter: DialoguePresenter,
    private val talks: List<Talk>
) : RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        if (data != null) {
            for (i in newTalks.element) {
                presenter.mDbController.deleteTalk(i)
            }
            presenter.mDialoguePresenterCallback.deleteSelectedChat(talks)
        } else {
            presenter.mDialoguePresenterCallback.deleteSelectedChat(null)
        }
    }
}
