/*
 * Lists notices fetched from the server in a RecyclerView and first checks the account, sending
 * demo users to DemoDashboard. Both requests are enqueued back to back from onCreate, so their
 * replies can arrive in either order. Each uses its own Retrofit client against the stored base
 * URL plus "/appapi/api/" and posts the four stored credentials. The notice reply is an object of
 * objects, and each inner object becomes a NoticeModel appended to noticelist, which the adapter
 * shows. Failures of any kind are reported through BaseActivity's red snackbar.
 */
package com.fenvanor.bhm.SideBarActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.SideBarActivity.Adapter.NoticeAdapter
import com.fenvanor.bhm.SideBarActivity.Model.NoticeModel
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

class Notice : BaseActivity() {

    private lateinit var noticerv:RecyclerView
    private lateinit var noticeAdapter: NoticeAdapter
    /**
     * Created in onCreate, then cleared and refilled by getNoticeData; the adapter is built over
     * this same list instance.
     */
    private lateinit var noticelist:ArrayList<NoticeModel>

    private lateinit var backbtn:ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)

        noticerv=findViewById(R.id.noticerv)
        noticelist=ArrayList()

        backbtn=findViewById(R.id.backbtn)
        backbtn.setOnClickListener {
            finish()
        }

        // The demo check runs only here; unlike the profile screen it is not repeated when the
        // user returns to this activity.
        CheckUserAccount()
        getNoticeData()
    }

    /**
     * Same request and parsing as the profile screen's account check, but nothing is displayed.
     * Data key "0" must hold the user object and the "0" entry of data.appsetting must parse,
     * otherwise JSONException shows Catch. When user_demo is the string "1", it opens
     * DemoDashboard and finishes this activity; any other value leaves the activity open.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only status 200 is handled as a reply; other codes show the generic error
                // snackbar.
                if (response.code() == 200) {
                    val result = response.body()
                    if (result != null) {
                        try {

                            var res = result.string()

                            val responseJson = JSONObject(res)

                            if (responseJson.getString("status").equals("success")) {
                                val dataarray = responseJson.get("data").toString()
                                val data = JSONObject(dataarray)
                                val userdata = data.get("0").toString()
                                val jsonuser = JSONObject(userdata)

                                val appsetting = data.get("appsetting").toString()
                                val jsonsetting = JSONObject(appsetting)
                                val appsettingarray = jsonsetting.get("0").toString()
                                val jsonsettingarray = JSONObject(appsettingarray)

                                if (jsonuser.getString("user_demo").equals("1")){
                                    var intent=Intent(this@Notice, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }else{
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

    /**
     * Clears noticelist, then walks every key of the data object in the order org.json's keys()
     * returns them. Each value becomes a NoticeModel built from id, title, content, notice_date
     * and notice_time. For example, data {"a":{...},"b":{...}} yields two models. A status other
     * than "success" shows the not-registered message and leaves the list unchanged.
     */
    fun getNoticeData(){
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.getNotice(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    val result = response.body()
                    if (result != null) {
                        try {

                            var res = result.string()

                            val responseJson = JSONObject(res)

                            if (responseJson.getString("status").equals("success")) {
                                val dataarray = responseJson.get("data").toString()
                                val data = JSONObject(dataarray)

                                val keys = data.keys()
                                // The list is cleared only after the status check and the data
                                // parse succeed, so an error reply keeps the notices already
                                // shown.
                                noticelist.clear()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val userdata = data.get(key).toString()
                                    val jsonuser = JSONObject(userdata)
                                    // The whole notice is logged as the tag, with an empty
                                    // message.
                                    Log.e("json2$jsonuser", "")

                                    // getString throws when any of the five keys is missing. That
                                    // ends the loop, and the notices added before it stay in the
                                    // list.
                                    val id = "" + jsonuser.getString("id")
                                    val title = "" + jsonuser.getString("title")
                                    val content = "" + jsonuser.getString("content")
                                    val date = "" + jsonuser.getString("notice_date")
                                    val time = "" + jsonuser.getString("notice_time")

                                    noticelist.add(NoticeModel(id,title,content,date,time))
                                    // A new adapter and layout manager are attached on every pass,
                                    // so after the loop the view shows the whole list. When data
                                    // has no keys, this path attaches no adapter.
                                    noticeAdapter= NoticeAdapter(noticelist)
                                    noticerv.adapter=noticeAdapter
                                    noticerv.layoutManager=LinearLayoutManager(this@Notice)
                                }
                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }else{
                        showSnackBarRed("Response Body Error")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            // Covers network or conversion failures; noticelist and the RecyclerView are not
            // changed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
}
