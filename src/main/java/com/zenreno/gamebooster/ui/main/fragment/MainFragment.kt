/*
 * Shows the user's chosen games in a four-column grid, lets the user pick games from the installed
 * apps in a dialog, and opens the boost animation. Chosen package names are saved as a JSON string
 * array under SpConfigs.GAME_PKG_LIST. scanGames reads that array at startup and on
 * pull-to-refresh. showGames then filters the installed apps against it into gameDatas, which the
 * adapter displays. gameSelects keeps the last list shown so the picker can pre-check those apps.
 */
package com.zenreno.gamebooster.ui.main.fragment

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.google.gson.Gson
import com.zenreno.baselib.base.BaseFragment
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.bean.AppInfo
import com.zenreno.gamebooster.ui.main.activity.BoosterAnimActivity
import com.zenreno.gamebooster.ui.main.adapter.AppListAdapter
import com.zenreno.gamebooster.ui.main.adapter.GameListAdapter
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.zenreno.gamebooster.utils.AppUtils
import com.zenreno.gamebooster.utils.DataHolder
import com.zenreno.gamebooster.utils.ImageLoader
import com.zenreno.gamebooster.utils.SpConfigs
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import kotlinx.android.synthetic.main.fragment_main.*

import java.util.ArrayList

class MainFragment : BaseFragment() {

    /**
     * This is the same list instance given to GameListAdapter, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private val gameDatas = ArrayList<AppInfo>()
    private var gameAdapter: GameListAdapter? = null
    /**
     * Stays null until showGames runs; while null, the picker opens with no extra apps
     * pre-checked.
     */
    private var gameSelects: List<String>? = null
    override fun getLayoutResources(): Int {
        return R.layout.fragment_main
    }

    override fun initView() {
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener { scanGames() }
        fab.setOnClickListener { showAppList() }
        rv_games.layoutManager = GridLayoutManager(context, 4)
        // The adapter must exist before scanGames runs below, because showGames dereferences
        // gameAdapter with !!.
        gameAdapter = GameListAdapter(context!!, gameDatas)
        rv_games.adapter = gameAdapter
        gameAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                val bundle = Bundle()
                // A game tap sends its package and isStartApp=true; boost() opens the same
                // activity with no extras.
                bundle.putString("pkg", gameDatas[position].pkgName)
                bundle.putBoolean("isStartApp", true)
                startActivity(BoosterAnimActivity::class.java, bundle)
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
        scanGames()
        iv_gif_rocket.setOnClickListener {
            // The rocket GIF plays once, and the boost activity starts only after playback
            // completes.
            ImageLoader.loadOneTimeGif(context, R.drawable.rocket_1, iv_gif_rocket, object : ImageLoader.GifListener {
                override fun gifPlayComplete() {
                    boost()
                }
            })
        }
        startBoostService()
        iv_desc.setOnClickListener { showDesc()
        }
    }

    private fun showDesc() {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(getString(R.string.game_list_desc))
        // The button has no action of its own; the dialog simply closes.
        builder.setPositiveButton("OK") { dialogInterface, which ->

        }
        builder.setTitle(R.string.app_name)
        builder.show()
    }

    internal fun boost() {
        startActivity(BoosterAnimActivity::class.java)
    }

    private fun notifiTest() {
        Log.e("sheng", "开始通知")
        val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notification = NotificationCompat.Builder(context!!, "subscribe")
                .setContentTitle("收到一条订阅消息")
                .setContentText("地铁沿线30万商铺抢购中！")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .build()
        manager.notify(2, notification)
    }

    override fun onResume() {
        super.onResume()
        // Both intro GIFs replay each time the fragment resumes; their completion callbacks do
        // nothing.
        ImageLoader.loadOneTimeGif(context, R.drawable.rocket_0, iv_gif_rocket, object : ImageLoader.GifListener {
            override fun gifPlayComplete() {

            }
        })
        ImageLoader.loadOneTimeGif(context, R.drawable.star_0, iv_gif_star, object : ImageLoader.GifListener {
            override fun gifPlayComplete() {

            }
        })
    }

    private fun startBoostService() {
        context!!.startService(Intent(context, BoostService::class.java))
    }

    private fun scanGames() {
        val json = SPUtils.getSharedStringData(SpConfigs.GAME_PKG_LIST)
        // A missing or empty value skips showGames, so the grid keeps its current contents. For
        // example, the stored value ["a","b"] gives a two-element list.
        if (!TextUtils.isEmpty(json)) {
            val list = Gson().fromJson(json, Array<String>::class.java).toMutableList()
            showGames(list)
        }
        // The refresh spinner is cleared on both paths, so a pull-to-refresh always ends.
        refreshLayout.isRefreshing = false
    }

    private fun showGames(list:List<String>) {
        gameSelects = list
        val installList = AppUtils.scanLocalInstallAppList(context!!.packageManager)
        gameDatas.clear()
        // An empty selection clears the grid and returns before any matching is done.
        if (list.isEmpty()) {
            gameAdapter!!.notifyDataSetChanged()
            return
        }
        // Results follow the scan order rather than the stored order, and stored packages that are
        // no longer installed drop out.
        installList.forEach { if (list.contains(it.pkgName))gameDatas.add(it) }
        gameAdapter!!.notifyDataSetChanged()
    }


    private fun showAppList() {
        val installList = AppUtils.scanLocalInstallAppList(context!!.packageManager)
        if (gameSelects!=null&&!gameSelects!!.isEmpty()) {
          // Pre-checks installed apps that are already in the game list, so the picker opens
          // showing the current choice.
          installList.forEach { if (gameSelects!!.contains(it.pkgName))it.isCheck = true }
        }
        val dialog = Dialog(context!!, R.style.CustomProgressDialog)
        val view = layoutInflater.inflate(R.layout.dialog_app_list, null)
        val rv = view.findViewById<RecyclerView>(R.id.rv_apps)!!
        val btn = view.findViewById<Button>(R.id.btn_confirm)!!
        val adapter = AppListAdapter(context!!,installList)
        rv.layoutManager = GridLayoutManager(context,4)
        rv.adapter = adapter
        btn.setOnClickListener {
            val selected = adapter.getSelectList()
            // An empty selection is stored as an empty string, which scanGames treats the same as
            // nothing stored.
            val json = if(selected.isEmpty()) "" else Gson().toJson(selected)
            SPUtils.setSharedStringData(SpConfigs.GAME_PKG_LIST,json)
            // The grid is refreshed right away, and gameSelects is updated for the next time the
            // picker opens.
            showGames(selected)
            // The cast holds because getSelectList builds and returns an ArrayList.
            DataHolder.pkgList = selected as ArrayList<String>
            dialog.dismiss()
        }
        // The dialog content fills the whole window through MATCH_PARENT in both dimensions.
        dialog.setContentView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        dialog.show()
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
