/*
 * Shows the list of starline games fetched from the server and links to the game, bid history, win
 * history, chart and demo screens. Three Retrofit calls send the same request body of apikey,
 * appkey, mid and userid, read from SharedPrefUtils. getStarlineData fills starlinelist and
 * rebuilds the adapter, CheckUserAccount may replace this screen with DemoDashboard, and GetURL
 * sets url for the chart button. The calls run asynchronously and their order of completion is not
 * fixed, so the chart click checks whether url has been set. Row taps come back through the
 * senddata callback into Starlinedata.
 */
package com.fenvanor.bhm.Starline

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
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Starline.Adapter.StarlineAdapter
import com.fenvanor.bhm.Starline.Model.StarlineModel
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Utils.WebViewActivity
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Implements StarlineAdapter.senddata so the adapter can report a tapped row back to this
 * activity.
 */
class Starline : BaseActivity(),StarlineAdapter.senddata {
    private lateinit var starlinerv: RecyclerView
    /**
     * Backing list handed to each new StarlineAdapter; it is cleared and refilled on every
     * successful list response.
     */
    private lateinit var starlinelist:ArrayList<StarlineModel>
    private lateinit var starlineAdapter: StarlineAdapter
    private lateinit var backbtn:ImageView
    private lateinit var swipeRefresh:SwipeRefreshLayout
    private lateinit var bidhistory:TextView
    private lateinit var winhistory:TextView
    private lateinit var chartimg:ImageView
    /**
     * Chart address, left uninitialized until GetURL gets a success response whose rates object
     * has at least one key.
     */
    private lateinit var url:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline)
        starlinelist=ArrayList()
        starlinerv=findViewById(R.id.starlinerv)
        backbtn=findViewById(R.id.backbtn)
        swipeRefresh=findViewById(R.id.swipeRefresh)
        bidhistory=findViewById(R.id.bidhistory)
        winhistory=findViewById(R.id.winhistory)
        chartimg=findViewById(R.id.gamechart)

        // onStart runs right after onCreate and calls CheckUserAccount and getStarlineData again,
        // so on first display those two requests are each sent twice; GetURL is sent only from
        // here.
        getStarlineData()
        CheckUserAccount()
        GetURL()
        // Pull-to-refresh reloads only the list; every outcome path of getStarlineData clears the
        // spinner.
        swipeRefresh.setOnRefreshListener { getStarlineData() }
        winhistory.setOnClickListener {
            var intent = Intent(this,StarlineWinHistory::class.java)
            startActivity(intent)
        }
        bidhistory.setOnClickListener {
            var intent = Intent(this,StarlineBidHistory::class.java)
            startActivity(intent)
        }
        chartimg.setOnClickListener {
            // Returning early avoids reading the lateinit url before GetURL sets it, which would
            // throw UninitializedPropertyAccessException; until then a tap does nothing.
            if (!::url.isInitialized) return@setOnClickListener
            var intent = Intent(this,WebViewActivity::class.java)
            intent.putExtra("chart_url",url)
            startActivity(intent)

        }
        backbtn.setOnClickListener {
            finish()
        }
    }
    /**
     * Asks the server about the current user and, when the account is flagged as demo, replaces
     * this screen with DemoDashboard; every error case only shows a red snackbar.
     */
    fun CheckUserAccount() {
        // Retrofit needs the base URL to end with a slash, hence the trailing slash on the
        // appended path; a new client is built on each call.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+ "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)


        // Retrofit on Android delivers these callbacks on the main thread, so starting activities
        // and showing snackbars here is allowed.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if(response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val responseBody = response.body()!!.string()

                            val mainjsonobject = JSONObject(responseBody)

                            if(mainjsonobject.getString("status").equals("success"))
                            {
                                // Expected shape: data holds an object whose key "0" is the user
                                // record and whose key "appsetting" holds another object keyed
                                // "0"; a missing key or a non-object value throws JSONException,
                                // which is caught below.
                                val datajsonObj = mainjsonobject.get("data").toString()
                                val mainobject = JSONObject(datajsonObj)

                                val datajsonObj2 = mainobject.get("0").toString()
                                val jsonobject=JSONObject(datajsonObj2)

                                val appsetting=mainobject.get("appsetting").toString()
                                val jsonsetting=JSONObject(appsetting)
                                val setting=jsonsetting.get("0").toString()
                                val jsonsetting2=JSONObject(setting)
                                // Only the text "1" marks a demo account; finish() removes this
                                // screen so that Back does not return to it.
                                if(jsonobject.getString("user_demo").equals("1")){
                                    val intent=Intent(this@Starline,DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                            else
                            {
                                showSnackBarRed("User not Register")
                            }
                        }catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }
                    else
                        showSnackBarRed("Response Body Error")
                }
                else
                    showSnackBarRed("Response 200 Error")

            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
    /**
     * Fetches starline details and keeps only chart_url from them, in url; the rates entries are
     * parsed and logged but not stored.
     */
    fun GetURL() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+ "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.getStarlineDetail(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if(response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val responseBody = response.body()!!.string()

                            val mainjsonobject = JSONObject(responseBody)

                            if(mainjsonobject.getString("status").equals("success"))
                            {
                                val datajsonObj = mainjsonobject.get("rates").toString()
                                val mainobject = JSONObject(datajsonObj)
                                // chart_url is read inside this loop, so an empty rates object
                                // leaves url unset and the chart button inert; with several keys,
                                // url is reassigned the same top-level value each time.
                                val keys = mainobject.keys()
                                while (keys.hasNext()){
                                    val key = keys.next()
                                    val datajsonObj2 = mainobject.get(key).toString()
                                    // Each rate value must itself be a JSON object; otherwise
                                    // JSONException ends the loop, skipping the url assignment for
                                    // any remaining keys.
                                    val jsonobject=JSONObject(datajsonObj2)
                                    Log.e("json2"+jsonobject,"")
                                    url=mainjsonobject.getString("chart_url")
                                }

                            }
                            else
                            {
                                showSnackBarRed("User not Register")
                            }
                        }catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }
                    else
                        showSnackBarRed("Response Body Error")
                }
                else
                    showSnackBarRed("Response 200 Error")

            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
    /**
     * Loads the game list, replaces the contents of starlinelist and installs a fresh adapter over
     * it; every outcome ends with isRefreshing set to false so the pull-to-refresh spinner stops.
     */
    fun getStarlineData()
    {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+ "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))


        val call: Call<ResponseBody> = retrofitAPI.StarlineList(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if(response.code()==200) {
                    if(response.body()!=null) {
                        try {
                            val responseBody = response.body()!!.string()

                            val mainjsonobject = JSONObject(responseBody)

                            if(mainjsonobject.getString("status").equals("success"))
                            {
                                val mainjsonArray = mainjsonobject.getJSONArray("data")
                                // Clearing before the loop keeps a refresh from appending
                                // duplicates of rows already shown.
                                starlinelist.clear()
                                for(i in 0 until mainjsonArray.length()){
                                    val jsonobject=mainjsonArray.getJSONObject(i)
                                    // Prefixing with "" turns each value into text, so a number 5
                                    // under gameid becomes "5" and a JSON null becomes the text
                                    // "null"; a missing key throws JSONException, which is caught
                                    // below and shown as a Fail toast.
                                    starlinelist.add(StarlineModel(""+jsonobject.get("gameid"),""+jsonobject.get("name"),""+jsonobject.get("open_time"),""+jsonobject.get("game_status"),""+jsonobject.get("market_status"),""+jsonobject.get("result"),""+jsonobject.get("open_result_status")))
                                    }
                                    // A new layout manager and adapter are attached on each
                                    // success, so the RecyclerView redraws from the refilled list
                                    // without a notify call.
                                    starlinerv.layoutManager=LinearLayoutManager(this@Starline)
                                    starlineAdapter=StarlineAdapter(this@Starline,starlinelist)
                                    starlinerv.adapter=starlineAdapter
                                    swipeRefresh.isRefreshing = false
                            }
                            else
                            {
                                // On a non-success status the server's own message is shown; if
                                // the message key is missing, JSONException is thrown and the
                                // catch below stops the spinner instead.
                                Toast.makeText(this@Starline,mainjsonobject.getString("message"),Toast.LENGTH_SHORT).show()
                                swipeRefresh.isRefreshing = false
                            }
                        }catch (e: IOException) {
                            Toast.makeText(this@Starline,"Fail", Toast.LENGTH_SHORT).show()
                            swipeRefresh.isRefreshing = false
                        } catch (e: JSONException) {
                            Toast.makeText(this@Starline,"Fail", Toast.LENGTH_SHORT).show()
                            swipeRefresh.isRefreshing = false
                        }
                    }
                    else{
                        Toast.makeText(this@Starline,"Fail", Toast.LENGTH_SHORT).show()
                        swipeRefresh.isRefreshing = false
                    }
                }
                else{
                    Toast.makeText(this@Starline,"Fail", Toast.LENGTH_SHORT).show()
                    swipeRefresh.isRefreshing = false
                }

            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(this@Starline,"Fail", Toast.LENGTH_SHORT).show()
                swipeRefresh.isRefreshing = false
            }
        })
    }


    /**
     * Called by the adapter on a row tap; the game id is passed on through SharedPrefUtils, while
     * only the name travels in the intent as "Gamename".
     */
    override fun Starlinedata(itemviewmodel: StarlineModel, pos: Int) {
        val intent= Intent(this,StarlineGame::class.java)
        SharedPrefUtils.setGameId(this, itemviewmodel.gameid)
       intent.putExtra("Gamename",itemviewmodel.gamename)
        startActivity(intent)
    }
    /**
     * Runs on every return to this screen, rechecking demo status and reloading the list; GetURL
     * is not repeated, so url keeps the value from the first load.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getStarlineData()
    }
}
