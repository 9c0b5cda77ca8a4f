/*
 * Main screen with a toolbar, a navigation drawer and a two-tab pager holding MainFragment and
 * SettingFragment2. initView initializes mobile ads, creates two notification channels on API 26
 * and up, starts BoostService and requests the phone-state permission. The drawer menu opens About
 * or Feedback, or shares a text. Back first closes an open drawer; otherwise two presses within
 * EXIT_INTERVALS are needed to quit.
 */
package com.zenreno.gamebooster.ui.main.activity

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.view.MenuItem
import com.google.android.gms.ads.MobileAds
import com.zenreno.baselib.base.BaseActivity
import com.zenreno.baselib.base.BaseFragmentAdapter
import com.zenreno.baselib.manager.AppManager
import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.ui.main.fragment.MainFragment
import com.zenreno.gamebooster.ui.main.fragment.SettingFragment2
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    // Time of the last back press that showed the quit hint; it starts at 0, so the first press
    // always shows the hint.
    private var lastTapBackTime: Long = 0
    // Milliseconds allowed between the two back presses.
    private val EXIT_INTERVALS = 2 * 1000

    override fun initView() {
        setSupportActionBar(toolbar)

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")//谷歌广告
        //创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_HIGH)
            createNotificationChannel("subscribe", "订阅消息", NotificationManager.IMPORTANCE_DEFAULT)
        }

        // The toggle puts the drawer icon on the toolbar, and syncState sets that icon to the
        // drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        initTab()

        startService(Intent(this@MainActivity, BoostService::class.java))

        // Both callbacks are empty, so the result of the permission request is not acted on.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.READ_PHONE_STATE)
                .onGranted { }
                .onDenied { }
                .start()
    }

    private fun initTab() {
        val strings = ArrayList<String>()
        strings.add("首页")
        strings.add("设置")
        val fragments = ArrayList<Fragment>()
        fragments.add(MainFragment())
        fragments.add(SettingFragment2())
        val adapter = BaseFragmentAdapter(supportFragmentManager, fragments, null)
        viewPager.adapter = adapter
        // With two pages this is 1, so both fragments stay alive when swiping instead of being
        // rebuilt.
        viewPager.offscreenPageLimit = fragments.size - 1
        tab.setupWithViewPager(viewPager)

        // Tabs exist only after setupWithViewPager, so icons are set afterwards; ?. skips a
        // missing tab.
        tab.getTabAt(0)?.setIcon(R.drawable.rocket)
        tab.getTabAt(1)?.setIcon(R.drawable.perm_device_information)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else
            exit()

    }

    // Every item, including unmatched ids, closes the drawer and returns true so the item shows as
    // selected.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_about -> startActivity(AboutActivity::class.java)
            R.id.nav_feedback -> startActivity(FeedBackActivity::class.java)
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, "Share to..."))
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun exit() {
        val curTime = System.currentTimeMillis()

        // Example: a press at 10,000 ms with 0 stored gives 10,000 > 2,000, so the hint shows and
        // 10,000 is stored; a press at 11,500 gives 1,500, so the app exits.
        if (curTime - lastTapBackTime > EXIT_INTERVALS) {
            showMsg(getString(R.string.double_click_quit_app))
            lastTapBackTime = curTime
        } else {
            AppManager.AppExit(this, false)
            finish()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_main
    }
}
