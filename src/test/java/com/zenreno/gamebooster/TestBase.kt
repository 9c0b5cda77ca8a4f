package com.zenreno.gamebooster

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.zenreno.gamebooster.utils.DataHolder
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** What the tests share: a clean DataHolder and Glide for each test, and installed apps. */
@RunWith(RobolectricTestRunner::class)
abstract class TestBase {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun resetDataHolder() {
        DataHolder.pkgList = arrayListOf()
        DataHolder.curPkgName = null
        DataHolder.isBackupPhone = false
        DataHolder.isBoosting = false
        DataHolder.isCanBoost = true
        DataHolder.boostPkg = null
        DataHolder.runnableDelay = 1000L
    }

    @After
    fun tearDownGlide() {
        Glide.tearDown()
    }

    fun install(pkg: String, launchable: Boolean = false, flags: Int = 0) {
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = pkg
        info.applicationInfo!!.flags = flags
        info.applicationInfo!!.nonLocalizedLabel = pkg
        val pm = shadowOf(app.packageManager)
        pm.installPackage(info)
        if (launchable) {
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** The text of the frame-rate overlay window, or null when none is shown. */
    fun overlayText(): String? =
        WindowManagerGlobal.getInstance().windowViews.filterIsInstance<TextView>().firstOrNull()?.text?.toString()

    /**
     * The frame-rate overlay asks for every next frame, which Robolectric otherwise runs at once and
     * without end. Paused, a frame comes only when the clock passes the next vsync: one an idle step.
     */
    fun pauseFrames() {
        ShadowChoreographer.setPaused(true)
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Drains the started activities up to the first of the given class (its package for others). */
    fun started(name: String): Intent? {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            if (intent.component?.className == name || intent.component?.packageName == name || intent.action == name) return intent
        }
    }

    /** Drains the started services and gives their class names. */
    fun startedServices(): List<String> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

    /**
     * Glide decodes on its own threads, and the window here reports itself gone, so the GIF is made
     * visible by hand while the looper runs, until [done] or a bounded number of rounds.
     */
    fun playGif(view: ImageView, done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            (view.drawable as? GifDrawable)?.setVisible(true, false)
            idle(20)
            Thread.sleep(5)
        }
        fail("the GIF did not finish")
    }
}
