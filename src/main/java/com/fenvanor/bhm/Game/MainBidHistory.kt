/*
 * Shows a user's bid history for a chosen date range. onCreate wires the views and fills both date
 * fields with today's date. Tapping a field opens showDateDialog, and the submit button sends the
 * two field texts to BidHistoryList. BidHistoryList posts them to the bids endpoint along with the
 * stored credentials, parses the reply into mainbidhistorylist and rebuilds the RecyclerView
 * adapter. CheckUserAccount is a separate request on the same endpoint base that opens
 * DemoDashboard when the profile is marked as demo.
 */
package com.fenvanor.bhm.Game

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.Game.Adapter.MainBidHistoryAdapter
import com.fenvanor.bhm.Game.Model.MainBidHistoryModel
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainBidHistory : BaseActivity() {
    /**
     * Cleared and refilled on each successful bids response, then passed to the newly built
     * adapter, so the adapter holds this same list instance.
     */
    private var mainbidhistorylist = ArrayList<MainBidHistoryModel>()
    private lateinit var start: EditText
    private lateinit var end: EditText
    /**
     * Set once in onCreate and used only to seed both date fields.
     */
    private lateinit var formattedDate: String
    private lateinit var btn: AppCompatButton
    private lateinit var bidhistoryrv: RecyclerView
    private lateinit var backbtn: ImageView
    private lateinit var emptyimg: ImageView
    private lateinit var progressbar: ProgressBar
    private lateinit var mainBidHistoryAdapter: MainBidHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bid_history)

        //init data
        start = findViewById(R.id.et_start_date)
        end = findViewById(R.id.et_end_date)

        btn = findViewById(R.id.submit)
        bidhistoryrv = findViewById(R.id.bidrv)
        backbtn = findViewById(R.id.backbtn)
        emptyimg = findViewById(R.id.emptyimg)
        progressbar = findViewById(R.id.progressbar)

        backbtn.setOnClickListener{
            finish()
        }
        // Both fields start at today's date, so submitting without picking anything asks for a
        // single-day range.
        val c = Calendar.getInstance().time
        val df = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        formattedDate = df.format(c)
        start.setText(formattedDate)
        end.setText(formattedDate)

        // Each field opens the same picker, which writes its result back into whichever field was
        // tapped.
        start.setOnClickListener{
            showDateDialog(start)
        }
        end.setOnClickListener{
            showDateDialog(end)
        }
        // Sends the fields' current text unchanged, so the server receives dates in the dd-MM-yyyy
        // form the fields were filled with.
        btn.setOnClickListener {
            BidHistoryList(start.text.toString(), end.text.toString())
        }
    }

    /**
     * The picker always opens on the current date, not on the date already in the field. On
     * confirm it formats the chosen day with the same pattern onCreate uses.
     */
    fun showDateDialog( date_in: EditText) {
        val calendar = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            // DatePickerDialog's month is zero-based, like Calendar.MONTH, so it is assigned with
            // no offset.
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "dd-MM-yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
            date_in.setText(sdf.format(calendar.time))
        }
        DatePickerDialog(this,
            dateSetListener,
            // set DatePickerDialog to point to today's date when it loads up
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]).show()
    }

    /**
     * Builds a new Retrofit instance on every call, using the stored base URL plus the api path.
     * The request is a Gson JsonObject, and the reply is taken as a raw ResponseBody and parsed by
     * hand with org.json.
     */
    fun BidHistoryList(startdate: String, enddate: String) {
        progressbar.visibility = View.VISIBLE
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(
                this@MainBidHistory) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        // apikey, appkey, mid and userid come from SharedPrefUtils. from and to are the date
        // strings exactly as typed or picked.
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this@MainBidHistory))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this@MainBidHistory))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this@MainBidHistory))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this@MainBidHistory))
        jsonObject.addProperty("from", startdate)
        jsonObject.addProperty("to", enddate)

        val call: Call<ResponseBody?> = retrofitAPI.marketGetBids(jsonObject)
        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, which is why the views can be updated directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // A ResponseBody can be read only once, so it is turned into text and
                            // parsed a single time here.
                            val jsonObj = JSONObject(response.body()!!.string())
                            val status = jsonObj.getString("status")
                            if (status == "success") {

                                // If "data" is missing, a JSONException is thrown before the
                                // clear. The old list and adapter then stay on screen.
                                val mainjsonArray = jsonObj.getJSONArray("data")
                                mainbidhistorylist.clear()

                                for (x in 0 until mainjsonArray.length()) {
                                    val allbids = mainjsonArray.getJSONObject(x)

                                    // Every element must carry all seven keys as strings. If one
                                    // key is missing, the throw leaves the list partly refilled
                                    // and the adapter is not rebuilt.
                                    val bid_id = allbids.getString("bid_id")
                                    val bid_text = allbids.getString("bid_text")
                                    val bid_amount = allbids.getString("bid_amount")
                                    val bid_refid = allbids.getString("bid_refid")
                                    val bid_date = allbids.getString("bid_date")
                                    val bid_time = allbids.getString("bid_time")
                                    val bid_datetime = allbids.getString("bid_datetime")

                                    mainbidhistorylist.add(
                                        MainBidHistoryModel(bid_id,bid_text,bid_amount,bid_refid,
                                        bid_date,bid_time,bid_datetime))
                                }

                                // A fresh layout manager and adapter are attached on every
                                // successful response instead of notifying the existing adapter.
                                bidhistoryrv.layoutManager= LinearLayoutManager(this@MainBidHistory)
                                mainBidHistoryAdapter = MainBidHistoryAdapter(
                                    mainbidhistorylist
                                )
                                bidhistoryrv.adapter = mainBidHistoryAdapter

                                // The size is compared as text, so this branch runs only when the
                                // response held zero bids. It swaps the list for the empty-state
                                // image.
                                if (mainbidhistorylist.size.toString() == "0") {
                                    emptyimg.visibility = View.VISIBLE
                                    bidhistoryrv.visibility = View.GONE
                                } else {
                                    emptyimg.visibility = View.GONE
                                    bidhistoryrv.visibility = View.VISIBLE
                                }
                                progressbar.visibility = View.GONE

                            } else {
                                // A non-success reply is expected to include "message". If it does
                                // not, getString throws and control moves to the catch below.
                                val message = jsonObj.getString("message")
                                showSnackBarRed(message)
                                progressbar.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            // Catches a JSONException from any parsing step above. The progress
                            // bar is hidden on this path too, as it is on every other outcome.
                            showSnackBarRed("Catch")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        progressbar.visibility = View.GONE
                    }
                } else {
                    // Covers every HTTP status other than 200, including other 2xx codes.
                    showSnackBarRed("Response 200 Error")
                    progressbar.visibility = View.GONE
                }
            }

            // Reached when no HTTP response arrives, for example on a network error.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                progressbar.visibility = View.GONE
            }
        })
    }

    /**
     * Sends the same four credentials without dates to checkUserAccount. Unlike BidHistoryList, it
     * does not show or hide the progress bar.
     */
    fun CheckUserAccount() {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(
                this@MainBidHistory) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this@MainBidHistory))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this@MainBidHistory))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this@MainBidHistory))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this@MainBidHistory))
        val call: Call<ResponseBody?> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {

                    if (response.body() != null) {


                        try {
                            val jsonObj = JSONObject(response.body()!!.string())
                            val status = jsonObj.getString("status")
                            if (status == "success") {

                                // Expects "data" to be an object whose "0" entry holds the user
                                // profile.
                                val data = jsonObj["data"].toString()
                                val jsonObjectdata = JSONObject(data)

                                val profile = jsonObjectdata["0"].toString()
                                val jsonprofileobject = JSONObject(profile)


                                // "appsetting" must also be present with a "0" entry. If it is
                                // not, the JSONException is thrown before user_demo is read, so no
                                // redirect happens.
                                val settings = jsonObjectdata["appsetting"].toString()
                                val jsonsettingobject = JSONObject(settings)
                                val jsonsettingobject2 = jsonsettingobject["0"].toString()
                                val jsonsettingobject3 = JSONObject(jsonsettingobject2)

                                val user_demo = jsonprofileobject.getString("user_demo")

                                // Only the exact string "1" redirects. finish() removes this
                                // screen, so Back from DemoDashboard does not return here. Any
                                // other value leaves the screen as it is.
                                if(user_demo=="1"){
                                    val intent = Intent(
                                        this@MainBidHistory,
                                        DemoDashboard::class.java
                                    )
                                    startActivity(intent)
                                    finish()
                                }

                            } else {
                                // Shows this fixed text for any non-success status, whatever the
                                // server sent.
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                showSnackBarRed("Fail")
            }
        })
    }
}
