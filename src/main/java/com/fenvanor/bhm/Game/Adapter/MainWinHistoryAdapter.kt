/*
 * Shows a fixed list of win-history records in a RecyclerView, one layout_win_history row per
 * record. onCreateViewHolder inflates a row and ViewHolder finds its four text views once, then
 * onBindViewHolder refills them for each visible position as rows are reused. The list is fixed at
 * construction, so the item count always equals its size.
 */
package com.fenvanor.bhm.Game.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.Game.Model.MainWinHistoryModel
import com.fenvanor.bhm.R

class MainWinHistoryAdapter(private val mainwinhistorylist: List<MainWinHistoryModel>) : RecyclerView.Adapter<MainWinHistoryAdapter.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainWinHistoryAdapter.ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_win_history, parent, false)

        // The row was inflated with parent only for layout params, since RecyclerView attaches it.
        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = mainwinhistorylist[position]
        // A win_referenceno of 1234 appears as #1234.
        holder.id.text = "#"+data.win_referenceno
        holder.heading.text = data.win_message
        // Unlike the bid rows, the amount is shown as-is with no " Points" suffix.
        holder.point.text = data.win_amount
        // Date and time are joined by one space; win_id and win_datetime are not shown.
        holder.date.text = data.win_date+" "+data.win_time
    }

    // return the number of the items in the list
    override fun getItemCount() = mainwinhistorylist.size

    // Holds the text views of one list item
    class ViewHolder(ItemView: View) :RecyclerView.ViewHolder(ItemView) {
        val id: TextView = itemView.findViewById(R.id.win_id)
        val heading: TextView = itemView.findViewById(R.id.heading)
        val point: TextView = itemView.findViewById(R.id.point)
        val date: TextView = itemView.findViewById(R.id.date)
    }

}
