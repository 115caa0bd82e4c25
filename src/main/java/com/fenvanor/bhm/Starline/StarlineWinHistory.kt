/*
 * Shows the user's Starline winnings between two chosen dates. onCreate puts today's date in
 * dd-MM-yyyy form into both date fields, and each field opens a date picker that writes the picked
 * day back in the same form. The submit button passes both field texts to WinHistoryList, which
 * posts them with the stored credentials and rebuilds the list and its empty-state image from the
 * reply. CheckUserAccount posts the same credentials and switches to DemoDashboard, closing this
 * screen, when the returned user is marked as demo. Both requests run through Retrofit callbacks,
 * and each branch handled in WinHistoryList hides the progress bar again.
 */
package com.fenvanor.bhm.Starline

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
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Starline.Adapter.StarlineWinHistoryAdapter
import com.fenvanor.bhm.Starline.Model.StarlineWinHistoryModel
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StarlineWinHistory : BaseActivity() {

    /**
     * Today's date as text, set once in onCreate and used as the starting value of both date
     * fields.
     */
    private lateinit var formattedDate: String
    private lateinit var winhistoryrv: RecyclerView
    private lateinit var emptyimg: ImageView
    private lateinit var progressbar: ProgressBar
    private lateinit var start: EditText
    private lateinit var end: EditText
    private lateinit var btn: AppCompatButton
    /**
     * Backing list for the adapter, cleared and refilled on each successful reply so rows from
     * earlier searches do not pile up.
     */
    private lateinit var starlinewinhistorylist: ArrayList<StarlineWinHistoryModel>
    private lateinit var starlineWinHistoryAdapter: StarlineWinHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_win_history)

        starlinewinhistorylist = ArrayList()

        start = findViewById(R.id.et_start_date)
        end = findViewById(R.id.et_end_date)
        btn = findViewById(R.id.submit_win_history)
        winhistoryrv = findViewById(R.id.winhistoryrv)
        emptyimg = findViewById(R.id.emptyimg)
        progressbar = findViewById(R.id.progressbar)

        // Day 5 of month 3, for example, formats as 05-03 followed by the four-digit year.
        val c = Calendar.getInstance().time
        // Locale.ENGLISH keeps the formatted digits and separators the same whatever the device
        // language is, so the server always receives the same text form.
        val df = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        formattedDate = df.format(c)

        start.setText(formattedDate)
        end.setText(formattedDate)

        // Tapping a field opens the picker for it, and the picker result replaces the field's
        // text.
        start.setOnClickListener { showDateDialog(start) }
        end.setOnClickListener { showDateDialog(end) }
        btn.setOnClickListener {
            // The fields are read only when the button is tapped, so whatever text they hold at
            // that moment is sent as the range.
            WinHistoryList(start.text.toString(), end.text.toString())
        }
    }

    /**
     * Opens a picker preset to today and, on confirmation, writes the chosen day into date_in as
     * dd-MM-yyyy; the listener captures cal and sets the picked year, month and day on it before
     * formatting.
     */
    fun showDateDialog(date_in: EditText) {
        var cal = Calendar.getInstance()
        var dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                // monthOfYear is zero-based like Calendar.MONTH, so it passes straight through;
                // the MM pattern prints it one-based, so monthOfYear 0 becomes 01.
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
                date_in.setText(sdf.format(cal.time).toString())


            }

        // The picker starts on today's date, not on the date already in the field.
        DatePickerDialog(
            this@StarlineWinHistory, dateSetListener, // set DatePickerDialog to point to today's date when it loads up
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()

    }

    /**
     * Shows the progress bar, posts the date range with the stored credentials, and on a success
     * reply rebuilds the list from the data array.
     */
    fun WinHistoryList(startdate: String, enddate: String) {

        progressbar.visibility = View.VISIBLE

        // A Retrofit instance is built on each call from the stored base URL; the suffix ends in a
        // slash, which Retrofit requires of a base URL.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        // The request body holds the four stored credentials plus from and to in the dd-MM-yyyy
        // text taken from the fields.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("from", startdate)
        jsonObject.addProperty("to", enddate)

        val call = retrofitAPI.getStarlineWinList(jsonObject)
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so the views can be changed inside them.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the body stream, so the body can be read only
                            // once.
                            val responseString = response.body()!!.string()
                            val json = JSONObject(responseString)
                            // Only status "success" fills the list; any other status shows the
                            // server's message field instead.
                            if (json.getString("status") == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                // Clearing first makes the list hold only the entries from this
                                // reply.
                                starlinewinhistorylist.clear()
                                for (j in 0 until mainjsonArray.length()) {
                                    val json1 = mainjsonArray.getJSONObject(j)
                                    // Each entry's seven fields are read with getString, so a
                                    // missing key throws JSONException and goes to the catch
                                    // below.
                                    starlinewinhistorylist.add(
                                        StarlineWinHistoryModel(
                                            json1.getString("win_id") + "",
                                            json1.getString("win_message") + "",
                                            json1.getString("win_amount") + "",
                                            json1.getString("win_referenceno") + "",
                                            json1.getString("win_date") + "",
                                            json1.getString("win_time") + "",
                                            json1.getString("win_datetime") + "",
                                        )
                                    )
                                }
                                // A new layout manager and adapter are attached on every success
                                // instead of notifying the adapter that is already there.
                                winhistoryrv.layoutManager = LinearLayoutManager(this@StarlineWinHistory)
                                starlineWinHistoryAdapter =
                                    StarlineWinHistoryAdapter(starlinewinhistorylist)
                                winhistoryrv.adapter = starlineWinHistoryAdapter
                                // The size is compared as text, so "0" means no wins in the range:
                                // the empty image is shown and the list is hidden.
                                if (starlinewinhistorylist.size.toString() == "0") {
                                    emptyimg.visibility = View.VISIBLE
                                    winhistoryrv.visibility = View.GONE
                                } else {
                                    emptyimg.visibility = View.GONE
                                    winhistoryrv.visibility = View.VISIBLE
                                }
                                progressbar.visibility = View.GONE

                            } else {
                                showSnackBarRed(json.getString("message"))
                                progressbar.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            // Reached when the reply is not valid JSON or lacks an expected key.
                            showSnackBarRed("Catch")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        progressbar.visibility = View.GONE
                    }
                } else {
                    // Any code other than exactly 200 lands here, including other 2xx codes.
                    showSnackBarRed("Response 200 Error")
                    progressbar.visibility = View.GONE
                }
            }

            // Called when no HTTP response arrives at all; the user is told, and the spinner
            // stops.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
                progressbar.visibility = View.GONE
            }

        })
    }

    /**
     * Posts the stored credentials; on a success reply, reads entry "0" of data as the user record
     * and, if user_demo is "1", opens DemoDashboard and finishes this activity. This method does
     * not touch the progress bar.
     */
    fun CheckUserAccount() {

        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val responseString = response.body()!!.string()
                            val json = JSONObject(responseString)
                            if (json.getString("status") == "success") {

                                // data is parsed again from its text form: its key "0" holds the
                                // user record, and its key "appsetting" holds an object whose key
                                // "0" is parsed too. Any missing key throws and goes to the catch.
                                val json1 = JSONObject(json.get("data").toString())
                                val getusersdata = JSONObject(json1.get("0").toString())
                                val appsetting = JSONObject(json1.get("appsetting").toString())
                                val jsonsetting = JSONObject(appsetting.get("0").toString())

                                // For users without the demo flag, nothing changes on screen.
                                if (getusersdata.getString("user_demo") == "1") {
                                    startActivity(Intent(this@StarlineWinHistory, DemoDashboard::class.java))
                                    finish()
                                }
                            } else {
                                // Any status other than success shows this fixed text rather than
                                // the server's message.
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }

        })
    }

}
