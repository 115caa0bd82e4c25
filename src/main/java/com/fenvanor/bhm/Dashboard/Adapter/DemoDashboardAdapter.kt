/*
 * Binds DemoDashboardModel entries to demo_dashboard_list_item rows showing name, result and open
 * and close times. Each row is marked open or closed by comparing its close_time with the clock at
 * bind time. Every row tap, open or closed, goes through a single senddata callback with the item
 * and its position.
 */
package com.fenvanor.bhm.Dashboard.Adapter

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.Model.DemoDashboardModel
import com.fenvanor.bhm.R
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class DemoDashboardAdapter(internal var DashItemClick: senddata, private val demodashboardList: List<DemoDashboardModel>) : RecyclerView.Adapter<DemoDashboardAdapter.ViewHolder>() {

    /**
     * Single callback for row taps; there is no chart event here.
     */
    interface senddata {
        fun Dashdata( itemviewmodel: DemoDashboardModel, pos: Int)
    }
    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
         val gamename: TextView =itemView.findViewById(R.id.gamename)
         val gameresult: TextView =itemView.findViewById(R.id.gameresult)
         val opentime: TextView =itemView.findViewById(R.id.opentime)
         val marketopenclose:TextView =itemView.findViewById(R.id.marketopenclose)
         val closetime: TextView =itemView.findViewById(R.id.closetime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.demo_dashboard_list_item, parent ,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemviewmodel = demodashboardList[position]
        val ss1 = SpannableString(itemviewmodel.result)
        // Indices 4 and 5 of result grow to 1.3 times their size, so result needs at least six
        // characters or setSpan throws.
        ss1.setSpan(RelativeSizeSpan(1.3f), 4, 6, 0)
        holder.gameresult.setText(ss1)
        holder.gamename.setText(itemviewmodel.gamename)
        holder.opentime.setText("Open "+itemviewmodel.open_time)
        holder.closetime.setText("Close "+itemviewmodel.close_time)
        val currentTime = LocalTime.now()

        val closingTimeStr = itemviewmodel.close_time
        val formatter = DateTimeFormatter.ofPattern ("HH:mm:ss")
        // Requires HH:mm:ss. A close_time of 23:59:59 shows open until that second, while 00:00:00
        // is never after the current time and so always shows closed.
        val closingTime = LocalTime.parse(closingTimeStr, formatter)
        if (closingTime.isAfter(currentTime)) {
            holder.marketopenclose.setTextColor(holder.opentime.resources.getColor(R.color.green))
            holder.marketopenclose.setText("Market Open")
        } else {
            // Only the closed branch forces the label visible; the open branch keeps whatever
            // visibility the layout or an earlier bind left.
            holder.marketopenclose.visibility = View.VISIBLE
            holder.marketopenclose.setTextColor(holder.closetime.resources.getColor(R.color.red))
            holder.marketopenclose.setText("Market Close")
        }
        // The tap is forwarded whatever the status shown; any gating by close time is up to the
        // callback.
        holder.itemView.setOnClickListener {
            DashItemClick.Dashdata(  itemviewmodel, position)
        }
    }

    override fun getItemCount(): Int {
        return demodashboardList.size
    }
}
