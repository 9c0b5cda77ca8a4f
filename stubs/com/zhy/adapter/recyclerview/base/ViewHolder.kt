/*
 * Stand-in for com.zhy.adapter.recyclerview.base.ViewHolder, which no registry serves here: a row
 * holder that finds its views by id.
 */
package com.zhy.adapter.recyclerview.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun <T : View> getView(id: Int): T = itemView.findViewById<T>(id)!!

    fun setText(id: Int, text: String): ViewHolder {
        getView<TextView>(id).text = text
        return this
    }
}
