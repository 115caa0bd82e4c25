/*
 * Lets the user choose a start and end date, sends them with stored account values to a wins
 * endpoint, and lists the returned records or shows an empty image. onCreate fills both date
 * fields with today's date and wires the listeners. Each date field opens a picker through
 * showDateDialog, which writes the chosen day back as dd-MM-yyyy text. The submit button passes
 * both field texts to WinHistoryList, whose asynchronous callback refills the shared list,
 * rebuilds the adapter and switches between list and empty image. CheckUserAccount sends a
 * separate request that can replace this screen with DemoDashboard.
 */
package com.fenvanor.bhm.Game

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.Game.Adapter.MainWinHistoryAdapter
import com.fenvanor.bhm.Game.Model.MainWinHistoryModel
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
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

class MainWinHistory : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var emptyimg: ImageView
    private lateinit var progressbar: ProgressBar
    private lateinit var winhistoryrv: RecyclerView
    private lateinit var start: EditText
    private lateinit var end: EditText
    private lateinit var btn: AppCompatButton
    /**
     * Set once in onCreate and used only to seed both date fields.
     */
    private lateinit var formattedDate: String

    /**
     * Created once in onCreate and kept as the same object; each successful response clears it and
     * adds the new rows.
     */
    private lateinit var mainwinhistorylist: ArrayList<MainWinHistoryModel>
    private lateinit var mainWinHistoryAdapter: MainWinHistoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_win_history)
        mainwinhistorylist = ArrayList()
        start = findViewById(R.id.et_start_date)
        end = findViewById(R.id.et_end_date)
        btn = findViewById(R.id.submit)
        winhistoryrv = findViewById(R.id.winrv)
        backbtn = findViewById(R.id.backbtn)
        emptyimg = findViewById(R.id.emptyimg)
        progressbar = findViewById(R.id.progressbar)
        backbtn.setOnClickListener {
            finish()
        }
        // With the dd-MM-yyyy pattern, the 5th of March becomes "05-03-" followed by the
        // four-digit year, so both fields start on the same day.
        val c = Calendar.getInstance().time
        val df = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        formattedDate = df.format(c)
        start.setText(formattedDate)
        end.setText(formattedDate)
        start.setOnClickListener {
            showDateDialog(start)
        }
        end.setOnClickListener {
            showDateDialog(end)
        }
        // The field texts go to the request as they are, with no check that start comes before
        // end.
        btn.setOnClickListener {
            val s = start.text.toString()
            WinHistoryList(s,end.text.toString())
        }
    }

    /**
     * Opens a date picker and writes the picked day into the given field. The calendar starts at
     * the current time, so the dialog opens on today whatever the field already shows.
     */
    fun showDateDialog(date_in: EditText) {
        val calendar = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { view: DatePicker?, year, month, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            // Calendar months and the listener's month are both zero-based, so the value is copied
            // straight across; the formatter adds one when it writes MM, so month 2 prints as
            // "03".
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
            date_in.setText(simpleDateFormat.format(calendar.time))
        }
        DatePickerDialog(this, dateSetListener, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }


    /**
     * Posts the date range and the four stored account values, then fills the list from the reply.
     * The progress bar is shown first, and every outcome branch in the callback hides it again.
     */
    fun WinHistoryList(
        startdate:String,enddate:String
    ) {
        progressbar.visibility = View.VISIBLE
        //Retrofit for display data
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        //calling the api interface
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        // Dates go out in the same dd-MM-yyyy text the fields show.
        jsonObject.addProperty("from", startdate)
        jsonObject.addProperty("to", enddate)

        val call: Call<ResponseBody> = retrofitAPI.marketGetWins(jsonObject)
        // The request runs in the background; on Android, Retrofit delivers these callbacks on the
        // main thread, which is why they can touch views directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only an exact 200 counts as success; any other code, including other 2xx codes,
                // shows the error snackbar.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            //converting the response into string
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            val status = json.getString("status")
                            // Any status other than "success" shows the same message.
                            if (status == "success") {
                                val mainjsonArray = json.getJSONArray("data")
                                mainwinhistorylist.clear()
                                // Each element must hold all seven keys. One missing key throws
                                // JSONException, which jumps to the catch and skips the adapter
                                // and visibility updates below.
                                for (j in 0 until mainjsonArray.length()) {
                                    val json1 = mainjsonArray.getJSONObject(j)
                                    val id = json1.getString("win_id")
                                    val message = json1.getString("win_message")
                                    val amount = json1.getString("win_amount")
                                    // The reference number is kept in transferfrom and the date in
                                    // transferto. The model takes its arguments by position, so
                                    // this order decides which field gets which value.
                                    val transferfrom = json1.getString("win_referenceno")
                                    val transferto = json1.getString("win_date")
                                    val timing = json1.getString("win_time")
                                    val datetime = json1.getString("win_datetime")

                                    mainwinhistorylist.add(
                                        MainWinHistoryModel(
                                            id,
                                            message,
                                            amount,
                                            transferfrom,
                                            transferto,
                                            timing,
                                            datetime
                                        )
                                    )
                                }
                                // Layout manager and adapter are replaced on every successful
                                // response rather than notified of changes.
                                winhistoryrv.layoutManager =
                                    LinearLayoutManager(this@MainWinHistory)
                                mainWinHistoryAdapter = MainWinHistoryAdapter(mainwinhistorylist)
                                winhistoryrv.adapter = mainWinHistoryAdapter
                                // Comparing the size as text is true only when the size is 0,
                                // which shows the empty image in place of the list.
                                if (mainwinhistorylist.size.toString() == "0") {
                                    emptyimg.visibility = View.VISIBLE
                                    winhistoryrv.visibility = View.GONE
                                } else {
                                    emptyimg.visibility = View.GONE
                                    winhistoryrv.visibility = View.VISIBLE
                                }
                                progressbar.visibility = View.GONE
                            } else {
                                showSnackBarRed("User not Register")
                                progressbar.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        progressbar.visibility = View.GONE
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                    progressbar.visibility = View.GONE
                }
            }

            // Called when no HTTP response arrives, for example on a network error, or when the
            // call cannot be handled.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                progressbar.visibility = View.GONE
            }
        })
    }

    /**
     * Sends the four stored account values and opens DemoDashboard when the returned user record
     * marks a demo user. It changes no progress bar or list.
     */
    fun CheckUserAccount() {
        //Retrofit for display data
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        //calling the api interface
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            //converting the response into string
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            val status = json.getString("status")
                            if (status == "success") {
                                // The data object is turned back into text and parsed again. Its
                                // "0" key holds the user record and its "appsetting" key holds an
                                // object with its own "0" entry.
                                val dataString = json.get("data").toString()
                                val jsondata = JSONObject(dataString)
                                val userString = jsondata["0"].toString()
                                val jsonlogin = JSONObject(userString)
                                val appsettingString = jsondata["appsetting"].toString()
                                val jsonsetting = JSONObject(appsettingString)
                                val settingString = jsonsetting["0"].toString()
                                // The parsed settings object is not kept, but parsing it still
                                // sends a non-object value to the catch below.
                                JSONObject(settingString)
                                // Only the exact string "1" redirects; any other value leaves this
                                // screen open with no message.
                                if (jsonlogin.getString("user_demo") == "1") {
                                    val intent = Intent(this@MainWinHistory, DemoDashboard::class.java)
                                    startActivity(intent)
                                    // Finishing removes this screen, so pressing back from
                                    // DemoDashboard does not return here.
                                    finish()
                                }
                            } else {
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

            // Shows only a generic message; the Throwable is not used.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
}
