/*
 * Resets the fragment's setting key to empty on every callback, ignoring both the code and the
 * result.
 */
package com.garmelix.doorbell.fragment

import app.api.ValueListener

class ResultCallback(private val fragment:SetPIRForHumanDetectionTriangleBostonTypeFrag2New): ValueListener {
    override fun onChange(code: Int, result: Any?) {
        fragment.setSettingKey("")
    }
}
