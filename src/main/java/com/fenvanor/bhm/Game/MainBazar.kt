/*
 * Shows the bid types for one market and sends the user to AddMarketBid with the chosen type.
 * Every button passes the market name, a display title and a tag as extras. Jodi Digit, Half
 * Sangam and Full Sangam open only while the current time of day is not later than the stored open
 * time. CheckUserAccount runs in onCreate and again in every onStart. It posts the stored
 * credentials, shows the returned wallet balance, and moves demo users to DemoDashboard.
 */
package com.fenvanor.bhm.Game

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainBazar : BaseActivity() {
    private lateinit var gamename: TextView
    private lateinit var backbtn: ImageView
    private lateinit var single_digit: ImageView
    private lateinit var jodi_digit: ImageView
    private lateinit var single_pana: ImageView
    private lateinit var double_pana: ImageView
    private lateinit var triple_pana: ImageView
    private lateinit var sangam_half: ImageView
    private lateinit var sangam_full: ImageView
    private lateinit var wallet_amount: TextView
    private lateinit var spmotor: ImageView
    private lateinit var dpmotor: ImageView
    private lateinit var tpmotor: ImageView
    private lateinit var sptpdpmotor: ImageView


    /**
     * Market name from the launching intent, forwarded unchanged as the GameName extra on every
     * bid screen. The concatenation with an empty string always yields a non-null String, so a
     * missing extra becomes the text null.
     */
    private lateinit var marketName:String
    /**
     * Cutoff time of day in HH:mm:ss form that gates the three time-limited bid types.
     */
    lateinit var opentime:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bazar)

        gamename=findViewById(R.id.gamename)
        single_digit=findViewById(R.id.single_digit)
        jodi_digit=findViewById(R.id.jodi_digit)
        single_pana=findViewById(R.id.single_pana)
        double_pana=findViewById(R.id.double_pana)
        triple_pana=findViewById(R.id.triple_pana)
        sangam_half=findViewById(R.id.sangam_half)
        sangam_full=findViewById(R.id.sangam_full)
        backbtn=findViewById(R.id.backbtn)
        wallet_amount=findViewById(R.id.wallet_amount)
        spmotor=findViewById(R.id.spmotor)
        tpmotor=findViewById(R.id.tpmotor)
        dpmotor=findViewById(R.id.dpmotor)
        sptpdpmotor=findViewById(R.id.sptpdpmotor)

        // Read once here, before any listener can fire. A value saved later while this activity
        // stays alive is not seen until it is recreated.
        opentime=SharedPrefUtils.getOpenTime(this)

        // onStart runs right after onCreate, so on first launch the account check is requested
        // twice and both responses update the same views.
        CheckUserAccount()

        marketName=""+intent.getStringExtra("GameName")

        gamename.isSelected=true
        gamename.text=intent.getStringExtra("GameName")

        backbtn.setOnClickListener {
            finish()
        }

        // Every non-gated button follows this pattern: the same GameName plus a Title and a Tag,
        // with no time check.
        spmotor.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "SP Motor")
            intent.putExtra("Tag", "spmotor")
            startActivity(intent)
        }

        dpmotor.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "DP Motor")
            intent.putExtra("Tag", "dpmotor")
            startActivity(intent)
        }

        tpmotor.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "TP Motor")
            intent.putExtra("Tag", "tpmotor")
            startActivity(intent)
        }

        sptpdpmotor.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "SPDPTP Motor")
            intent.putExtra("Tag", "spdptp")
            startActivity(intent)
        }

        single_digit.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "Single Digit")
            intent.putExtra("Tag", "singledigit")
            startActivity(intent)
        }

        jodi_digit.setOnClickListener {

            // The current time is formatted to HH:mm:ss and parsed back, so both Dates fall on the
            // same base day and compareTo compares time of day only. Example: opentime 13:30:00 at
            // 14:05:00 gives a positive result and the snackbar. At exactly 13:30:00 the result is
            // 0 and the bid screen opens.
            val startTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()) //Current Time
            val endTime = opentime
            val df = SimpleDateFormat("HH:mm:ss")
            val startTime1 = df.parse(startTime)
            // opentime must match HH:mm:ss for this parse to succeed.
            val endTime1 = df.parse(endTime)
            if (startTime1.compareTo(endTime1) > 0){
                showSnackBarRed("Bid can't be place!!")
            }else{
                val intent = Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName", marketName)
                intent.putExtra("Title", "Jodi Digit")
                intent.putExtra("Tag", "jodidigit")
                startActivity(intent)
            }
        }

        single_pana.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "Single Pana")
            intent.putExtra("Tag", "singlepana")
            startActivity(intent)
        }

        double_pana.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "Double Pana")
            intent.putExtra("Tag", "doublepana")
            startActivity(intent)
        }

        triple_pana.setOnClickListener {
            val intent = Intent(this, AddMarketBid::class.java)
            intent.putExtra("GameName", marketName)
            intent.putExtra("Title", "Triple Pana")
            intent.putExtra("Tag", "triplepana")
            startActivity(intent)
        }

        sangam_half.setOnClickListener {

            // Same time-of-day gate as Jodi Digit, against the same opentime.
            val startTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()) //Current Time
            val endTime = opentime
            val df = SimpleDateFormat("HH:mm:ss")
            val startTime1 = df.parse(startTime)
            val endTime1 = df.parse(endTime)
            if (startTime1.compareTo(endTime1) > 0){
                showSnackBarRed("Bid can't be place!!")
            }else{
                val intent = Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName", marketName)
                intent.putExtra("Title", "Half Sangam")
                intent.putExtra("Tag", "halfsangam")
                startActivity(intent)
            }
        }

        sangam_full.setOnClickListener {

            // Same gate again, so all three time-limited types close together once opentime
            // passes.
            val startTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()) //Current Time
            val endTime = opentime
            val df = SimpleDateFormat("HH:mm:ss")
            val startTime1 = df.parse(startTime)
            val endTime1 = df.parse(endTime)
            if (startTime1.compareTo(endTime1) > 0){
                showSnackBarRed("Bid can't be place!!")
            }else{
                val intent = Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName", marketName)
                intent.putExtra("Title", "Full Sangam")
                intent.putExtra("Tag", "fullsangam")
                startActivity(intent)
            }
        }
    }

    /**
     * Builds a fresh Retrofit client on every call, using the stored base URL plus the appapi
     * path, and sends an asynchronous account request. Results come back through the callback
     * below, which updates wallet_amount or shows a red snackbar.
     */
    fun CheckUserAccount(){
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        // Request body holding the four stored identifiers the account endpoint expects.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody?> = retrofitAPI.checkUserAccount(jsonObject)
        // Retrofit on Android delivers these callbacks on the main thread, so views can be updated
        // directly inside them.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only HTTP 200 is parsed; any other status shows a generic error snackbar.
                if (response.code()==200){
                    if (response.body()!=null){
                        try {
                            // Expected shape: data holds key 0 with the user fields, and
                            // appsetting, which itself holds key 0. The body stream can be read
                            // only once, so it is parsed in this single call.
                            val jsonobject= JSONObject(response.body()!!.string())
                            if (jsonobject.getString("status")=="success"){
                                val jsonarray = JSONObject(jsonobject.get("data").toString())
                                val jsonuser = JSONObject(jsonarray.get("0").toString())
                                val jsonsetting = JSONObject(jsonarray.get("appsetting").toString())
                                val user = JSONObject(jsonsetting.get("0").toString())
                                // The balance is shown as the raw string from the server, with no
                                // formatting.
                                wallet_amount.setText(jsonuser.getString("walletbalance"))

                                // A user_demo value of exactly "1" sends the user to the demo
                                // dashboard, once: finish removes this screen so Back does not return
                                // to it, and the reply to onStart's second check then starts nothing.
                                if (jsonuser.getString("user_demo")=="1" && !isFinishing){
                                    val intent = Intent(this@MainBazar, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            }else{
                                showSnackBarRed("User not Register")
                            }
                        }catch (e: JSONException){
                            showSnackBarRed("Catch")
                        }
                    }else{
                        showSnackBarRed("Response Body Error")
                    }
                }else{
                    showSnackBarRed("Response 200 Error")
                }
            }
            // Called when no HTTP response arrived at all, for example a network failure.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }

        })
    }

    /**
     * Refreshes the wallet and demo status each time the screen becomes visible, such as after
     * returning from AddMarketBid.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
