/*
 * Handles every posted notification. It first starts BoostService, which restarts its polling,
 * then cancels the notification when BLOCK_NOTIFICATION is set and the foreground package last
 * recorded by BoostService is in DataHolder.pkgList. A notification from any app is cancelled
 * while a listed package is in front.
 */
package com.zenreno.gamebooster.ui.main.service

import android.content.Intent
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.util.Log
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.utils.DataHolder
import com.zenreno.gamebooster.utils.SpConfigs

class NotificationMonitorService : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        // Each notification triggers onStartCommand, which resets the poll chain.
        val i = Intent(this, BoostService::class.java)
        this.startService(i)
        // sbn!! throws if the system passes null.
        Log.e("sheng", "有通知->" + sbn!!.packageName + " --> " + sbn.key)
        if (SPUtils
                        .getSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION)
                && DataHolder.pkgList.isNotEmpty()) {
            // Before BoostService has recorded a foreground package, nothing is cancelled.
            if (TextUtils.isEmpty(DataHolder.curPkgName)) {
                return
            }
            //匹配
            for (curPkg in DataHolder.pkgList) {
                if (curPkg == DataHolder.curPkgName) {
                    cancelNotification(sbn)
                    break
                }
            }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        Log.e("sheng", "删除回调")
    }

    private fun cancelNotification(sbn: StatusBarNotification) {
        Log.e("BoostMaster", "拦截了通知")
        // Cancelling by key is available from API 21; older versions cancel by package, tag and
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.key)
        } else {
            cancelNotification(sbn.packageName, sbn.tag, sbn.id)
        }
    }
}
