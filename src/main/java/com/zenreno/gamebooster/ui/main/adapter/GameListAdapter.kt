/*
 * Binds each AppInfo in the game grid to a tile showing its name and icon. Clicks are handled by
 * MainFragment through the base adapter's item listener.
 */
package com.zenreno.gamebooster.ui.main.adapter

import android.content.Context
import android.widget.ImageView

import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.bean.AppInfo
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GameListAdapter(context: Context, datas: List<AppInfo>) : CommonAdapter<AppInfo>(context, R.layout.item_rv_game, datas) {
    override fun convert(holder: ViewHolder, t: AppInfo, position: Int) {
        // Throws if appName is null.
        holder.setText(R.id.tv_app_name,t.appName!!)
        val iv=holder.getView<ImageView>(R.id.iv_icon)
        iv.setImageDrawable(t.icon)
    }

}
