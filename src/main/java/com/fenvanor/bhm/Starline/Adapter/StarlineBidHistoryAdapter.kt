/*
 * Binds bid history records into rows of R.layout.layout_bid_history, one row per list entry, with
 * no click handling. Each row shows the reference id after a "#", the bid text, the amount
 * followed by " Points", and the date and time joined by a space.
 */
package com.fenvanor.bhm.Starline.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Starline.Model.StarlineBidHistoryModel

class StarlineBidHistoryAdapter(private val starlinebidhistorylist:List<StarlineBidHistoryModel>):
    RecyclerView.Adapter<StarlineBidHistoryAdapter.ViewHolder>() {

    /**
     * Looks up the four TextViews once per inflated row so that binding only sets their text.
     */
    class ViewHolder(ItemView: View):RecyclerView.ViewHolder(ItemView){
        val id: TextView = itemView.findViewById(R.id.bid_id)
        val heading: TextView = itemView.findViewById(R.id.heading)
        val point: TextView = itemView.findViewById(R.id.point)
        val date: TextView = itemView.findViewById(R.id.bid_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.layout_bid_history,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = starlinebidhistorylist[position]
        holder.id.text = "#"+data.bid_refid
        holder.heading.text = data.bid_text
        // An amount of 50 displays as "50 Points".
        holder.point.text = "${data.bid_amount} Points"
        // Date and time are joined with a single space, so the row shows them exactly as the model
        // stores them.
        holder.date.text = data.bid_date+" "+data.bid_time
    }

    override fun getItemCount(): Int {
        // The row count is the size of the constructor list, which this adapter never changes.
        return starlinebidhistorylist.size
    }


}
