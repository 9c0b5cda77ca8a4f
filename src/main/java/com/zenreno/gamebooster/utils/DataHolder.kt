/*
 * Singleton holding shared process-wide state. isBoostPkg is true only when curPkgName is
 * non-empty and appears in pkgList. The other flags, boostPkg and the millisecond delay are plain
 * mutable fields.
 */
package com.zenreno.gamebooster.utils

import android.text.TextUtils

object DataHolder {
    var pkgList: ArrayList<String> = arrayListOf()
    var curPkgName: String? = null
    val isBoostPkg: Boolean
        get() {
            if (pkgList.isNotEmpty() && !TextUtils.isEmpty(curPkgName)) {
                pkgList.forEach {
                    if (it == curPkgName) {
                        return true
                    }
                }
            }
            return false
        }
    var isBackupPhone = false
    var isBoosting = false
    var isCanBoost = true
    var boostPkg: String? = null
    var runnableDelay = 1000L
}
