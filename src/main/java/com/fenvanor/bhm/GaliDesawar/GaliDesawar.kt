/*
 * Shows a list of games fetched from a server, with pull-to-refresh, buttons for bid and win
 * history, and a chart image that opens a web view. Three Retrofit calls send the same four-field
 * body read from SharedPrefUtils. CheckUserAccount sends demo users to DemoDashboard, GetURL
 * stores the chart address in url, and getGaliDesawarData rebuilds galidesawarlist and the
 * adapter. The callbacks arrive asynchronously and in no fixed order, so url may still be unset
 * when the chart is tapped, and the click handler checks for that. Tapping a row saves its game id
 * in shared preferences and opens GaliDesawarGame with the game name.
 */
package com.fenvanor.bhm.GaliDesawar

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.GaliDesawar.Adapter.GalidesawarAdapter
import com.fenvanor.bhm.GaliDesawar.Model.GalidesawarModel
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Utils.WebViewActivity
import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements GalidesawarAdapter.senddata, whose Galidesawardata method is the row-tap handler that
 * opens the game screen.
 */
class GaliDesawar : BaseActivity(), GalidesawarAdapter.senddata {

    private lateinit var galidesawarrv: RecyclerView
    /**
     * Created empty in onCreate, then cleared and refilled on each successful list response; the
     * same instance is handed to every new adapter.
     */
    private lateinit var galidesawarlist: ArrayList<GalidesawarModel>
    private lateinit var galidesawarAdapter: GalidesawarAdapter
    private lateinit var backbtn: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var bidhistory: TextView
    private lateinit var winhistory: TextView
    private lateinit var chartimg: ImageView
    /**
     * Set only inside GetURL's response callback, so it stays uninitialized until that reply
     * arrives, or for good if the reply has no rates entries.
     */
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_desawar)
        // Its result only matters later in the callback, which can finish this activity, so
        // starting it before the views are bound is harmless.
        CheckUserAccount()
        galidesawarlist = ArrayList()

        galidesawarrv = findViewById(R.id.galidesawarrv)
        backbtn = findViewById(R.id.backbtn)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        bidhistory = findViewById(R.id.bidhistory)
        winhistory = findViewById(R.id.winhistory)
        chartimg = findViewById(R.id.gamechart)

        // Both requests are queued at once, and either response may arrive first.
        getGaliDesawarData()
        GetURL()
        winhistory.setOnClickListener {
            val intent = Intent(this, GaliDesawarWinHistory::class.java)
            startActivity(intent)

        }
        bidhistory.setOnClickListener {
            val intent = Intent(this, GaliDesawarBidHistory::class.java)
            startActivity(intent)
        }
        backbtn.setOnClickListener {
            finish()
        }
        // Only the list is fetched again here; every branch of getGaliDesawarData's callback turns
        // the spinner off, success or failure.
        swipeRefresh.setOnRefreshListener {
            getGaliDesawarData()
        }

        chartimg.setOnClickListener {
            // Reading an uninitialized lateinit would throw, so a tap before GetURL has answered
            // does nothing.
            if (!::url.isInitialized) return@setOnClickListener
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("chart_url", url)
            startActivity(intent)
        }
    }

    fun CheckUserAccount() {
        // A new Retrofit instance is built on every call; the appended path ends with a slash,
        // which Retrofit requires of a base URL.
        var retrofit =
            Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()
        var retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        // The same apikey, appkey, mid and userid fields are sent by all three requests in this
        // class.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {

                // Only HTTP 200 is parsed; any other status reaches the snackbar in the outer
                // else.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {

                            // string() consumes the body stream, so it is read once into resp and
                            // parsed from there.
                            val resp: String = response.body()!!.string()
                            val json = JSONObject(resp)
                            if (json.getString("status") == "success") {
                                // Here data is an object, not an array; its key "0" holds the user
                                // profile.
                                var mainjsonstring = json.get("data").toString()
                                var mainjson = JSONObject(mainjsonstring)
                                var profileobject = mainjson.get("0").toString()
                                var profile = JSONObject(profileobject)

                                // appsetting and its "0" entry are parsed too, so if either is
                                // missing get throws JSONException and the demo check below is
                                // never reached.
                                var appsetting = mainjson.get("appsetting").toString()
                                var jsonsetting = JSONObject(appsetting)
                                var setting = jsonsetting.get("0").toString()
                                var settingobject = JSONObject(setting)


                                // user_demo is compared as text, so "1" redirects; finish removes
                                // this screen so Back does not return to it. Any other value
                                // leaves the user here.
                                if (profile.getString("user_demo") == "1") {
                                    val intent = Intent(this@GaliDesawar, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                            else{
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

    fun GetURL() {
        var retrofit =
            Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()
        var retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.getGalidesawarDetail(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {

                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {

                            val resp: String = response.body()!!.string()
                            val json = JSONObject(resp)

                            if (json.getString("status") == "success") {
                                // rates must be an object whose values are themselves JSON
                                // objects; a non-object value throws and skips the rest.
                                var mainjsonstring = json.get("rates").toString()
                                var mainjson = JSONObject(mainjsonstring)
                                for (key in mainjson.keys()) {
                                    var valueString = mainjson.get(key).toString();
                                    var valuejson = JSONObject(valueString)
                                    Log.e("json2$valuejson", "")

                                    // chart_url is read from the top-level response, not from the
                                    // rates entry, so each pass stores the same value; with an
                                    // empty rates object url is never assigned.
                                    url = json.getString("chart_url")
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })

    }

    fun getGaliDesawarData() {
        var retrofit =
            Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()
        var retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.GalidesawarList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val resp: String = response.body()!!.string()
                            val json = JSONObject(resp)
                            if (json.getString("status") == "success") {
                                // In this endpoint data is an array of game objects, unlike the
                                // object returned by checkUserAccount.
                                val mainjsonArray: JSONArray = json.getJSONArray("data")

                                // Clearing first makes a refresh replace the rows instead of
                                // appending duplicates.
                                galidesawarlist.clear()
                                for (j in 0 until mainjsonArray.length()) {
                                    val json = mainjsonArray.getJSONObject(j)

                                    // get throws JSONException when a key is absent, which jumps
                                    // to the catch and skips the adapter swap; a JSON null becomes
                                    // the text "null" through the string template.
                                    galidesawarlist.add(
                                        GalidesawarModel(
                                            "${json.get("gameid")}",
                                            "${json.get("name")}",
                                            "${json.get("name_hindi")}",
                                            "${json.get("open_time")}",
                                            "${json.get("opentime_label")}",
                                            "${json.get("game_status")}",
                                            "${json.get("market_status")}",
                                            "${json.get("open_result_status")}",
                                            "${json.get("result")}"
                                        )
                                    )
                                }

                                // A fresh layout manager and adapter are set on each success,
                                // rather than notifying the existing adapter of changes.
                                galidesawarrv.layoutManager = LinearLayoutManager(this@GaliDesawar)
                                galidesawarAdapter = GalidesawarAdapter(this@GaliDesawar, galidesawarlist)
                                galidesawarrv.adapter = galidesawarAdapter
                                swipeRefresh.isRefreshing=false
                            } else {
                                // A non-success status shows the server's message; if message is
                                // absent, getString throws and the JSONException branch shows
                                // "Fail" instead.
                                Toast.makeText(
                                    this@GaliDesawar,
                                    json.getString("message"),
                                    Toast.LENGTH_SHORT
                                ).show()
                                swipeRefresh.isRefreshing=false
                            }
                        } catch (e: IOException) {
                            Toast.makeText(this@GaliDesawar, "Fail", Toast.LENGTH_SHORT).show()
                            swipeRefresh.isRefreshing=false
                        } catch (e: JSONException) {
                            Toast.makeText(this@GaliDesawar, "Fail", Toast.LENGTH_SHORT).show()
                            swipeRefresh.isRefreshing=false
                        }
                    } else {
                        Toast.makeText(this@GaliDesawar, "Fail", Toast.LENGTH_SHORT).show()
                        swipeRefresh.isRefreshing=false
                    }
                } else {
                    Toast.makeText(this@GaliDesawar, "Fail", Toast.LENGTH_SHORT).show()
                    swipeRefresh.isRefreshing=false
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@GaliDesawar, "Fail", Toast.LENGTH_SHORT).show()
                swipeRefresh.isRefreshing=false
            }
        })
    }


    /**
     * The game id travels through shared preferences, while the name goes as the "Gamename" extra.
     */
    override fun Galidesawardata(itemviewmodel: GalidesawarModel, pos: Int) {
        val intent = Intent(this, GaliDesawarGame::class.java)
        SharedPrefUtils.setGameId(this, itemviewmodel.gameid)
        intent.putExtra("Gamename", itemviewmodel.gamename)
        startActivity(intent)
    }

    /**
     * onStart also runs right after onCreate, so on first launch both requests go out twice; it
     * also refreshes the account check and the list when returning from the game or history
     * screens.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getGaliDesawarData()
    }

}
