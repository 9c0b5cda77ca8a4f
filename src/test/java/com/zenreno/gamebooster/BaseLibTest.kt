/*
 * Tests the shared helpers directly: ToastUtil's filtering and reuse of one toast, LoadingDialog's
 * label handling and single instance, AppUtils' reads of usage events, usage access, installed
 * apps and memory, DataHolder's rule for when the current app is one to boost, and CollectUtils'
 * empty check.
 */
package com.zenreno.gamebooster

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Process
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zenreno.baselib.utils.ToastUtil
import com.zenreno.baselib.widget.LoadingDialog
import com.zenreno.gamebooster.ui.main.activity.FeedBackActivity
import com.zenreno.gamebooster.utils.AppUtils
import com.zenreno.gamebooster.utils.CollectUtils
import com.zenreno.gamebooster.utils.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BaseLibTest : TestBase() {

    @Test
    fun toastShowsOneReusedToastAndSkipsNullEmptyAndNullText() {
        // Null, empty and the literal text "null" must all be dropped, so the toast count stays
        // zero.
        ToastUtil.showShort(null)
        ToastUtil.showShort("")
        ToastUtil.showLong("null")
        assertEquals(0, ShadowToast.shownToastCount())
        ToastUtil.showShort("一")
        val first = ShadowToast.getLatestToast()
        // show() must reuse the same Toast object and only change its text and duration, so first
        // now reports LENGTH_LONG.
        ToastUtil.show("二", Toast.LENGTH_LONG)
        assertSame(first, ShadowToast.getLatestToast())
        assertEquals("二", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, first.duration)
    }

    @Test
    fun loadingDialogShowsWithOrWithoutTextAndCancels() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        // With text given, the label shows that text, and a second call while the dialog is
        // showing must return the same dialog.
        val dialog = LoadingDialog.showDialogForLoading(activity, "稍等", false)!!
        assertTrue(dialog.isShowing)
        assertEquals("稍等", dialog.findViewById<TextView>(R.id.id_tv_loading_dialog_text)!!.text.toString())
        assertSame(dialog, LoadingDialog.showDialogForLoading(activity))
        LoadingDialog.cancelDialogForLoading()
        assertFalse(dialog.isShowing)
        // Empty text hides the label with GONE, while the call with no text shows a fixed default
        // label.
        val empty = LoadingDialog.showDialogForLoading(activity, "", true)!!
        assertEquals(View.GONE, empty.findViewById<View>(R.id.id_tv_loading_dialog_text)!!.visibility)
        LoadingDialog.cancelDialogForLoading()
        val fixed = LoadingDialog.showDialogForLoading(activity)!!
        assertEquals("加载中...", fixed.findViewById<TextView>(R.id.id_tv_loading_dialog_text)!!.text.toString())
        LoadingDialog.cancelDialogForLoading()
    }

    @Test
    fun appUtilsReadsForegroundAppUsageAccessInstalledAppsAndMemory() {
        // With no usage events recorded, the foreground package reads as empty.
        assertEquals("", AppUtils.getTopAppPkg(app))
        val usm = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Events at now minus 2000, 1000 and 500 ms: com.other was the last to come to the front,
        // and com.game.a later went to the background, so the top app is com.other.
        shadowOf(usm).addEvent("com.game.a", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(usm).addEvent("com.other", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(usm).addEvent("com.game.a", now - 500, UsageEvents.Event.MOVE_TO_BACKGROUND)
        assertEquals("com.other", AppUtils.getTopAppPkg(app))

        // Before any mode is set the access check passes; MODE_DEFAULT for this uid and package
        // must read as not granted.
        assertTrue(AppUtils.isStatAccessPermissionSet(app))
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        assertFalse(AppUtils.isStatAccessPermissionSet(app))

        install("com.game.a")
        // System apps, including updated ones, are left out of the scan, so only the
        // user-installed game remains.
        install("com.android.system", flags = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        assertEquals(listOf("com.game.a"), AppUtils.scanLocalInstallAppList(app.packageManager).map { it.pkgName })

        val memory = ActivityManager.MemoryInfo()
        // availMem must come back unchanged, while the total only has to be positive.
        memory.availMem = 123456789L
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memory)
        assertEquals(123456789L, AppUtils.getAvailMemory(app))
        assertTrue(AppUtils.getTotalMemory(app) > 0)
    }

    @Test
    fun boostPkgIsTheCurrentAppOnlyWhenListed() {
        // isBoostPkg stays false until a list is set and the current package is in it: empty
        // state, list with no current package, another package, then the listed one.
        assertFalse(DataHolder.isBoostPkg)
        DataHolder.pkgList = arrayListOf("com.game.a")
        assertFalse(DataHolder.isBoostPkg)
        DataHolder.curPkgName = "com.other"
        assertFalse(DataHolder.isBoostPkg)
        DataHolder.curPkgName = "com.game.a"
        assertTrue(DataHolder.isBoostPkg)
        // null and an empty list both count as empty.
        assertTrue(CollectUtils.isNullOrEmpty(null) && CollectUtils.isNullOrEmpty(arrayListOf()))
        assertFalse(CollectUtils.isNullOrEmpty(arrayListOf<Any>("a")))
    }
}
