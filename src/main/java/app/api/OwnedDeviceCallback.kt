/*
 * Adapts a ResponseListener to a ValueListener: success reports code 0 with no value, then sends a
 * wakeup to the device's sn if isOwner is set; onComplete reports -1.
 */
package app.api

import com.garmelix.doorbell.bean.Device
import org.json.JSONObject
import app.command.DeviceCommands

class OwnedDeviceCallback internal constructor(
    private val listener: ValueListener,
    private val device: Device,
) : ResponseListener {
    override fun onResponse2(jsonObject: JSONObject) {
        listener.onChange(0, null)
        if (device.isOwner) {
            DeviceCommands.sendWakeup(device.sn)
        }
    }

    override fun onComplete() {
        listener.onChange(-1, null)
    }
}
