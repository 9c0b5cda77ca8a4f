package com.zenreno.baselib.manager

import android.app.Activity
import android.content.Context

/**
 * The activities that the app has open, so that exit can finish them all.
 */
object AppManager {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every open activity. The process is left running, in the background or not.
     */
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    fun AppExit(context: Context, isBackground: Boolean) {
        ArrayList(activities).forEach { it.finish() }
        activities.clear()
    }
}
