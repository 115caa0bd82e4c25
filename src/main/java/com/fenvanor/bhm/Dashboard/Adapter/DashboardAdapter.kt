/*
 * Binds a list of DashboardModel entries to dashboard_list_item rows, showing each entry's name,
 * result and bid window, and whether it is still open. onBindViewHolder parses each row's
 * close_time once and compares it with the clock twice. The first check, at bind time, picks the
 * icon and status text. The second runs inside the row's click listener, so a row bound while open
 * refuses taps once its close time passes. Row taps and chart-icon taps go out through two
 * separate senddata callbacks supplied by the caller.
 */
package com.fenvanor.bhm.Dashboard.Adapter

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.Model.DashboardModel
import com.fenvanor.bhm.R
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class DashboardAdapter(internal var DashItemClick: senddata,internal var DashChartClick:senddata, private val dashboardList: List<DashboardModel>) : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    /**
     * Callback contract for row events; the adapter calls Dashdata only on DashItemClick and
     * Dashchart only on DashChartClick, so one object may serve as both.
     */
    interface senddata {
        fun Dashdata( itemviewmodel: DashboardModel, pos: Int)
        fun Dashchart( itemviewmodel: DashboardModel, pos: Int)
    }
    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row does not
     * repeat the findViewById calls.
     */
    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val gamename: TextView =itemView.findViewById(R.id.gamename)
        val gameresult: TextView =itemView.findViewById(R.id.gameresult)
        val opentime: TextView =itemView.findViewById(R.id.opentime)
        val marketopenclose:TextView =itemView.findViewById(R.id.marketopenclose)
         val closetime: TextView =itemView.findViewById(R.id.closetime)
        val gameopenimg:ImageView=itemView.findViewById(R.id.gameopenimg)
        val gamecloseimg:ImageView=itemView.findViewById(R.id.gamecloseimg)
        val listitem_cl:ConstraintLayout=itemView.findViewById(R.id.listitem_cl)
        val imgchart:ImageView=itemView.findViewById(R.id.imgchart)
        val ll_time:LinearLayout=itemView.findViewById(R.id.ll_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_list_item, parent ,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemviewmodel = dashboardList[position]
        // Enlarges the characters at indices 4 and 5 of result to 1.3 times their size; result
        // must be at least six characters long or setSpan throws.
        val ss1 = SpannableString(itemviewmodel.result)
        ss1.setSpan(RelativeSizeSpan(1.3f), 4, 6, 0)
        holder.gameresult.setText(ss1)
        holder.gamename.setText(itemviewmodel.gamename)
        holder.opentime.setText("Bids Open "+itemviewmodel.open_time)
        holder.closetime.setText("Bids Close "+itemviewmodel.close_time)
        val currentTime = LocalTime.now()

        val closingTimeStr = itemviewmodel.close_time
        val formatter = DateTimeFormatter.ofPattern ("HH:mm:ss")
        // close_time must match HH:mm:ss exactly, e.g. "21:30:00"; any other form makes parse
        // throw and the bind fails.
        val closingTime = LocalTime.parse(closingTimeStr, formatter)
        // Time is read again at the tap, so the decision reflects the moment of the click rather
        // than of binding. For a close time of 21:30:00, a tap at 21:29:59 forwards the item,
        // while a tap at 21:30:00 vibrates and shakes instead, because isAfter is strict.
        holder.listitem_cl.setOnClickListener {view->
            val currentTime = LocalTime.now()

            if (closingTime.isAfter(currentTime)) {
                DashItemClick.Dashdata(itemviewmodel, position)
            } else {
                // Get the vibrator instance
                val vibrator =
                    view.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                // Vibrate for 500 ms, then shake the item
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    // Path for devices below API 26, where VibrationEffect is unavailable: the
                    // duration-only overload.
                    vibrator.vibrate(500)
                }
                val shake = AnimationUtils.loadAnimation(view.context, R.anim.shake)
                holder.itemView.startAnimation(shake)
            }
        }
            // Uses the bind-time currentTime, so the status shown stays fixed until the row is
            // rebound, even if the close time passes meanwhile.
            if (closingTime.isAfter(currentTime)) {
                holder.gamecloseimg.visibility = View.GONE
                holder.gameopenimg.visibility = View.VISIBLE
                holder.marketopenclose.setText("Market is Open")
                holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.green))
            } else {
                holder.gamecloseimg.visibility = View.VISIBLE
                holder.gameopenimg.visibility = View.GONE
                holder.marketopenclose.setText("Market is Close")
                holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.app_color))

            }

        // Chart taps are not gated by close time; they are forwarded for both open and closed
        // rows.
        holder.imgchart.setOnClickListener {
            DashChartClick.Dashchart( itemviewmodel,position)
        }
    }

    override fun getItemCount(): Int {
        return dashboardList.size
    }
}
