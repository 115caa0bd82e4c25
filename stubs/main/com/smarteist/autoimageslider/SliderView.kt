/*
 * Stand-in for the image slider library's view (com.smarteist.autoimageslider, served by no
 * registry here): it shows one page of its adapter at a time and, when auto cycle is on, moves to
 * the next page every scroll time. Direction 0 goes forward, 1 backward, 2 back and forth.
 */
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SliderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adapter: SliderViewAdapter<*>? = null
    private var direction = 0
    private var step = 1
    private var scrollTimeInSec = 2
    private var autoCycle = false
    var currentPagePosition = 0
        private set

    private val cycle = object : Runnable {
        override fun run() {
            val count = adapter?.getCount() ?: 0
            if (!autoCycle || count < 2) return
            if (direction == 2 && (currentPagePosition + step !in 0 until count)) step = -step
            showPage(Math.floorMod(currentPagePosition + if (direction == 1) -1 else step, count))
            postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter = adapter
        showPage(0)
    }

    fun setAutoCycleDirection(direction: Int) {
        this.direction = direction
    }

    fun setIndicatorVisibility(visible: Boolean) {}

    fun setScrollTimeInSec(seconds: Int) {
        scrollTimeInSec = seconds
    }

    fun setAutoCycle(autoCycle: Boolean) {
        this.autoCycle = autoCycle
    }

    fun startAutoCycle() {
        removeCallbacks(cycle)
        postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    @Suppress("UNCHECKED_CAST")
    private fun showPage(position: Int) {
        val pages = adapter as? SliderViewAdapter<SliderViewAdapter.ViewHolder> ?: return
        removeAllViews()
        currentPagePosition = position
        if (position >= pages.getCount()) return
        val holder = pages.onCreateViewHolder(this)
        pages.onBindViewHolder(holder, position)
        holder.itemView?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }
}
