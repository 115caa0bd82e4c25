/*
 * Lists Gali Desawar markets and marks each one open or closed by comparing its open_time with the
 * device clock. onBindViewHolder parses the open time, switches the open/closed image and the
 * coloured label, and attaches a click handler that checks the clock again at tap time. A tap
 * before the open time with no declared open result goes to the senddata callback with the model
 * and position; a tap after it vibrates the device and shakes the row.
 */
package com.fenvanor.bhm.GaliDesawar.Adapter

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.GaliDesawar.Model.GalidesawarModel
import com.fenvanor.bhm.R

import java.time.LocalTime
import java.time.format.DateTimeFormatter

class GalidesawarAdapter (internal var GaliItemClick :senddata,private val galidesawarList: List<GalidesawarModel>): RecyclerView.Adapter<GalidesawarAdapter.ViewHolder>()  {
    /**
     * The host supplies this through the constructor. It is called only when a tap is accepted for
     * bidding.
     */
    interface senddata{
        fun Galidesawardata(itemviewmodel: GalidesawarModel,pos:Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.galistarline_list_item,parent,false)
        return ViewHolder(view);
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemviewmodel=galidesawarList[position]
        holder.gameresult.text=itemviewmodel.result
        holder.gamename.text=itemviewmodel.gamename
        // ----Current time-----
        val currentTime = LocalTime.now()
        // Market opening time
        val openTimeStr = itemviewmodel.open_time
        // open_time must use the HH:mm:ss format, such as 14:30:00. Any other format makes
        // LocalTime.parse throw while the row is being bound.
        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        val openTime = LocalTime.parse(openTimeStr,formatter)

        // Only the time of day is compared. With an open_time of 23:30:00 and the clock at 00:10,
        // the open time is still after now, so the row shows Market Open.
        if(openTime.isBefore(currentTime)){

            // Update the market status and image
            holder.gameopenimg.visibility= View.GONE
            holder.gamecloseimg.visibility= View.VISIBLE
            holder.marketopenclose.setTextColor(holder.gamecloseimg.resources.getColor(R.color.red))
            holder.marketopenclose.text="Market Close"
        }else{

            // Update the market status and image
            holder.gamecloseimg.visibility= View.GONE
            holder.gameopenimg.visibility= View.VISIBLE
            holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.green))
            holder.marketopenclose.text="Market Open"
        }
        // market open close check
        holder.itemView.setOnClickListener {
            // The clock is read again here, so a row bound before the open time refuses taps once
            // that time has passed.
            val currentTime = LocalTime.now()
            if (openTime.isAfter(currentTime)){
                // Only the exact string "false" counts as no open result declared.
                if (itemviewmodel.open_result_status=="false"){
                    GaliItemClick.Galidesawardata(itemviewmodel,position)
                }else{
                    Toast.makeText(it.context, "Open result is declared, no bidding allowed", Toast.LENGTH_SHORT).show()

                }
            }else{
                val vibrator = it.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // VibrationEffect exists from API 26 onward; older devices use the plain 500 ms
                // vibrate overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                }else{
                    vibrator.vibrate(500)
                }

                val shake=AnimationUtils.loadAnimation(it.context,R.anim.shake)
                holder.itemView.startAnimation(shake)
            }
        }



    }
    override fun getItemCount(): Int {
        return galidesawarList.size
    }
    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val gamename: TextView =itemView.findViewById(R.id.gamename)
        val gameresult: TextView =itemView.findViewById(R.id.gameresult)
        val gameopenimg: ImageView =itemView.findViewById(R.id.gameopenimg)
        val gamecloseimg: ImageView =itemView.findViewById(R.id.gamecloseimg)
        val marketopenclose: TextView = itemView.findViewById(R.id.marketopenclose)

    }

}
