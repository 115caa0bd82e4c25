/*
 * Shows suggested point values and reports taps to the supplied SugestPoint listener. Each bound
 * row displays its item's points string. It also gets a click listener that passes that item and
 * its position to SuggestPointClick.
 */
package com.fenvanor.bhm.Wallet.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.R
import com.fenvanor.bhm.Wallet.Model.SuggestPointModel

class SuggestPointAdapter(
    internal var SuggestItemClick: SugestPoint,
    private val suggestpointlist: List<SuggestPointModel>
) :
    RecyclerView.Adapter<SuggestPointAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.suggestpoint_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = suggestpointlist[position]

        holder.pointtv.text = data.points


        // The item and position are fixed when the row is bound, not looked up again at click
        // time.
        holder.itemView.setOnClickListener {
            SuggestItemClick.SuggestPointClick(data, position)
        }
    }

        override fun getItemCount(): Int {
        return suggestpointlist.size

    }

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        val pointtv = itemView.findViewById<TextView>(R.id.pointtv)


    }

    /**
     * The callback that the hosting screen implements to receive the tapped item.
     */
    interface SugestPoint {
        fun SuggestPointClick(itemviewmodel: SuggestPointModel, pos: Int)
    }



}
