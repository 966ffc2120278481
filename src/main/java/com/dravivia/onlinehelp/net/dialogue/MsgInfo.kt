/*
 * Holds one outgoing message; sendMessage writes only mMsgContent to the socket.
 */
package com.dravivia.onlinehelp.net.dialogue

class MsgInfo {
    var mMsgContent: String? = null
    var cmd: String? = null
}
