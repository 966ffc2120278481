/*
 * Callback that delivers a result code with its data, using the companion codes.
 */
package com.dravivia.onlinehelp.net

interface RequestCallBack {
    fun onResult(res: Int, data: Any)

    companion object {
        const val reqData = 0
        const val reqERR = -1
        const val reqJsonErr = -2
    }
}
