/*
 * Shows a fixed list of bid-history records in a RecyclerView, one layout_bid_history row per
 * record. onCreateViewHolder inflates a row and ViewHolder looks up its four text views once, then
 * onBindViewHolder refills those same views for whichever position is scrolled into place. The
 * list is fixed at construction, so getItemCount always matches its size.
 */
package com.fenvanor.bhm.Game.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.Game.Model.MainBidHistoryModel
import com.fenvanor.bhm.R

class MainBidHistoryAdapter(private val mainbidhistorylist: List<MainBidHistoryModel>) : RecyclerView.Adapter<MainBidHistoryAdapter.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainBidHistoryAdapter.ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_bid_history, parent, false)

        // The view was inflated against parent without attaching it, because RecyclerView adds
        // rows itself.
        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = mainbidhistorylist[position]
        // A bid_refid of 1234 appears as #1234.
        holder.id.text = "#"+data.bid_refid
        holder.heading.text = data.bid_text
        // Amount text gets a suffix, so "50" becomes "50 Points".
        holder.point.text = data.bid_amount+" Points"
        // Date and time are joined with a single space; bid_id and bid_datetime are not shown.
        holder.date.text = data.bid_date+" "+data.bid_time
    }

    // return the number of the items in the list
    override fun getItemCount() = mainbidhistorylist.size

    // Holds the text views of one list item
    class ViewHolder(ItemView: View) :RecyclerView.ViewHolder(ItemView) {
        val id: TextView = itemView.findViewById(R.id.bid_id)
        val heading: TextView = itemView.findViewById(R.id.heading)
        val point: TextView = itemView.findViewById(R.id.point)
        val date: TextView = itemView.findViewById(R.id.bid_date)
    }

}
