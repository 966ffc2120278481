/*
 * On any change, ignoring code and payload, resets the fragment's setting key to an empty string.
 */
package com.garmelix.doorbell.fragment

import app.api.ValueListener

class ClearStatusCallback(private val fragment: SetPIRForHumanDetectionMonitorType6) : ValueListener {

    override fun onChange(code: Int, others: Any?) {
        fragment.setSettingKey("")
    }
}
