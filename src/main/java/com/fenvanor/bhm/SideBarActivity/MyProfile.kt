/*
 * Shows and edits the signed-in user's profile. On create it wires the views and requests the
 * stored profile. On every start it re-checks the account, which fills the wallet balance and can
 * redirect a demo user to DemoDashboard. Each request builds its own Retrofit client from the base
 * URL in SharedPrefUtils plus "/appapi/api/" and posts a Gson JsonObject holding the stored
 * apikey, appkey, mid and userid. Replies come back through enqueue callbacks, which Retrofit runs
 * on the Android main thread by default, so they can write to views directly. Each reply is read
 * as raw text, parsed with org.json, and ends in a red or green snackbar from BaseActivity.
 */
package com.fenvanor.bhm.SideBarActivity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.fenvanor.bhm.Dashboard.DemoDashboard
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

class MyProfile : BaseActivity() {

    /**
     * Written only by CheckUserAccount, from the user record's walletbalance field.
     */
    private lateinit var wallet_amount:TextView
    private lateinit var name:EditText
    private lateinit var email:EditText
    /**
     * Filled from the profile's mobile field, but UpdateProfile does not send it.
     */
    private lateinit var number:EditText

    /**
     * A TextView that acts as the save button.
     */
    private lateinit var submit:TextView

    private lateinit var backbtn:ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        wallet_amount=findViewById(R.id.wallet_amount)
        name=findViewById(R.id.name)
        email=findViewById(R.id.email)
        number=findViewById(R.id.number)
        submit=findViewById(R.id.submit)

        backbtn=findViewById(R.id.backbtn)
        backbtn.setOnClickListener {
            finish()
        }

        // Email is checked before name, so when both are empty only the email message shows. Only
        // a zero-length field is rejected, so whitespace counts as input, and the number field is
        // not checked.
        submit.setOnClickListener {
            if (email.text.toString().length==0){
                showSnackBarRed("Enter email Id")
            }
            else if(name.text.toString().length==0){
                showSnackBarRed("Enter mobile number")
            }
            else{
                // Only the two typed values are passed; UpdateProfile adds the stored credentials
                // itself.
                UpdateProfile(name.text.toString(),email.text.toString())
            }
        }

        // Enqueued after the listeners are set, so anything the user types before the reply
        // arrives is overwritten by the server values.
        getProfile()
    }

    /**
     * Fetches the profile and copies username, email and mobile into the three fields. The data
     * array is walked in order, so if it holds several entries the last one's values stay. An
     * empty array leaves the fields unchanged. A missing key or a non-JSON body is caught as
     * JSONException and shows the "Catch" snackbar.
     */
    fun getProfile(){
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

        val call: Call<ResponseBody> = retrofitAPI.profileGetList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only status 200 counts; any other code, including other 2xx codes, shows the
                // generic error snackbar.
                if (response.code() == 200) {
                    val result = response.body()
                    if (result != null) {
                        try {

                            // string() reads the whole body and consumes it, so the body is read
                            // once here and only the resulting text is parsed.
                            var res = result.string()

                            val responseJson = JSONObject(res)

                            // The comparison is exact, so "Success" or any other value takes the
                            // not-registered branch; getString throws if the status key is absent.
                            if (responseJson.getString("status").equals("success")) {
                                val mainjsonArray = responseJson.getJSONArray("data")
                                for (i in 0 until mainjsonArray.length()) {
                                    val json3= mainjsonArray.getJSONObject(i)

                                    name.setText(json3.getString("username"))
                                    email.setText(json3.getString("email"))
                                    number.setText(json3.getString("mobile"))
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

            // Reached for network or conversion failures; error status codes still arrive in
            // onResponse.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Posts the credentials plus the given username and email, then shows the server's message:
     * green when status is "success" and red otherwise. The message key is read in both branches,
     * so a reply without it shows the Catch snackbar. The fields are not reloaded afterwards, so
     * they keep what the user typed.
     */
    fun UpdateProfile(username: String, email :String){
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
        jsonObject.addProperty("username", username)
        jsonObject.addProperty("email", email)

        val call: Call<ResponseBody> = retrofitAPI.updateProfile(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    val result = response.body()
                    if (result != null) {
                        try {

                            var res = result.string()

                            val responseJson = JSONObject(res)

                            if (responseJson.getString("status").equals("success")) {
                                var successtxt = responseJson.getString("message")
                                showSnackBarGreen(successtxt)
                            } else {
                                var successtxt = responseJson.getString("message")
                                showSnackBarRed(successtxt)
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }
                    else{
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
     * Expects data to be an object whose key "0" holds the user record and whose "appsetting"
     * object also has a key "0". If either is missing or is not an object, JSONException shows the
     * Catch snackbar. Each value is turned back into text with toString and reparsed so that it
     * can be read as a JSONObject.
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

                                // Set before the demo check, so the balance is written even when
                                // the screen is about to close.
                                wallet_amount.text = jsonuser.getString("walletbalance")

                                // Only the exact string "1" redirects; finish() removes this
                                // screen, so Back from DemoDashboard does not return here.
                                if (jsonuser.getString("user_demo").equals("1")){
                                    var intent=Intent(this@MyProfile,DemoDashboard::class.java)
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
     * onStart runs on the first show and on every return to this screen, so the wallet and demo
     * check refresh each time, unlike the profile fetch in onCreate.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
