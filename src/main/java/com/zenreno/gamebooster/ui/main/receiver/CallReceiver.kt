/*
 * Starts the app's background services in response to broadcasts, according to stored switches. On
 * boot it starts BoostService when AUTO_BOOST is set and CallService when CHAT_BACKUP is set, then
 * returns; any other action starts both services, but only when CHAT_BACKUP is set.
 */
package com.zenreno.gamebooster.ui.main.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.zenreno.gamebooster.ui.main.service.CallService
import com.zenreno.gamebooster.utils.SpConfigs

class CallReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {
        intent.let {
            val action = intent.action
            if (action == Intent.ACTION_BOOT_COMPLETED) {
                if (SPUtils.getSharedBooleanData(SpConfigs.AUTO_BOOST)) {
                    val i = Intent(context, BoostService::class.java)
                    context.startService(i)
                }
                if (SPUtils.getSharedBooleanData(SpConfigs.CHAT_BACKUP)) {
                    val i = Intent(context, CallService::class.java)
                    context.startService(i)
                }
                return
            }

            // Every non-boot action reaches here, and both services hang on CHAT_BACKUP alone;
            // BoostService still polls only if AUTO_BOOST is on.
            Log.e("sheng", "来电状态变化")
            if (SPUtils.getSharedBooleanData(SpConfigs.CHAT_BACKUP)) {
                var i = Intent(context, BoostService::class.java)
                context.startService(i)

                i = Intent(context, CallService::class.java)
                context.startService(i)
            }
        }
    }
}
