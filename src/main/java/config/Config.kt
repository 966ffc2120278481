package config

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date formats of the customer-service chat: the server's time stamps and the time shown to the
 * user. The formatters are shared, so callers set the zone they need before each use.
 */
object Config {
    @JvmField
    val mSimpleDateFormatForRec = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    @JvmField
    val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    @JvmField
    val displayDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
}
