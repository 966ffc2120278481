package account

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The signed-in account's short name, the chat server address from the cloud config, and the two
 * date formats of chat times: the server's (callers pin it to UTC) and the shown local time.
 */
object AccountManager {

    /** Chat server address. */
    class ChatServer {
        var ip: String? = null
        var port: Int = 0
    }

    @JvmField
    val chatServer = ChatServer()

    /** Set at sign-in to the part of the login e-mail before the "@". */
    var accountName: String = ""

    private val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    fun currentUserName(): String = accountName

    @JvmStatic
    fun parser(): SimpleDateFormat = parser

    @JvmStatic
    fun formatter(): SimpleDateFormat = formatter
}
