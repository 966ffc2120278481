/*
 * Implements all four LocationListener callbacks with empty bodies, so any location fix or
 * provider change passed to it has no effect.
 */
package com.garmelix.doorbell.activity

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

/**
 * Location listener that ignores every callback.
 */
class NoOpLocationListener internal constructor() : LocationListener {

    override fun onLocationChanged(location: Location) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }


    override fun onProviderEnabled(provider: String) {

    }


    override fun onProviderDisabled(provider: String) {

    }
}
