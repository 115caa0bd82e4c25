/*
 * Lists withdrawal requests, one layout_wallet_list row per WithdrawalListModel. Each row shows
 * the id, payment note, amount, status and date and time. The ViewHolder finds its five TextViews
 * once, and onBindViewHolder formats the model's fields into them. There is no click handling or
 * filtering by type.
 */
package com.fenvanor.bhm.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.R
import com.fenvanor.bhm.Wallet.Model.WithdrawalListModel

class WithdrawalListAdapter(private val withdrawallist: List<WithdrawalListModel>) :
    RecyclerView.Adapter<WithdrawalListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_wallet_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = withdrawallist[position]

        // A withdrawal_id of "12" shows as "#12".
        holder.id.text = "#"+data.withdrawal_id
        holder.number.text = data.payment_note
        // A "-" is prefixed with no space, so "100" becomes "-100", unlike the "- " in the history
        // adapters.
        holder.point.text = "-"+data.withdraw_amount
        holder.status.text = data.withdraw_status
        holder.date.text = data.withdraw_date+" "+data.withdraw_time


    }

    override fun getItemCount(): Int {
      return  withdrawallist.size

    }


    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val id = itemView.findViewById<TextView>(R.id.id)
        val status = itemView.findViewById<TextView>(R.id.status)
        val point = itemView.findViewById<TextView>(R.id.point)
        /**
         * The date text goes into the view whose id is bid_date.
         */
        val date = itemView.findViewById<TextView>(R.id.bid_date)
        val number = itemView.findViewById<TextView>(R.id.number)
    }
}
