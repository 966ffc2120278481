package app.customerservice.adapter

import android.app.Activity
import app.api.ValueListener
import com.garmelix.doorbell.DoorbellApplication
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.Locale

/**
 * Caches the status of a redeem card under the upper-cased card text of its row, which is the key
 * MessageAdapter looks up, and rebinds that row. A failed request caches nothing.
 */
class CloudStorageStatusCallback(
    private val deviceSN: Ref.ObjectRef<String>,
    private val activity: Activity,
    private val adapter: MessageAdapter,
    private val position: Int
) : ValueListener {

    override fun onChange(code: Int, value: Any?) {
        if (code != 0 || value !is JSONObject) {
            return
        }
        val talks = adapter.getTalkList()
        if (position >= talks.size || talks[position].cloudStorageCard == null) {
            return
        }
        DoorbellApplication.jsonCacheMap.put(talks[position].cloudStorageCard!!.cardId.uppercase(Locale.US), value)
        activity.runOnUiThread { adapter.notifyItemChanged(position) }
    }
}
