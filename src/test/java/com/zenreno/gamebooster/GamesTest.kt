/*
 * Tests the game list on the main screen and the boost flow: picking games in the dialog, showing
 * saved installed games in the grid at start and on refresh, tapping a game to boost and launch
 * it, the boost of an uninstalled game, the rocket boost that launches nothing, and the info
 * dialog. Helpers reach MainFragment through MainActivity, read app names from a RecyclerView and
 * wait for BoosterAnimActivity's boost to end.
 */
package com.zenreno.gamebooster

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.ui.main.activity.BoosterAnimActivity
import com.zenreno.gamebooster.ui.main.activity.MainActivity
import com.zenreno.gamebooster.ui.main.fragment.MainFragment
import com.zenreno.gamebooster.utils.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class GamesTest : TestBase() {
    private val game = "com.game.a"
    private val other = "com.other"

    private fun mainFragment(): MainFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // first() throws NoSuchElementException when no MainFragment is attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
    }

    /**
     * Either !! fails the test at once if the fragment has no view or the id is not in it.
     */
    private fun <T : View> MainFragment.find(id: Int): T = view!!.findViewById<T>(id)!!

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * turns that into a failure, so only on-screen rows can be read.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_app_name)!!.text.toString()
    }

    private fun boostActivity(intent: Intent): BoosterAnimActivity {
        val activity = Robolectric.buildActivity(BoosterAnimActivity::class.java, intent).setup().get()
        val done = BoosterAnimActivity::class.java.getDeclaredField("isBoostFinish").apply { isAccessible = true }
        // Polls the private isBoostFinish flag every 10 ms of real time, at most 200 times (about
        // 2 s), and returns the activity whether or not the flag was set.
        repeat(200) { if (!(done.get(activity) as Boolean)) Thread.sleep(10) }
        return activity
    }

    @Test
    fun pickingGamesSavesThemAndShowsThemInTheGrid() {
        install(game)
        install(other)
        val fragment = mainFragment()
        fragment.find<View>(R.id.fab).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val apps = dialog.findViewById<RecyclerView>(R.id.rv_apps)!!
        // The dialog lists both installed packages, game first.
        assertEquals(listOf(game, other), names(apps))
        val row = apps.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        idle()
        // After the tap, the first row's selection mark must be visible.
        assertEquals(View.VISIBLE, apps.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_selected)!!.visibility)
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        idle()
        // Confirm must save the choice as a JSON array of package names, copy it into
        // DataHolder.pkgList, close the dialog and refresh the grid.
        assertEquals("[\"$game\"]", SPUtils.getSharedStringData("game_pkg_list"))
        assertEquals(listOf(game), DataHolder.pkgList)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(game), names(fragment.find<RecyclerView>(R.id.rv_games)))
    }

    @Test
    fun gridShowsSavedInstalledGamesOnStartAndOnRefresh() {
        install(game)
        install(other)
        // A saved package that is not installed must be left out of the grid.
        SPUtils.setSharedStringData("game_pkg_list", "[\"$game\",\"com.not.installed\"]")
        val fragment = mainFragment()
        assertEquals(listOf(game), names(fragment.find<RecyclerView>(R.id.rv_games)))
        SPUtils.setSharedStringData("game_pkg_list", "[\"$game\",\"$other\"]")
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it runs what a swipe would, with no touch gesture needed.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(fragment.find<SwipeRefreshLayout>(R.id.refreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertEquals(listOf(game, other), names(fragment.find<RecyclerView>(R.id.rv_games)))
        // After the refresh the grid shows the newly saved list and the spinner must be off.
        assertFalse(fragment.find<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
    }

    @Test
    fun tappingAGameBoostsAndLaunchesIt() {
        // The fps switch turns on the frame-rate overlay that is checked at the end.
        SPUtils.setSharedBooleanData("fps", true)
        install(game, launchable = true)
        install(other)
        SPUtils.setSharedStringData("game_pkg_list", "[\"$game\"]")
        val fragment = mainFragment()
        fragment.find<RecyclerView>(R.id.rv_games).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a grid item must start BoosterAnimActivity with the package under the pkg extra.
        val intent = started(BoosterAnimActivity::class.java.name)!!
        assertEquals(game, intent.getStringExtra("pkg"))
        pauseFrames()
        val activity = boostActivity(intent)
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The ActivityManager shadow records the last package passed to killBackgroundProcesses,
        // so the boost must have cleared the other installed app.
        assertEquals(other, shadowOf(am).backgroundPackage)
        playGif(activity.findViewById(R.id.iv_gif)!!) { activity.isFinishing }
        // Once the GIF has played and the boost screen has finished, the game's launch intent must
        // have been started and isBoosting set.
        assertEquals(game, started(game)!!.component!!.packageName)
        assertTrue(DataHolder.isBoosting)
        repeat(80) { idle(16) } // a frame at each step
        // The overlay text must be digits followed by " fps", such as "60 fps".
        assertTrue(overlayText()!!.matches(Regex("\\d+ fps")))
    }

    @Test
    fun boostingAnUninstalledGameSaysSo() {
        // isStartApp is true but the package is not installed: after the animation the screen
        // toasts the not-installed message, no boost is active and no overlay shows.
        val activity = boostActivity(Intent(app, BoosterAnimActivity::class.java).putExtra("pkg", game).putExtra("isStartApp", true))
        playGif(activity.findViewById(R.id.iv_gif)!!) { activity.isFinishing }
        idle()
        assertEquals("App未安装", ShadowToast.getTextOfLatestToast())
        assertFalse(DataHolder.isBoosting)
        assertNull(overlayText())
    }

    @Test
    fun rocketBoostsWithoutLaunchingAGame() {
        install(other)
        val fragment = mainFragment()
        started("") // drains what the main screen started
        fragment.find<ImageView>(R.id.iv_gif_rocket).performClick()
        // The boost screen is started only after the rocket's own GIF has played.
        playGif(fragment.find<ImageView>(R.id.iv_gif_rocket)) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = started(BoosterAnimActivity::class.java.name)!!
        // A missing extra would also read as false here; either way no game is launched.
        assertFalse(intent.getBooleanExtra("isStartApp", false))
        val activity = boostActivity(intent)
        playGif(activity.findViewById(R.id.iv_gif)!!) { activity.isFinishing }
        // After the boost screen finishes, nothing else may have been started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun infoIconShowsTheGameListDescription() {
        val fragment = mainFragment()
        fragment.find<View>(R.id.iv_desc).performClick()
        // The description dialog shows its text in the standard android.R.id.message view.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals(app.getString(R.string.game_list_desc), message.text.toString())
    }
}
