/*
 * Tests the background parts: BoostService auto-boosting when a listed game comes to the front,
 * the isCanBoost guard during a call, the finish screen's ad banner, NotificationMonitorService
 * cancelling notifications only while a game is in front, CallService's speaker and game return
 * during calls, and the broadcasts that start services according to their preference switches. The
 * foreground app is moved through time by adding usage events to the UsageStatsManager shadow.
 */
package com.zenreno.gamebooster

import android.app.Notification
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.telephony.TelephonyManager
import android.view.View
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.ui.main.activity.BoostFinishActivity
import com.zenreno.gamebooster.ui.main.activity.BoosterAnimActivity
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.zenreno.gamebooster.ui.main.service.CallService
import com.zenreno.gamebooster.ui.main.service.NotificationMonitorService
import com.zenreno.gamebooster.utils.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelephonyManager

class ServicesTest : TestBase() {
    private val game = "com.game.a"

    /**
     * A smaller agoMillis means a later event, so foreground(game, 2000) followed by
     * foreground("com.other", 1000) leaves com.other in front.
     */
    private fun foreground(pkg: String, agoMillis: Long) {
        val usm = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - agoMillis, UsageEvents.Event.MOVE_TO_FOREGROUND)
    }

    private fun startBoostService() {
        // Turns on the aotu_boost switch, lists the game and puts a launcher in front first, so
        // the service starts with no game in front.
        SPUtils.setSharedBooleanData("aotu_boost", true)
        DataHolder.pkgList = arrayListOf(game)
        foreground("com.launcher", 3000)
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(BoostService::class.java).create().startCommand(0, 1)
        idle(600)
    }

    @Test
    fun autoBoostOpensBoostScreenForAGameAndFinishScreenAfter() {
        SPUtils.setSharedBooleanData("fps", true)
        pauseFrames()
        startBoostService()
        foreground(game, 2000)
        idle(1000)
        // Once the game is in front, the service must have opened the boost screen for it, set
        // isBoosting and shown the fps overlay.
        assertEquals(game, started(BoosterAnimActivity::class.java.name)!!.getStringExtra("pkg"))
        assertTrue(DataHolder.isBoosting)
        assertNotNull(overlayText())
        foreground("com.other", 1000)
        idle(1000)
        // Another app in front ends the boost: the finish screen opens, isBoosting is cleared and
        // the overlay is removed.
        assertNotNull(started(BoostFinishActivity::class.java.name))
        assertFalse(DataHolder.isBoosting)
        assertNull(overlayText())
    }

    @Test
    fun autoBoostIgnoresGamesDuringACall() {
        startBoostService()
        // isCanBoost false is the state a ringing call sets in the call test, and it must stop the
        // service from opening the boost screen.
        DataHolder.isCanBoost = false
        foreground(game, 2000)
        idle(2000)
        assertNull(started(BoosterAnimActivity::class.java.name))
    }

    @Test
    fun finishScreenShowsTheBannerOnceTheAdLoads() {
        val activity = Robolectric.buildActivity(BoostFinishActivity::class.java).setup().get()
        idle()
        // Once the ad has loaded, the progress bar must be hidden and the banner visible.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressbar)!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView)!!.visibility)
    }

    @Test
    fun notificationsAreCancelledOnlyWhileAGameIsInFront() {
        SPUtils.setSharedBooleanData("block_notification", true)
        DataHolder.pkgList = arrayListOf(game)
        val service = Robolectric.buildService(NotificationMonitorService::class.java).create().get()
        // A single active notification from another package; whether it is cancelled depends only
        // on DataHolder.curPkgName.
        shadowOf(service).addActiveNotification("com.chat", 1, Notification())
        DataHolder.curPkgName = "com.launcher"
        service.onNotificationPosted(service.activeNotifications[0])
        assertEquals(1, service.activeNotifications.size)
        DataHolder.curPkgName = game
        service.onNotificationPosted(service.activeNotifications[0])
        // The same post with the listed game in front cancels the notification, and the service
        // must also have started BoostService.
        assertEquals(0, service.activeNotifications.size)
        assertTrue(BoostService::class.java.name in startedServices())
    }

    /**
     * Sets up a call during a game: a launchable game with chat_backup on, the game saved and set
     * in DataHolder as both listed and current, and CallService created; the returned shadow
     * drives the call state.
     */
    private fun callServiceDuringAGame(): ShadowTelephonyManager {
        install(game, launchable = true)
        SPUtils.setSharedBooleanData("chat_backup", true)
        SPUtils.setSharedStringData("game_pkg_list", "[\"$game\"]")
        DataHolder.pkgList = arrayListOf(game)
        DataHolder.curPkgName = game
        Robolectric.buildService(CallService::class.java).create()
        return shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
    }

    @Test
    fun callDuringAGameTurnsSpeakerOnBringsGameBackAndRestores() {
        val tm = callServiceDuringAGame()
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Ringing during a game must turn the speaker on, set isBackupPhone, clear isCanBoost and
        // set runnableDelay to 300.
        tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086")
        assertTrue(audio.isSpeakerphoneOn)
        assertTrue(DataHolder.isBackupPhone && !DataHolder.isCanBoost)
        assertEquals(300L, DataHolder.runnableDelay)
        // Answering, OFFHOOK after RINGING, must start the game again; IDLE then turns the speaker
        // off, puts audio back to MODE_NORMAL and restores both flags.
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086")
        assertNotNull(started(game))
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "10086")
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertTrue(!DataHolder.isBackupPhone && DataHolder.isCanBoost)
    }

    @Test
    fun outgoingCallOrCallOutsideAGameChangesNothing() {
        val tm = callServiceDuringAGame()
        // OFFHOOK with no ring before it is an outgoing call and must not start the game.
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086")
        assertNull(started(game))
        DataHolder.curPkgName = "com.launcher"
        // A ring while another app is in front must leave isCanBoost set.
        tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086")
        assertTrue(DataHolder.isCanBoost)
    }

    @Test
    fun bootAndPhoneStateStartTheServicesTheirSwitchesAskFor() {
        SPUtils.setSharedBooleanData("aotu_boost", true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // Boot with aotu_boost on must start only BoostService.
        assertEquals(listOf(BoostService::class.java.name), startedServices())
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        idle()
        // With chat_backup still off, the phone-state broadcast starts nothing; after it is
        // switched on, the same broadcast starts both services, since aotu_boost is still on.
        assertEquals(emptyList<String>(), startedServices())
        SPUtils.setSharedBooleanData("chat_backup", true)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        idle()
        assertEquals(listOf(BoostService::class.java.name, CallService::class.java.name), startedServices())
    }
}
