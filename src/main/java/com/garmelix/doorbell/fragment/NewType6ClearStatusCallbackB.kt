/*
 * Each change, regardless of its code or payload, sets the fragment's pending key back to empty.
 */
package com.garmelix.doorbell.fragment

import app.api.ValueListener

class NewType6ClearStatusCallbackB(private val fragment: SetPIRForHumanDetectionMonitorType6New) : ValueListener {

    override fun onChange(code: Int, others: Any?) {
        fragment.setPendingKey("")
    }

}
