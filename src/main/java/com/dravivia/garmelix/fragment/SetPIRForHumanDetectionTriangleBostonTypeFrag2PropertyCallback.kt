/*
 * Whatever the result code or data, calls the fragment's setModeType with an empty string.
 */
package com.dravivia.garmelix.fragment

import com.dravivia.onlinehelp.net.RequestCallBack

internal class SetPIRForHumanDetectionTriangleBostonTypeFrag2PropertyCallback(private val fragment: SetPIRForHumanDetectionTriangleBostonTypeFrag2) :
    RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        fragment.setModeType("")
    }
}
