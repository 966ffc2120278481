/*
 * Checks and requests Android runtime permissions from one companion object that also serves as
 * the PermissionChecker. requestPermissions and checkAllPermissions send a batch request with
 * request code 16. requestPermission asks for one permission with code 17, so the activity's
 * result handler can tell the two kinds apart. The batch calls do nothing on API 22 and below,
 * where permissions are granted at install.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtils {
    /**
     * The check-and-ask pair that screens hold on to.
     */
    interface PermissionChecker {
        fun lacksPermission(context: Context, permission: String): Boolean
        fun requestPermission(context: Activity, permission: String)
    }

    companion object : PermissionChecker {
        // The same checker under the names the screens use.
        @JvmField
        val INSTANCE: Companion = this
        @JvmField
        val checker: Companion = this
        @JvmField
        val permissionChecker: Companion = this

        fun requestPermissions(context: Activity) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                // Asks for these two without first checking whether they are already granted.
                val pList = mutableListOf<String>().apply {
                    add(Manifest.permission.ACCESS_NETWORK_STATE)
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
                ActivityCompat.requestPermissions(context, pList.toTypedArray(), 16)
            }
        }

        /**
         * The full list that checkAllPermissions walks; the order here is the order of the request
         * array.
         */
        private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * Asks at once for every permission of the list that is not granted yet, with the startup
         * request code.
         */
        fun checkAllPermissions(context: Activity) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Example: if only CAMERA and RECORD_AUDIO are not granted, the request carries
                // just those two; if none are missing, nothing is requested.
                val missing = PERMISSIONS.filter { lacksPermission(context, it) }
                if (missing.isNotEmpty()) {
                    ActivityCompat.requestPermissions(context, missing.toTypedArray(), 16)
                }
            }
        }

        // Returns true when the permission has not been granted yet.
        override fun lacksPermission(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        }

        override fun requestPermission(context: Activity, permission: String) {
            ActivityCompat.requestPermissions(context, arrayOf(permission), 17)
        }
    }
}
