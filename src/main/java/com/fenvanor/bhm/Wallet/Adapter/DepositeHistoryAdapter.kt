/*
 * Shows only credit transactions from a HistoryModel list. Rows of any other type are still bound,
 * but their ll container is collapsed. It uses the same layout_history_all row as the other
 * history adapters. Its ViewHolder also holds that container so the bind step can show or hide it.
 */
package com.fenvanor.bhm.Wallet.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.R
import com.fenvanor.bhm.Wallet.Model.HistoryModel

class DepositeHistoryAdapter(private val historylist: List<HistoryModel>) :
    RecyclerView.Adapter<DepositeHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_history_all, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = historylist[position]

        // Only the exact string "credit" passes, so an amount of "50" shows as "+ 50".
        if(data.trxn_type == "credit")
        {
            // a recycled holder may have been hidden for a non-credit row
            holder.linearLayout.visibility = View.VISIBLE
            holder.heading.text = data.trxn_note
            holder.point.text = "+ "+data.amount
            holder.point.setTextColor(Color.parseColor("#37b64b"))
            holder.date.text = data.bid_date+" "+data.bid_time
            holder.ref.text = data.txn_ref
        }
        else{
            // A hidden row keeps the texts of whatever item last used this holder; they are just
            // not displayed.
            holder.linearLayout.visibility = View.GONE
        }

    }

    /**
     * Hidden items are counted too. A list of three with one debit gives 3 positions but 2 visible
     * rows.
     */
    override fun getItemCount(): Int {
      return  historylist.size

    }


    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val linearLayout = itemView.findViewById<LinearLayout>(R.id.ll)
        val heading = itemView.findViewById<TextView>(R.id.heading)
        val point = itemView.findViewById<TextView>(R.id.point)
        val date = itemView.findViewById<TextView>(R.id.date)
        val ref = itemView.findViewById<TextView>(R.id.ref)
    }
}
