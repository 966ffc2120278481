/*
 * Whatever code and payload arrive, each change resets the fragment's pending key to an empty
 * string.
 */
package com.garmelix.doorbell.fragment

import app.api.ValueListener

class Type7ClearStatusCallbackA(private val fragment: SetPIRForHumanDetectionMonitorType7) : ValueListener {

    override fun onChange(code: Int, others: Any?) {
        fragment.setPendingKey("")
    }

}
