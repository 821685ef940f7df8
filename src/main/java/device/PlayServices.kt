/*
 * Reports only whether the Play services package is installed; its version and enabled state are
 * not checked.
 */
package device

import android.content.Context
import android.content.pm.PackageManager

/** Whether Google Play services is installed. */
fun isPlayServicesAvailable(context: Context) = try {
    context.packageManager.getPackageInfo("com.google.android.gms", 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
