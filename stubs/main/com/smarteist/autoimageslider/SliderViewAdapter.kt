/*
 * Stand-in for the image slider library's adapter (com.smarteist.autoimageslider, served by no
 * registry here): the members the app calls. SliderView asks it for the count of pages, a holder
 * per page and the binding of each.
 */
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup?): VH

    abstract fun onBindViewHolder(viewHolder: VH?, position: Int)

    open class ViewHolder(val itemView: View?)
}
