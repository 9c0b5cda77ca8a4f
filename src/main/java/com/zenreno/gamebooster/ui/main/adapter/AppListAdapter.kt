/*
 * Shows installed apps in a grid where tapping a tile toggles that app's selection, and
 * getSelectList returns the package names of the selected apps. The selection flag is stored on
 * each AppInfo object, so it survives rebinding and is visible to anyone holding the same list.
 */
package com.zenreno.gamebooster.ui.main.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.bean.AppInfo
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class AppListAdapter (context: Context,datas: List<AppInfo>):CommonAdapter<AppInfo>(context,R.layout.item_rv_app,datas)
{
    override fun convert(holder: ViewHolder, t: AppInfo, position: Int) {
        holder.setText(R.id.tv_app_name,t.appName!!)
        val iv= holder.getView<ImageView>(R.id.iv_icon)
        val selectIv=holder.getView<ImageView>(R.id.iv_selected)
        iv.setImageDrawable(t.icon)
        // The check mark is shown or hidden from isCheck on every bind, so recycled views never
        // keep a stale mark.
        selectIv.visibility = if(t.isCheck) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener{
            t.isCheck = !t.isCheck
            // Only this row is rebound, which redraws its check mark with the flipped value.
            notifyItemChanged(holder.adapterPosition)
        }
    }

    /**
     * Returns packages in the same order as datas; with nothing checked the result is an empty
     * list.
     */
    fun getSelectList():List<String>
    {
        val list= ArrayList<String>()
        datas.forEach { info ->
            if(info.isCheck)
            {
                list.add(info.pkgName!!)
            }
        }
        return list
    }
}
