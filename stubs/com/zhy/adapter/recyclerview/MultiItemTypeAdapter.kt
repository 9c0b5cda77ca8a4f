/*
 * Stand-in for the RecyclerView adapters of com.zhy.adapter.recyclerview, which no registry serves
 * here. Written from this app's calls only: each row is inflated from the adapter's layout, bound
 * through convert, and its clicks and long clicks go to the listener with the row's position.
 */
package com.zhy.adapter.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zhy.adapter.recyclerview.base.ViewHolder

abstract class MultiItemTypeAdapter<T>(protected val context: Context, protected val datas: List<T>) :
    RecyclerView.Adapter<ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int)

        fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    protected abstract fun layoutId(): Int

    abstract fun convert(holder: ViewHolder, t: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(layoutId(), parent, false))
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, holder, holder.adapterPosition) ?: false
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        convert(holder, datas[position], position)
    }

    override fun getItemCount(): Int = datas.size
}

/** One layout for every row. */
abstract class CommonAdapter<T>(context: Context, private val layoutId: Int, datas: List<T>) :
    MultiItemTypeAdapter<T>(context, datas) {

    override fun layoutId(): Int = layoutId
}
