/*
 * Shows a fixed list of GaliWinHistoryModel wins as RecyclerView rows inflated from
 * layout_win_history. Each row's ViewHolder looks up its four TextViews once, and onBindViewHolder
 * fills them from the entry at that position; getItemCount reads the size of the same constructor
 * list.
 */
package com.fenvanor.bhm.GaliDesawar.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.GaliDesawar.Model.GaliWinHistoryModel
import com.fenvanor.bhm.R

class GaliWinHistoryAdapter(private val galiwinhistorylist:List<GaliWinHistoryModel>):RecyclerView.Adapter<GaliWinHistoryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.layout_win_history,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var data=galiwinhistorylist[position]
        // Builds the display strings: the reference number gets a leading #, the amount gets a
        // Points suffix (250 shows as "250 Points"), and date and time are joined with a space.
        holder.id.text ="#${data.win_referenceno}"
        holder.heading.text = data.win_message
        holder.point.text = "${data.win_amount} Points"
        holder.date.text = "${data.win_date} ${data.win_time}"
    }

    override fun getItemCount(): Int {
       return galiwinhistorylist.size
    }
    /**
     * Caches the row's views so findViewById runs once per inflated row, not on every rebind.
     */
    class ViewHolder(ItemView:View): RecyclerView.ViewHolder(ItemView){
        val id: TextView = itemView.findViewById(R.id.win_id)
        val heading: TextView = itemView.findViewById(R.id.heading)
        val point: TextView = itemView.findViewById(R.id.point)
        val date: TextView = itemView.findViewById(R.id.date)
    }
}
