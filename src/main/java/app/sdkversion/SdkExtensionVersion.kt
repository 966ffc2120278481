/*
 * Reads the platform SDK extension version for one fixed extension and returns 0 below API 30,
 * where SdkExtensions does not exist.
 */
package app.sdkversion

import android.os.Build
import android.os.ext.SdkExtensions

import androidx.annotation.RequiresApi

object SdkExtensionVersion {
  val sdkExtensionVersion_1000000_31: Int
    get() {
      if (Build.VERSION.SDK_INT >= 30) return Api30Extensions.extensionVersion
      return 0
    }

  @RequiresApi(30)
  private object Api30Extensions {
    val extensionVersion: Int
      get() = SdkExtensions.getExtensionVersion(1000000)
  }
}
