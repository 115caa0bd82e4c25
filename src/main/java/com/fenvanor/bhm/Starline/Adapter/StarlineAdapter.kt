/*
 * Binds a list of StarlineModel games into RecyclerView rows that show the name, the result and an
 * open or closed state. That state comes from comparing each game's open_time with the device
 * clock. A tap goes to the senddata callback from the constructor only while the open time is
 * still ahead and open_result_status is the string "false". Otherwise the tap shows a toast, or
 * vibrates and shakes the row. The list is only read by index and never changed here.
 */
package com.fenvanor.bhm.Starline.Adapter

import android.annotation.SuppressLint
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
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Starline.Model.StarlineModel
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class StarlineAdapter(internal var StarlineItemClick: senddata,private val starlineList:List<StarlineModel>):
    RecyclerView.Adapter<StarlineAdapter.ViewHolder>() {

    /**
     * Callback the host implements; it receives the tapped model and the adapter position the row
     * was bound at.
     */
    interface senddata{
        fun Starlinedata(itemviewmodel: StarlineModel,pos:Int)
    }


    /**
     * Looks up the five row views once per inflated layout, so binding does not search the view
     * tree again.
     */
    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView){
        val gamename: TextView = itemView.findViewById(R.id.gamename)
        val gameresult: TextView = itemView.findViewById(R.id.gameresult)
        val gameopenimg: ImageView = itemView.findViewById(R.id.gameopenimg)
        val gamecloseimg: ImageView = itemView.findViewById(R.id.gamecloseimg)
        val marketopenclose: TextView = itemView.findViewById(R.id.marketopenclose)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.galistarline_list_item,parent,false)
        return ViewHolder(view)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val itemviewmodel = starlineList[position]
        holder.gameresult.text = itemviewmodel.result
        holder.gamename.text = itemviewmodel.gamename
        // Get the current time
        val currentTime = LocalTime.now()

        // open_time must be in 24-hour HH:mm:ss form, such as "14:30:00"; any other form makes
        // LocalTime.parse throw during binding.
        val openTimeStr = itemviewmodel.open_time

        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        val openTime = LocalTime.parse(openTimeStr, formatter)

        // Only times of day are compared, with no date: for open_time 14:30:00 the row reads
        // Market Close at 15:00 and Market Open at 14:00, and at exactly 14:30:00 it is shown
        // open.
        if (openTime.isBefore(currentTime)) {
            holder.gameopenimg.visibility = View.GONE
            holder.gamecloseimg.visibility = View.VISIBLE
            holder.marketopenclose.setTextColor(holder.gamecloseimg.resources.getColor(R.color.red))
            holder.marketopenclose.text = "Market Close"
        } else {
            holder.gamecloseimg.visibility = View.GONE
            holder.gameopenimg.visibility = View.VISIBLE
            holder.marketopenclose.setTextColor(holder.gameopenimg.resources.getColor(R.color.green))
            holder.marketopenclose.text = "Market Open"
        }

        // The clock is read again on tap, so a row bound as open but tapped after its open time
        // takes the closed path; at exactly the open time isAfter is false, so the tap also
        // shakes.
        holder.itemView.setOnClickListener { view ->
            val currentTime = LocalTime.now()
            if (openTime.isAfter(currentTime)) {
                // Any status other than the exact string "false" blocks the callback and shows the
                // toast instead.
                if(itemviewmodel.open_result_status == "false"){
                    StarlineItemClick.Starlinedata(itemviewmodel,position)
                }else{
                    Toast.makeText(view.context, "Open result is declared, no bidding allowed", Toast.LENGTH_SHORT).show()
                }

            } else {
                val vibrator =
                    view.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                // VibrationEffect exists only from API 26, so older devices use the millisecond
                // overload; both vibrate for 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(500)
                }

                val shake = AnimationUtils.loadAnimation(
                    view.context,
                    R.anim.shake
                )
                // Plays R.anim.shake on the whole row as feedback that the game can no longer be
                // opened.
                holder.itemView.startAnimation(shake)
            }
        }
    }


    /**
     * The row count always matches the list given to the constructor, because the adapter never
     * adds or removes entries.
     */
    override fun getItemCount() = starlineList.size
}
