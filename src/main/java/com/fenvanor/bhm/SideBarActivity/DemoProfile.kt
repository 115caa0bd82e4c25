/*
 * Shows a demo user's profile form, fills it from the server and lets the user send back a changed
 * name and email. Each of the three requests builds its own Retrofit client on the base URL stored
 * in SharedPrefUtils, sends the same four stored credential values as a JSON body, and parses the
 * raw ResponseBody with org.json inside an enqueued callback. onCreate binds the views and loads
 * the profile. onStart checks the account each time the screen starts, and a user whose record is
 * no longer marked as demo is moved to MainDashboard while this screen closes. Most failure stages
 * end in a red snackbar with a fixed text.
 */
package com.fenvanor.bhm.SideBarActivity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenvanor.bhm.Dashboard.MainDashboard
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

class DemoProfile : BaseActivity() {
    private lateinit var submit :TextView
    private lateinit var name: EditText
    private lateinit var email: EditText
    /**
     * Filled from the profile's mobile value; submitting does not read it.
     */
    private lateinit var number: EditText
    private lateinit var backbtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_profile)

        name = findViewById(R.id.name)
        email = findViewById(R.id.email)
        number = findViewById(R.id.number)
        submit = findViewById(R.id.submit)
        backbtn = findViewById(R.id.backbtn)

        backbtn.setOnClickListener {
            finish()
        }

        // Email is checked before name, and an update is sent only when both are non-empty.
        submit.setOnClickListener {
            if (email.text.toString().isEmpty()) {
                showSnackBarRed("Enter email Id")
            } else if (name.text.toString().isEmpty()) {
                showSnackBarRed("Enter mobile number")
            } else {
                UpdateProfile(name.text.toString(), email.text.toString())

            }
        }
        // The load runs once per creation, while the account check in onStart runs on every start,
        // so both requests can be in flight together and either response may arrive first.
        getProfile()
    }
    /**
     * Loads the stored user's profile and copies username, email and mobile into the form.
     * Retrofit on Android delivers these callbacks on the main thread, so the views can be set
     * directly in onResponse.
     */
    fun getProfile() {
        // Retrofit's builder rejects a base URL that does not end in a slash; the appended path
        // supplies that slash.
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject().apply {
            addProperty("apikey", SharedPrefUtils.getApikey(this@DemoProfile))
            addProperty("appkey", SharedPrefUtils.getAppKey(this@DemoProfile))
            addProperty("mid", SharedPrefUtils.getMid(this@DemoProfile))
            addProperty("userid", SharedPrefUtils.getUserid(this@DemoProfile))
        }

        val call = retrofitAPI.profileGetList(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only an exact 200 counts as success, so any other status, including other 2xx
                // codes, shows the generic error snackbar.
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            // string() reads and consumes the body, so it can be called only once.
                            // Malformed JSON or a missing status, data or field key throws
                            // JSONException, which is caught below.
                            val jsonresponse = responseBody.string()
                            val jsonObject1 = JSONObject(jsonresponse)
                            if (jsonObject1.getString("status") == "success") {
                                val mainjsonArray = jsonObject1.getJSONArray("data")
                                // Each entry overwrites the same three fields, so the last one
                                // wins: with two users in data, the form shows the second. An
                                // empty array leaves the fields unchanged.
                                for (j in 0 until mainjsonArray.length()) {
                                    val jsonobject = mainjsonArray.getJSONObject(j)
                                    name.setText(jsonobject.getString("username"))
                                    email.setText(jsonobject.getString("email"))
                                    number.setText(jsonobject.getString("mobile"))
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }




    /**
     * Sends the edited username and email together with the stored credentials. The server's
     * message is shown green when status is success and red otherwise; a response without a
     * message key falls to the catch snackbar instead.
     */
    fun UpdateProfile(username: String, email: String){
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject().apply {
            addProperty("apikey", SharedPrefUtils.getApikey(this@DemoProfile))
            addProperty("appkey", SharedPrefUtils.getAppKey(this@DemoProfile))
            addProperty("mid", SharedPrefUtils.getMid(this@DemoProfile))
            addProperty("userid", SharedPrefUtils.getUserid(this@DemoProfile))
            addProperty("username", username)
            addProperty("email",email)
        }

        val call = retrofitAPI.updateProfile(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val jsonresponse = responseBody.string()
                            val jsonObject1 = JSONObject(jsonresponse)
                            if (jsonObject1.getString("status") == "success") {
                                val getmessage = jsonObject1.getString("message")
                                showSnackBarGreen(getmessage)
                            } else {
                                val getmessage = jsonObject1.getString("message")
                                showSnackBarRed(getmessage)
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


    /**
     * Asks the server for the account record and leaves this screen when its demo flag is off.
     */
    fun CheckUserAccount(){
        val retrofit = Retrofit.Builder()
            .baseUrl("${SharedPrefUtils.getBaseUrl(this)}/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()


        val apiService = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject().apply {
            addProperty("apikey", SharedPrefUtils.getApikey(this@DemoProfile))
            addProperty("appkey", SharedPrefUtils.getAppKey(this@DemoProfile))
            addProperty("mid", SharedPrefUtils.getMid(this@DemoProfile))
            addProperty("userid", SharedPrefUtils.getUserid(this@DemoProfile))
        }
        val call: Call<ResponseBody?> = apiService.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val jsonresponse = responseBody.string()
                            val jsonObject1 = JSONObject(jsonresponse)
                            if (jsonObject1.getString("status") == "success") {
                                // Each level is turned back into text and reparsed. The expected
                                // shape is data as an object with a "0" entry for the user and an
                                // "appsetting" entry that itself holds "0", as in
                                // {"data":{"0":{"user_demo":"0"},"appsetting":{"0":{}}}}. If any
                                // of these keys is missing, a JSONException is thrown, even though
                                // only the user entry decides the outcome.
                                val jsondata = jsonObject1.get("data").toString()
                                val jsonObject2 = JSONObject(jsondata)
                                val jsonobj = jsonObject2.get("0").toString()
                                val jsonObject3 = JSONObject(jsonobj)
                                val jsonsetting = jsonObject2.get("appsetting").toString()
                                val jsonObject4 = JSONObject(jsonsetting)
                                val jsonappsetting = jsonObject4.get("0").toString()
                                val jsonObject5 = JSONObject(jsonappsetting)

                                // Users that are no longer demo accounts go to the main dashboard
                                if (jsonObject3.getString("user_demo") == "0") {
                                    // getString coerces non-string values, so both "0" and a
                                    // numeric 0 match the check above and lead here.
                                    val i = Intent(this@DemoProfile, MainDashboard::class.java)
                                    startActivity(i)
                                    // Finishing keeps this screen out of the back stack, so
                                    // pressing back on the dashboard does not return to it.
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Checking on every start means an account that was upgraded while the app was in the
        // background is redirected the next time the screen is shown.
        CheckUserAccount()
    }
}
