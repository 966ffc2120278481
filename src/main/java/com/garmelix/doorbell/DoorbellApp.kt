/*
 * Keeps a static reference to the running application, assigned before the superclass's onCreate
 * runs.
 */
package com.garmelix.doorbell

class DoorbellApp : DoorbellApplication() {
    companion object {
        var instance : DoorbellApp? = null
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }
}
