/*
 * Lists every wallet transaction in a RecyclerView, one layout_history_all row per HistoryModel.
 * The ViewHolder finds the row's four TextViews once. onBindViewHolder then fills them from the
 * item at the bound position and signs and colours the amount by transaction type.
 */
package com.fenvanor.bhm.Wallet.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.R
import com.fenvanor.bhm.Wallet.Model.HistoryModel

class AllHistoryAdapter(private val historylist: List<HistoryModel>) :
    RecyclerView.Adapter<AllHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_history_all, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = historylist[position]

        // The unsigned amount goes in first, so a type other than credit or debit still shows it;
        // such rows leave the text colour as it was.
        holder.heading.text = data.trxn_note
        holder.point.text = data.amount

        // This is an exact, case-sensitive match. For amount "50", "credit" shows "+ 50" and
        // "debit" shows "- 50".
        if(data.trxn_type == "credit")
        {
            holder.point.text = "+ "+data.amount
            holder.point.setTextColor(Color.parseColor("#37b64b"))
        }

        else if(data.trxn_type == "debit")
        {
            holder.point.text = "- "+data.amount
            holder.point.setTextColor(Color.parseColor("#c1282d"))
        }

        // Date and time are joined by one space, with no reformatting.
        holder.date.text = data.bid_date+" "+data.bid_time
        holder.ref.text = data.txn_ref


    }

    override fun getItemCount(): Int {
      return  historylist.size

    }


    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {

        val heading = itemView.findViewById<TextView>(R.id.heading)
        val point = itemView.findViewById<TextView>(R.id.point)
        val date = itemView.findViewById<TextView>(R.id.date)
        val ref = itemView.findViewById<TextView>(R.id.ref)
    }
}
