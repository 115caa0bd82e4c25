/*
 * Screen that lets the user pick a date range and loads their Gali Desawar bid history for that
 * range from a remote API into a list. onCreate wires the views, defaults both date fields to
 * today, and hands the fields' text to BidHistoryList when the button is pressed. BidHistoryList
 * builds a Retrofit client from the stored base URL and posts the stored credentials plus the
 * range. It parses the reply's "data" array into models and swaps in a fresh adapter, hiding the
 * progress bar on every callback path. CheckUserAccount posts the same credentials and opens
 * DemoDashboard when the returned user record's user_demo is "1".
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
import com.fenvanor.bhm.GaliDesawar.Adapter.GalidesawarBidHistoryAdapter
import com.fenvanor.bhm.GaliDesawar.Model.GalidwsawarBidHistoryModel
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Calendar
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

class GaliDesawarBidHistory : BaseActivity() {

    private lateinit var start: EditText
    private lateinit var end: EditText
    private lateinit var btn: AppCompatButton
    private lateinit var bidhistoryrv: RecyclerView
    /**
     * Created once in onCreate and reused by every request; BidHistoryList clears it before
     * refilling, so rows from an earlier search do not pile up.
     */
    private lateinit var galibidhistorylist: ArrayList<GalidwsawarBidHistoryModel>
    private lateinit var galidesawarBidHistoryAdapter: GalidesawarBidHistoryAdapter
    private lateinit var emptyimg: ImageView
    private lateinit var progressbar: ProgressBar
    /**
     * Today's date string, set once in onCreate and only used as the initial text of both fields.
     */
    private lateinit var formattedDate: String;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_desawar_bid_history)
        galibidhistorylist = ArrayList()
        start = findViewById(R.id.et_start_date)
        end = findViewById(R.id.et_end_date)
        btn = findViewById(R.id.submit_win_history)
        bidhistoryrv = findViewById(R.id.bidhistoryrv)
        emptyimg = findViewById(R.id.emptyimg)
        progressbar = findViewById(R.id.progressbar)

        // Both fields start at today, day and month zero-padded with a four-digit year, so
        // pressing submit at once asks for a single-day range.
        val c: Date = Calendar.getInstance().time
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
        // The text is read at click time and sent unchecked, so a start date later than the end
        // date goes to the server as is.
        btn.setOnClickListener {
            val startdate = start.text.toString()
            val enddate = end.text.toString()
            BidHistoryList(startdate, enddate)
        }

    }

    /**
     * The picker always opens on the current date, not the date already in the field, and writes
     * the choice back in the same dd-MM-yyyy pattern onCreate uses, keeping the strings sent to
     * the server consistent.
     */
    fun showDateDialog(date_in: EditText) {
        val calendar = Calendar.getInstance()
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                // DatePickerDialog and Calendar both count months from zero, so the value is
                // copied directly; formatting with MM adds one, e.g. monthOfYear 0 prints "01".
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
                date_in.setText(sdf.format(calendar.time))
            }
        DatePickerDialog(
            this, dateSetListener,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

    /**
     * Shows the progress bar, then fetches bids between the two dd-MM-yyyy strings; every outcome
     * below hides it again.
     */
    fun BidHistoryList(startdate: String, enddate: String) {
        progressbar.visibility = View.VISIBLE
        // A new client is built per request from the base URL stored in preferences, so a changed
        // URL applies on the next call; the appended path ends in "/" as Retrofit requires of a
        // base URL.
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
        jsonObject.addProperty("from", startdate)
        jsonObject.addProperty("to", enddate)
        val call = retrofitAPI.getGalidesawarBidsList(jsonObject)
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, which is why they can touch views directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Only exactly 200 is accepted; any other code, including other 2xx codes, shows
                // the error snackbar.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the body, so it can be read only once.
                            val res = response.body()!!.string()
                            val jsonObject = JSONObject(res)
                            // A missing "status" key throws JSONException and lands in the catch
                            // branch; any status other than "success" shows the same message.
                            val status = jsonObject.getString("status")
                            if (status == "success") {
                                val mainjsonArray = jsonObject.getJSONArray("data")
                                galibidhistorylist.clear()
                                // Every element must carry all seven bid_* keys; if one is missing
                                // getString throws, the loop stops and the adapter below is not
                                // replaced.
                                for (j in 0 until mainjsonArray.length()) {
                                    val jsonobject = mainjsonArray.getJSONObject(j)
                                    val bid_id = jsonobject.getString("bid_id")
                                    val bid_text = jsonobject.getString("bid_text")
                                    val bid_amount = jsonobject.getString("bid_amount")
                                    val bid_refid = jsonobject.getString("bid_refid")
                                    val bid_date = jsonobject.getString("bid_date")
                                    val bid_time = jsonobject.getString("bid_time")
                                    val bid_datetime = jsonobject.getString("bid_datetime")

                                    galibidhistorylist.add(
                                        GalidwsawarBidHistoryModel(
                                            bid_id, bid_text,
                                            bid_amount,
                                            bid_refid,
                                            bid_date,
                                            bid_time,
                                            bid_datetime
                                        )
                                    )
                                }
                                // A new layout manager and adapter are attached on each successful
                                // response rather than notifying the existing adapter.
                                bidhistoryrv.layoutManager = LinearLayoutManager(this@GaliDesawarBidHistory)
                                galidesawarBidHistoryAdapter = GalidesawarBidHistoryAdapter(galibidhistorylist)
                                bidhistoryrv.adapter = galidesawarBidHistoryAdapter
                                // Comparing the size's text with "0" is the same as testing for an
                                // empty list: an empty "data" array shows the empty image and
                                // hides the list.
                                if (galibidhistorylist.size.toString() == "0") {
                                    emptyimg.visibility = View.VISIBLE
                                    bidhistoryrv.visibility = View.GONE
                                } else {
                                    emptyimg.visibility = View.GONE
                                    bidhistoryrv.visibility = View.VISIBLE
                                }
                                progressbar.visibility = View.GONE
                            } else {
                                showSnackBarRed("User not Register")
                                progressbar.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch");
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error");
                        progressbar.visibility = View.GONE
                    }
                } else {
                    showSnackBarRed("Response 200 Error");
                    progressbar.visibility = View.GONE
                }
            }

            // Called when no HTTP response arrives, such as a network error, so only the generic
            // message is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail");
                progressbar.visibility = View.GONE
            }
        })
    }

    /**
     * Posts the stored credentials without a date range; unlike BidHistoryList it never touches
     * the progress bar.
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
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {

                            val res = response.body()!!.string()
                            val jsonObject = JSONObject(res)
                            val status = jsonObject.getString("status")

                            if (status == "success") {

                                // Here "data" is an object, not an array: its "0" entry holds the
                                // user record and its "appsetting" object holds settings under
                                // "0". Each level is turned back into text and re-parsed, and any
                                // missing key throws JSONException, which shows "Catch".
                                val dataArray = jsonObject.get("data").toString()
                                val dataObject = JSONObject(dataArray)
                                val userString = dataObject.get("0").toString()
                                val mainobject = JSONObject(userString)
                                val data = dataObject.get("appsetting").toString()
                                val jsonsetting = JSONObject(data)
                                val settingString = jsonsetting.get("0").toString()
                                val jsonobject = JSONObject(settingString)

                                val user_demo = mainobject.getString("user_demo")


                                // Only the exact string "1" redirects; finish() removes this
                                // screen so back does not return to it, and any other value leaves
                                // the user here silently.
                                if (user_demo == "1") {
                                    val intent = Intent(
                                        this@GaliDesawarBidHistory,
                                        DemoDashboard::class.java
                                    )
                                    startActivity(intent)
                                    finish()
                                }


                            } else {
                                // A non-"success" status shows this message but, as in every
                                // branch here, causes no navigation.
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch");
                        }
                    } else {
                        showSnackBarRed("Response Body Error");
                    }
                } else {
                    showSnackBarRed("Response 200 Error");
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail");
            }
        })
    }
}
