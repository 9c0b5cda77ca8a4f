/*
 * Robolectric tests for the two settings screens: they flip switches and check the saved SPUtils
 * flags, the services started, the latest toast and the settings screens launched. settings() sets
 * up MainActivity and drains the activities and services it started, so each assertion sees only
 * what a switch or a resume causes. denyUsageAccess and withUsageAccessScreen shape the shadowed
 * system state before a switch is flipped. The last test runs the older SettingFragment, whose
 * plain Switch views read and write the same keys.
 */
package com.zenreno.gamebooster

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Process
import android.provider.Settings
import android.support.v14.preference.SwitchPreference
import android.support.v7.app.AppCompatActivity
import android.widget.Switch
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.ui.main.activity.MainActivity
import com.zenreno.gamebooster.ui.main.fragment.SettingFragment
import com.zenreno.gamebooster.ui.main.fragment.SettingFragment2
import com.zenreno.gamebooster.ui.main.service.BoostService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class SettingsTest : TestBase() {
    private lateinit var controller: ActivityController<MainActivity>

    private fun settings(): SettingFragment2 {
        // Kept in a field so a test can later pause and resume the same activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // No start has an empty name, so this drains every activity started during setup and
        // returns null.
        started("")
        startedServices()
        // Fails with NoSuchElementException if MainActivity holds no SettingFragment2.
        return controller.get().supportFragmentManager.fragments.filterIsInstance<SettingFragment2>().first()
    }

    /**
     * The cast fails if the key is missing or names a preference that is not a switch.
     */
    private fun SettingFragment2.switch(key: String) = findPreference(key) as SwitchPreference

    private fun denyUsageAccess() {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Sets the usage-stats operation to ignored for this app's uid, so usage access reads as
        // not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
    }

    private fun withUsageAccessScreen() {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "UsageAccess" }
        // Makes the usage-access intent resolve; in the test below, without this, turning on auto
        // boost starts the service instead.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), info)
    }

    @Test
    fun switchesAreSavedAndStartTheServiceOrAskForAccess() {
        val fragment = settings()
        fragment.switch("fps").isChecked = true
        assertTrue(SPUtils.getSharedBooleanData("fps"))
        assertTrue(BoostService::class.java.name in startedServices())

        denyUsageAccess()
        withUsageAccessScreen()
        fragment.switch("aotu_boost").isChecked = true
        // The expected toast is the request text formatted with the app name.
        val request = app.getString(R.string.usage_state_permission_request, app.getString(R.string.app_name))
        assertEquals(request, ShadowToast.getTextOfLatestToast())
        assertNotNull(started(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    @Test
    fun autoBoostWithoutAnAccessScreenStartsTheService() {
        val fragment = settings()
        denyUsageAccess()
        fragment.switch("aotu_boost").isChecked = true
        assertTrue(BoostService::class.java.name in startedServices())
    }

    @Test
    fun blockNotificationAsksForListenerAccessThenUsageAccess() {
        val fragment = settings()
        fragment.switch("block_notification").isChecked = true
        assertEquals(app.getString(R.string.block_permission_request, app.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())
        assertNotNull(started(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        // Pausing and resuming plays the return from the listener settings screen; the resume
        // leads to the service start checked next.
        controller.pause().resume()
        assertTrue(BoostService::class.java.name in startedServices())
        fragment.switch("fps").isChecked = true
        // The earlier call drained the list, so this sees a fresh start caused by the fps switch.
        assertTrue(BoostService::class.java.name in startedServices())
    }

    @Test
    fun chatBackupAsksForPhoneStateAndOverlay() {
        val fragment = settings()
        fragment.switch("chat_backup").isChecked = true
        // Runs the posted work before the launches are checked.
        idle()
        // started() drains up to its match, so these two checks must follow the order in which the
        // activities start.
        assertNotNull(started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
        assertNotNull(started("com.yanzhenjie.permission.PermissionActivity"))
    }

    @Test
    fun resumeTurnsOffSwitchesWhoseAccessIsGone() {
        // Saved before the activity is built, so its resume finds both switches on while usage
        // access is denied.
        SPUtils.setSharedBooleanData("aotu_boost", true)
        SPUtils.setSharedBooleanData("block_notification", true)
        denyUsageAccess()
        val fragment = settings()
        assertFalse(fragment.switch("aotu_boost").isChecked)
        assertFalse(fragment.switch("block_notification").isChecked)
        assertFalse(SPUtils.getSharedBooleanData("aotu_boost"))
        assertFalse(SPUtils.getSharedBooleanData("block_notification"))
        assertEquals(app.getString(R.string.block_permission_denied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun olderSwitchScreenRestoresAndSavesTheSameSettings() {
        SPUtils.setSharedBooleanData("fps", true)
        // A bare AppCompatActivity hosts the older fragment apart from MainActivity.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SettingFragment()
        // commitNow creates the fragment's view at once, so the switches can be found on the next
        // line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val fps = fragment.view!!.findViewById<Switch>(R.id.sw_fps)!!
        assertTrue(fps.isChecked)
        fps.isChecked = false
        assertFalse(SPUtils.getSharedBooleanData("fps"))
        fragment.view!!.findViewById<Switch>(R.id.sw_auto_boost)!!.isChecked = true
        assertTrue(SPUtils.getSharedBooleanData("aotu_boost"))
        assertTrue(BoostService::class.java.name in startedServices())
    }
}
