/*
 * Receives the system's callbacks for status-bar notifications that are posted or removed. Each
 * callback is passed straight to the base class and nothing else is done with it.
 */
package com.garmelix.doorbell.widget

import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.annotation.RequiresApi

class NotificationMonitorService : NotificationListenerService() {
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)
    }


    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
    }
}
