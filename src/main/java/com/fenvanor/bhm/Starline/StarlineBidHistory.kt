/*
 * Lets the user pick a from/to date range and loads their Starline bid history from the server,
 * showing it in a list or an empty-state image. onCreate binds the views, fills both date fields
 * with today's date in dd-MM-yyyy form, opens a picker when a date field is tapped, and calls
 * BidHistoryList when the button is pressed. BidHistoryList builds a Retrofit client from the
 * stored base URL and posts the stored credentials with the two dates. It parses the "data" array
 * into models and builds a new adapter on each successful response. CheckUserAccount posts the
 * same credentials to another endpoint and may send the user to DemoDashboard.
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
import com.fenvanor.bhm.Starline.Adapter.StarlineBidHistoryAdapter
import com.fenvanor.bhm.Starline.Model.StarlineBidHistoryModel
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

class StarlineBidHistory : BaseActivity() {

    private lateinit var btn: AppCompatButton
    private lateinit var start: EditText
    private lateinit var end: EditText
    private lateinit var progressbar: ProgressBar
    private lateinit var bidhistoryrv:RecyclerView
    private lateinit var starlineBidHistoryAdapter: StarlineBidHistoryAdapter
    /**
     * Holds the rows the adapter shows; it is created empty in onCreate, then cleared and refilled
     * on each successful fetch.
     */
    private lateinit var starlinebidhistorylist: ArrayList<StarlineBidHistoryModel>
    private lateinit var emptyimg:ImageView
    /**
     * Today's date, formatted once in onCreate and used as the starting text of both date fields.
     */
    private lateinit var formattedDate: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_bid_history)

        starlinebidhistorylist = arrayListOf()

        start =findViewById(R.id.et_start_date)
        end = findViewById(R.id.et_end_date)
        btn = findViewById(R.id.submit_win_history)
        bidhistoryrv = findViewById(R.id.bidhistoryrv)
        emptyimg = findViewById(R.id.emptyimg)
        progressbar = findViewById(R.id.progressbar)

        val c: Date = Calendar.getInstance().time

        // The pattern pads day and month to two digits and prints a four-digit year, the same
        // pattern showDateDialog uses, so both fields always hold strings of one format.
        val df = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        formattedDate = df.format(c)

        start.setText(formattedDate)
        end.setText(formattedDate)


        start.setOnClickListener{
            showDateDialog(start)
        }

        end.setOnClickListener{
            showDateDialog(end)
        }

        // The field texts are sent as they are: nothing checks that the start date comes before
        // the end date.
        btn.setOnClickListener{
                val startdate = start.text.toString()
                val enddate = end.text.toString()

                BidHistoryList(startdate,enddate)
        }
    }

    /**
     * The picker always opens on today's date, not on the date already in the field. On confirm it
     * writes the chosen day back into the given field in dd-MM-yyyy form.
     */
    fun showDateDialog(date_in: EditText) {
        val calendar = Calendar.getInstance()

        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            // The picker's monthOfYear is zero-based, the same as Calendar.MONTH, so it can be set
            // directly. The formatter then prints it one-based, so 0 becomes "01".
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val myFormat = "dd-MM-yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
            date_in.setText(sdf.format(calendar.time)) // set the date to the  EditText
        }
        DatePickerDialog(
            this@StarlineBidHistory,
            dateSetListener, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }


    /**
     * Shows the progress bar, sends the date range and the stored keys to getStarlineBidList, and
     * fills the list from the reply. Each handled outcome hides the progress bar again: success,
     * non-success status, JSON error, empty body, non-200 code and network failure.
     */
    fun BidHistoryList(startdate:String,enddate:String) {

        progressbar.visibility = View.VISIBLE
        // A new Retrofit client is built on each call. The stored base URL gets "/appapi/api/"
        // appended, and the trailing slash is needed for Retrofit to resolve endpoint paths under
        // it.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this@StarlineBidHistory) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
        // "from" and "to" carry the field strings in dd-MM-yyyy form.
        jsonObject.addProperty("from",startdate)
        jsonObject.addProperty("to",enddate)


        val call: Call<ResponseBody?> = retrofitAPI.getStarlineBidList(jsonObject)
        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be changed here directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                // Only HTTP 200 goes on to parsing. Any other code, for example 500, shows the
                // "Response 200 Error" message.
                if (response.code()==200) {
                    if (response.body()!=null) {
                        try {
                            // A body that is not valid JSON, or a missing "status" key, throws
                            // JSONException, which the catch below handles.
                            val response_body = response.body()?.string()
                            val json = JSONObject(response_body)
                            if (json.getString("status") == "success") {

                                val mainjsonArray = json.getJSONArray("data")
                                // Clearing first makes each submit replace the earlier results
                                // instead of adding to them.
                                starlinebidhistorylist.clear()
                                    // Each item must have all seven keys. If one is missing,
                                    // getString throws and control jumps to the catch before the
                                    // adapter is rebuilt.
                                    for (i in 0..mainjsonArray.length() - 1) {
                                        val json = mainjsonArray.getJSONObject(i)
                                        val bid_id = json.getString("bid_id")
                                        val bid_text = json.getString("bid_text")
                                        val bid_amount = json.getString("bid_amount")
                                        val bid_refid = json.getString("bid_refid")
                                        val bid_date = json.getString("bid_date")
                                        val bid_time = json.getString("bid_time")
                                        val bid_datetime = json.getString("bid_datetime")

                                            starlinebidhistorylist.add(
                                                StarlineBidHistoryModel(
                                                    bid_id,
                                                    bid_text,
                                                    bid_amount,
                                                    bid_refid,
                                                    bid_date,
                                                    bid_time,
                                                    bid_datetime
                                                )
                                            )
                                    }

                                // A new layout manager and adapter are set on every success, so
                                // the list shows the fresh rows without any notify call.
                                bidhistoryrv.layoutManager = LinearLayoutManager(this@StarlineBidHistory)
                                starlineBidHistoryAdapter = StarlineBidHistoryAdapter(starlinebidhistorylist)
                                bidhistoryrv.adapter = starlineBidHistoryAdapter

                                // Compares the size as text with "0", which amounts to an empty
                                // check. An empty result shows the image and hides the list; one
                                // or more rows do the reverse.
                                if (starlinebidhistorylist.size.toString() == "0")
                                {
                                    emptyimg.visibility = View.VISIBLE
                                    bidhistoryrv.visibility = View.GONE
                                }
                                else
                                {
                                    emptyimg.visibility = View.GONE
                                    bidhistoryrv.visibility = View.VISIBLE
                                }
                                progressbar.visibility = View.GONE
                            }
                            else
                            {
                                // Any "status" other than "success" shows this message, whatever
                                // the server's reason was.
                                showSnackBarRed("User not Register")
                                progressbar.visibility = View.GONE
                            }
                        }
                        catch (e: JSONException)
                        {
                            showSnackBarRed("Catch")
                            progressbar.visibility = View.GONE
                        }
                    }
                    else
                    {
                        showSnackBarRed("Response Body Error")
                        progressbar.visibility = View.GONE
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                    progressbar.visibility = View.GONE
                }
            }

            // Called when no HTTP response arrived at all, for example on a network error.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                showSnackBarRed("Fail")
                progressbar.visibility = View.GONE
            }
        })
    }

    /**
     * Posts the four stored credentials to checkUserAccount. If the user's user_demo value is "1",
     * it opens DemoDashboard. It does not touch the progress bar, and it leaves the screen as it
     * is in every other case.
     */
    fun CheckUserAccount() {

        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this@StarlineBidHistory) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody?> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                if (response.code()==200) {
                    if (response.body()!=null) {
                        try {
                            val response_body = response.body()?.string()
                            val json = JSONObject(response_body)
                            if (json.getString("status") == "success") {

                                // "data" must be an object with keys "0" (user details) and
                                // "appsetting", and "appsetting" must itself hold a "0" object.
                                // Each level is turned back into a string and parsed again, and a
                                // missing key throws JSONException, caught below.
                                val json1 = json.get("data").toString()
                                val json2 = JSONObject(json1)
                                val user_details = json2.get("0").toString()
                                val userdata = JSONObject(user_details)
                                val appsetting = json2.get("appsetting").toString()
                                val app_details = JSONObject(appsetting)
                                val appdata = app_details.get("0").toString()
                                val appset = JSONObject(appdata)

                                // Only the exact string "1" triggers the switch. finish() closes
                                // this screen, so pressing back from DemoDashboard does not return
                                // here.
                                if (userdata.getString("user_demo")=="1")
                                {
                                    startActivity(Intent(this@StarlineBidHistory, DemoDashboard::class.java))
                                    finish()
                                }

                            }
                            else
                            {
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            // Only JSON errors are caught here; a body that parses but has a
                            // different shape ends up in this message too.
                            showSnackBarRed("Catch")
                        }
                    }
                    else
                    {
                        showSnackBarRed("Response Body Error")
                    }
                }
                else
                {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                showSnackBarRed("Fail")
            }
        })
    }
}
