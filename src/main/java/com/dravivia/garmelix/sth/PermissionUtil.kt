/*
 * Checks and requests Android runtime permissions for an Activity. checkPermissions collects each
 * listed permission that is not yet granted and requests them in one call. checkOnePermission and
 * requestOnePermission handle a single permission. Results reach the Activity's permission result
 * callback under request code 16 or 17, which tells the two request paths apart.
 */
package com.dravivia.garmelix.sth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker

/**
 * 检查当前权限
 */
class PermissionUtil {
    companion object {
        private val permissions = arrayOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        fun checkPermissions(context: Activity) {
            // Runtime checks start at API 23, the first level above LOLLIPOP_MR1; older devices
            // get no request.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                var permissionNeedCheckList = ArrayList<String>()
                for (permission: String in permissions) {
                    if (PermissionChecker.checkSelfPermission(
                            context,
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissionNeedCheckList.add(permission)
                    }
                }

                // Requests only when something is missing, so an app with every permission granted
                // shows no dialog.
                if (permissionNeedCheckList.size != 0) {
                    permissionNeedCheckList.toTypedArray().let {
                        ActivityCompat.requestPermissions(context, it, 16)
                    }
                }
            }
        }

        /**
         * Returns true when the given permission is not granted and false when it is.
         */
        fun checkOnePermission(context: Context, string: String): Boolean {
            var isCamera = false
            if (PermissionChecker.checkSelfPermission(
                    context,
                    string
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                isCamera = true
            }

            return isCamera
        }

        fun requestOnePermission(context: Activity, string: String) {
            // Uses request code 17, unlike the 16 used by checkPermissions, so the Activity can
            // tell the results apart.
            ActivityCompat.requestPermissions(context, arrayOf(string), 17)
        }
    }
}
