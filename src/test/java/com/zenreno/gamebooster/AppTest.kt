/*
 * Robolectric tests of the main user paths: startup reading the saved game list, the splash
 * hand-off, the main screen's pager, tabs, notification channels and service, the navigation
 * drawer's entries, back-press handling, and the feedback screen. Each test builds its activity
 * with Robolectric and checks started intents, toasts and view state through helpers and the app
 * field inherited from TestBase.
 */
package com.zenreno.gamebooster

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBar
import android.webkit.WebView
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.ui.main.activity.AboutActivity
import com.zenreno.gamebooster.ui.main.activity.FeedBackActivity
import com.zenreno.gamebooster.ui.main.activity.MainActivity
import com.zenreno.gamebooster.ui.main.activity.SplashActivity
import com.zenreno.gamebooster.ui.main.fragment.MainFragment
import com.zenreno.gamebooster.ui.main.fragment.SettingFragment2
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.zenreno.gamebooster.utils.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AppTest : TestBase() {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen is fully laid out
     * before any check.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startReadsTheSavedGameList() {
        // The list is stored as a JSON array string under game_pkg_list, and the test expects
        // app.onCreate() to parse it into DataHolder.pkgList in the stored order.
        SPUtils.setSharedStringData("game_pkg_list", "[\"com.game.a\",\"com.game.b\"]")
        app.onCreate()
        assertEquals(listOf("com.game.a", "com.game.b"), DataHolder.pkgList)
    }

    @Test
    fun splashOpensMainAndFinishes() {
        // The splash must start MainActivity and finish itself already during setup().
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        assertNotNull(started(MainActivity::class.java.name))
    }

    @Test
    fun mainScreenHasToolbarTabsChannelsServiceAndAsksPhoneState() {
        val activity = main()
        assertNotNull(activity.supportActionBar)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)!!
        val adapter = pager.adapter as android.support.v4.app.FragmentPagerAdapter
        // Page 0 must be MainFragment and page 1 SettingFragment2, asked of the adapter directly.
        assertTrue(adapter.getItem(0) is MainFragment && adapter.getItem(1) is SettingFragment2)
        val tabs = activity.findViewById<TabLayout>(R.id.tab)!!
        assertEquals(2, tabs.tabCount)
        assertNotNull(tabs.getTabAt(0)!!.icon)
        assertNotNull(tabs.getTabAt(1)!!.icon)
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // getNotificationChannel returns null for an id that was never created, so both channels
        // must exist after setup.
        assertNotNull(nm.getNotificationChannel("chat"))
        assertNotNull(nm.getNotificationChannel("subscribe"))
        assertTrue(BoostService::class.java.name in startedServices())
        // The phone-state permission request shows up as a started activity with this class name.
        assertNotNull(started("com.yanzhenjie.permission.PermissionActivity"))
    }

    @Test
    fun drawerOpensAboutFeedbackAndShare() {
        val activity = main()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)!!
        // started("") empties what the main screen already started, so the next lookups see only
        // what the drawer starts.
        started("")
        activity.onNavigationItemSelected(nav.menu.findItem(R.id.nav_about))
        // The intent started by the About item is reused to build AboutActivity, so the screen
        // gets the same extras it would on a device.
        val about = Robolectric.buildActivity(AboutActivity::class.java, started(AboutActivity::class.java.name)).setup().get()
        assertEquals("https://www.baidu.com", shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // displayOptions is a bit mask; the AND is nonzero only when the home-as-up flag is set.
        assertTrue(about.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        activity.onNavigationItemSelected(nav.menu.findItem(R.id.nav_feedback))
        assertNotNull(started(FeedBackActivity::class.java.name))
        activity.onNavigationItemSelected(nav.menu.findItem(R.id.nav_share))
        // Share goes through a chooser; the real send intent is the chooser's EXTRA_INTENT, whose
        // text must be the share_text resource.
        val share = started(Intent.ACTION_CHOOSER)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backClosesTheDrawerThenAsksOnceThenExits() {
        val activity = main()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // Nothing draws here, so the closing slide is stepped as drawing would.
        repeat(60) { idle(16); drawer.computeScroll() }
        // The first back press only closes the drawer, so after the slide ends the activity is
        // still open.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The second press only warns with the double_click_quit_app toast; the third, coming
        // right after it, finishes the activity.
        assertEquals(app.getString(R.string.double_click_quit_app), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAfterTwoSecondsAsksAgain() {
        val activity = main()
        activity.onBackPressed()
        // lastTapBackTime is private, so it is set by reflection to 2500 ms before now; the
        // earlier press then no longer counts, and the next press warns again instead of exiting.
        val last = MainActivity::class.java.getDeclaredField("lastTapBackTime").apply { isAccessible = true }
        last.set(activity, System.currentTimeMillis() - 2500)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun feedbackSendsTypedTextAndRefusesEmpty() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        // The first click comes with the field empty: the toast must carry feedback_empty and the
        // screen must stay open.
        activity.findViewById<android.view.View>(R.id.btn_send)!!.performClick()
        idle()
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // After text is typed, the chooser's inner intent must carry that text unchanged as
        // EXTRA_TEXT, and the screen must finish.
        activity.findViewById<android.widget.EditText>(R.id.et_feedback)!!.setText("卡顿")
        activity.findViewById<android.view.View>(R.id.btn_send)!!.performClick()
        val sent = started(Intent.ACTION_CHOOSER)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("卡顿", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(activity.isFinishing)
    }
}
