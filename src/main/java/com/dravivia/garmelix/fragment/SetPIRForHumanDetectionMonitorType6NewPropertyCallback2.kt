/*
 * Ignores the result code and data and calls the fragment's setModeType with an empty string.
 */
package com.dravivia.garmelix.fragment

import com.dravivia.onlinehelp.net.RequestCallBack

internal class SetPIRForHumanDetectionMonitorType6NewPropertyCallback2(private val fragment: SetPIRForHumanDetectionMonitorType6New) :
    RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        fragment.setModeType("")
    }
}
