/*
 * Whatever the result code or data, calls the fragment's setModeType with an empty string.
 */
package com.dravivia.garmelix.fragment

import com.dravivia.onlinehelp.net.RequestCallBack

internal class SetPIRForHumanDetectionTriangleBostonTypeFrag2NewPropertyCallback(private val fragment: SetPIRForHumanDetectionTriangleBostonTypeFrag2New) :
    RequestCallBack {
    override fun onResult(res: Int, data: Any?) {
        fragment.setModeType("")
    }
}
