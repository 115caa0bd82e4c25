/*
 * An Android screen lets the user choose a start and end date, sends them with stored account
 * values to the server, and lists the returned win records in a RecyclerView, or shows an empty
 * image when none come back. onCreate binds the views and fills both date fields with today's
 * date. Tapping a field opens a date picker that rewrites that field, and the submit button passes
 * both field texts to WinHistoryList. WinHistoryList posts the request asynchronously and, in its
 * callback, refills the shared list, replaces the adapter and switches which views are visible.
 * CheckUserAccount makes a separate account request and opens the demo dashboard when the user is
 * marked as demo.
 */
package com.fenvanor.bhm.GaliDesawar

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
import com.fenvanor.bhm.GaliDesawar.Adapter.GaliWinHistoryAdapter
import com.fenvanor.bhm.GaliDesawar.Model.GaliWinHistoryModel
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

class GaliDesawarWinHistory : BaseActivity() {

    private lateinit var formattedDate: String
    /**
     * Created once in onCreate and reused for every request; each successful response clears it
     * before refilling, so results from earlier searches never pile up.
     */
    private lateinit var galiwinhistorylist:ArrayList<GaliWinHistoryModel>
    private lateinit var start: EditText
    private lateinit var end: EditText
    private lateinit var btn: AppCompatButton
    private lateinit var winhistoryrv: RecyclerView
    private lateinit var galiWinHistoryAdapter: GaliWinHistoryAdapter
    private lateinit var emptyimg: ImageView
    private lateinit var progressbar: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_desawar_win_history)

        galiwinhistorylist= ArrayList()
        start=findViewById(R.id.et_start_date)
        end=findViewById(R.id.et_end_date)
        btn=findViewById(R.id.submit_win_history)
        winhistoryrv=findViewById(R.id.winhistoryrv)
        emptyimg=findViewById(R.id.emptyimg)
        progressbar=findViewById(R.id.progressbar)

        // Both fields start on the current day, so pressing submit at once asks for a single day's
        // history.
        val c = Calendar.getInstance().time

        // The same day-month-year pattern is used in showDateDialog, so both fields always hold
        // text in one format, and that text is sent to the server unchanged.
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
        btn.setOnClickListener {
            WinHistoryList(
                start.text.toString(), end.text.toString()
            )
        }

    }
    /**
     * Each call starts from a fresh Calendar, so the picker always opens on today rather than on
     * the date already in the field.
     */
    fun showDateDialog(date_in: EditText) {
        val calendar=Calendar.getInstance()
        // The picker reports a zero-based month, which matches Calendar.MONTH, so the value is
        // stored as given without any offset.
        val dateSetListener= DatePickerDialog.OnDateSetListener{view, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR,year)
            calendar.set(Calendar.MONTH,month)
            calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth)
            val simpleDateFormat=SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
            date_in.setText(simpleDateFormat.format(calendar.time))
        }
        DatePickerDialog(
            this, dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)).show()

    }

    /**
     * Both dates are sent as the fields' text; nothing here checks that the start date falls on or
     * before the end date.
     */
    fun WinHistoryList(startdate:String,enddate:String){
        // The spinner is shown before the request, and every branch of the callback below hides it
        // again.
        progressbar.visibility= View.VISIBLE
        // A new Retrofit client is built on every submit from the saved base URL; the appended
        // path ends in a slash, which Retrofit requires of a base URL.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(
                GsonConverterFactory.create()
            )
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        // The body carries the four stored account values plus the chosen "from" and "to" dates.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("from",startdate)
        jsonObject.addProperty("to",enddate)

        val call: Call<ResponseBody?> = retrofitAPI.getGalidesawarWinList(jsonObject)
        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so the callbacks can change views directly.
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() reads the body stream, so it can be read only once; any
                            // malformed JSON or missing key from here on throws JSONException and
                            // ends in the "Catch" branch.
                            val json1 = JSONObject(response.body()!!.string())
                            val status = json1.getString("status")
                            if (status == "success") {

                                // Each item must contain all seven win_ keys; if one is missing,
                                // getString throws partway through the loop, after the list has
                                // already been cleared.
                                val mainjsonArray = json1.getJSONArray("data")
                                galiwinhistorylist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val json = mainjsonArray.getJSONObject(i)
                                    galiwinhistorylist.add(
                                        GaliWinHistoryModel(
                                            json.getString("win_id"),
                                            json.getString("win_message"),
                                            json.getString("win_amount"),
                                            json.getString("win_referenceno"),
                                            json.getString("win_date"),
                                            json.getString("win_time"),
                                            json.getString("win_datetime"),
                                        )
                                    )
                                }

                                // The layout manager and adapter are created again on each
                                // successful response, with the adapter bound to the refilled
                                // shared list.
                                winhistoryrv.layoutManager = LinearLayoutManager(this@GaliDesawarWinHistory)
                                galiWinHistoryAdapter = GaliWinHistoryAdapter(galiwinhistorylist)
                                winhistoryrv.adapter = galiWinHistoryAdapter

                                // Comparing the size as text is the same as checking for an empty
                                // list: an empty "data" array shows the empty image and hides the
                                // list.
                                if (galiwinhistorylist.size.toString() == "0") {
                                    emptyimg.visibility = View.VISIBLE
                                    winhistoryrv.visibility = View.GONE
                                } else {
                                    emptyimg.visibility = View.GONE
                                    winhistoryrv.visibility = View.VISIBLE
                                }
                                progressbar.visibility = View.GONE
                            } else {
                                // Any status other than "success" gets this message, whatever the
                                // server's reason was.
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
            override fun onFailure(call: Call<ResponseBody?>?, t: Throwable) {
                showSnackBarRed("Fail")
                progressbar.visibility = View.GONE
            }
        })
    }

    /**
     * Uses the same client setup and account values as WinHistoryList but sends no dates, and it
     * never touches the spinner.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(
                GsonConverterFactory.create()
            )
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this) )
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody?> = retrofitAPI.checkUserAccount(jsonObject)
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json1 = JSONObject(response.body()!!.string())
                            val status = json1.getString("status")
                            if (status == "success") {
                                // "data" must be an object whose key "0" holds the user record;
                                // each nested value is turned back into a string and parsed again
                                // as its own JSONObject.
                                val data = json1["data"].toString()
                                val main = JSONObject(data)
                                val mainobj = main.get("0").toString()
                                val mainObject = JSONObject(mainobj)

                                // "appsetting" must also be an object with a "0" entry; if it is
                                // missing or not an object, the exception goes to the "Catch"
                                // branch and the demo check below is skipped.
                                val appsetting = main["appsetting"].toString()
                                val appsettingobj = JSONObject(appsetting)
                                val app = appsettingobj["0"].toString()
                                JSONObject(app)

                                // Only the exact string "1" counts as a demo user; finish removes
                                // this screen so Back does not return to it, and any other value
                                // leaves the screen as it is.
                                if (mainObject.getString("user_demo") == "1") {
                                    startActivity(Intent(this@GaliDesawarWinHistory, DemoDashboard::class.java))
                                    finish()
                                }
                            } else { showSnackBarRed("User not Register") }
                        } catch (e: JSONException) { showSnackBarRed("Catch") }
                    } else { showSnackBarRed("Response Body Error") }
                } else { showSnackBarRed("Response 200 Error") }
            }
            // A network or conversion failure only shows a snackbar; no retry is made.
            override fun onFailure(call: Call<ResponseBody?>?, t: Throwable) { showSnackBarRed("Fail") }
        })
    }
}
