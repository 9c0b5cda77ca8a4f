/*
 * Holds one app's package name, label, icon and a checked flag.
 */
package com.zenreno.gamebooster.bean

import android.graphics.drawable.Drawable

class AppInfo {
    var pkgName: String? = null
    var appName: String? = null
    var icon: Drawable? = null
    var isCheck: Boolean = false
}
