/*
 * Drives the sign-in screen: it checks the phone and password fields, then chains three
 * asynchronous Retrofit requests against the base URL kept in SharedPrefUtils. On creation it
 * fetches an app key and keeps it both in a field and in preferences. A login request sends that
 * key with the credentials and saves the returned user id and api key, and only then calls the
 * account check, which reads them back from preferences. The check's reply picks the demo or the
 * main dashboard, and the activity finishes after starting either, while the progress bar is
 * hidden on each failure branch or just before navigating.
 */
package com.fenvanor.bhm.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.fenvanor.bhm.Dashboard.DemoDashboard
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

class LoginActivity : BaseActivity() {

    private lateinit var userephone: EditText
    private lateinit var userpassword: EditText
    private lateinit var btn_login: TextView
    private lateinit var textView_reg: TextView
    private lateinit var textView_forgot: TextView
    private lateinit var loadingView: ProgressBar
    /**
     * Set only by a successful app-key reply; it stays null until that asynchronous call returns,
     * which is why Login falls back to the key saved in preferences.
     */
    private var appkey: String? = null
    private lateinit var phone: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        userephone = findViewById(R.id.userephone)
        userpassword = findViewById(R.id.userpassword)
        btn_login = findViewById(R.id.btn_login)
        textView_reg = findViewById(R.id.textView_reg)
        textView_forgot = findViewById(R.id.textView_forgot)
        loadingView = findViewById(R.id.loadingView)
        phone = findViewById(R.id.phone)
        // The same stored number is shown here and used in the chat link below, so the label and
        // the link always match.
        phone.text = SharedPrefUtils.getWhatsapp(this)
        phone.setOnClickListener {
            // Builds a WhatsApp send link and opens it through an ACTION_VIEW intent, so whatever
            // app handles that URL receives it.
            val uri =
                "http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this)
            val sendIntent = Intent(Intent.ACTION_VIEW)
            sendIntent.data = Uri.parse(uri)
            startActivity(sendIntent)
        }
        // Started before the listeners are set, but it runs asynchronously, so a quick tap on
        // login can send the request before this key arrives.
        getAppKey()

        btn_login.setOnClickListener {
            // The phone field is checked first, so with both fields empty only the phone error
            // shows; emptiness is the only check made on either field.
            if (userephone.text.toString().isEmpty()) {
                userephone.error = "Enter Phone No"
            } else if (userpassword.text.toString().isEmpty()) {
                userpassword.error = "Enter Password"
            } else {
                Login(userephone.text.toString(), userpassword.text.toString())
            }
        }

        textView_reg.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            // finish removes this screen from the back stack, so pressing back from registration
            // does not return here; the forgot-password link below does the same.
            finish()
        }

        textView_forgot.setOnClickListener {
            val intent = Intent(this, Forgot_Password::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Posts mid and an id to get the app key; a 200 reply with status success stores it, and any
     * other status shows the server's message. Every failure only shows a snackbar, and the
     * request is not retried.
     */
    private fun getAppKey() {

        // Each request builds its own Retrofit client from the base URL read at call time, so a
        // changed base URL takes effect on the next call.
        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("id", "YOUR_APP_ID")
        val call: Call<ResponseBody?> = retrofitAPI.getAppKey(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val code = response.code()
                if (code == 200) {
                    val body = response.body()
                    if (body != null) {
                        try {
                            // string() consumes the body, so it can be read only once; a reply
                            // that is not JSON, or that lacks status or appkey, lands in the
                            // JSONException branch.
                            val data = body.string()
                            val jsonObject1 = JSONObject(data)
                            if (jsonObject1.getString("status") == "success") {
                                appkey = jsonObject1.getString("appkey")
                                SharedPrefUtils.setAppKey(this@LoginActivity, jsonObject1.getString("appkey"))
                            } else {
                                val message = jsonObject1.getString("message")
                                showSnackBarRed(message)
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
     * Shows the progress bar and posts the credentials. Every path except success hides it again,
     * while the success path leaves it visible until the account check finishes.
     */
    fun Login(Userphone: String, Password: String) {

        loadingView.visibility = View.VISIBLE
        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        // Prefers the key fetched in this session, else the one saved by an earlier run.
        jsonObject.addProperty("appkey", appkey ?: SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("login", Userphone)
        jsonObject.addProperty("pass", Password)

        val call: Call<ResponseBody?> = retrofitAPI.Login(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val code = response.code()
                if (code == 200) {
                    val body = response.body()
                    if (body != null) {
                        try {
                            val data = body.string()
                            val jsonObject1 = JSONObject(data)

                            if (jsonObject1.getString("status") == "success") {
                                // data is expected to be an object keyed per entry, each value an
                                // object holding id and apikey; it is re-parsed from its string
                                // form.
                                val dataString = jsonObject1.get("data").toString()
                                val data0 = JSONObject(dataString)
                                val keys: Iterator<String> = data0.keys()

                                // Store the credentials of each returned user entry, then verify the account once
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val userString = data0.get(key).toString()
                                    val jsonObject2 = JSONObject(userString)

                                    // Each pass overwrites the same two preferences, so with
                                    // several entries the last one iterated is kept; with none,
                                    // values from an earlier login remain.
                                    SharedPrefUtils.setUserid(
                                        this@LoginActivity, jsonObject2.get("id")
                                            .toString()
                                    )
                                    SharedPrefUtils.setApikey(
                                        this@LoginActivity, jsonObject2.get("apikey")
                                            .toString()
                                    )
                                }
                                // Called after the loop so that the check reads the user id and
                                // api key just saved.
                                CheckUserAccount()

                            } else {
                                val message = jsonObject1.getString("message")
                                showSnackBarRed(message)
                                loadingView.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                            loadingView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.visibility = View.GONE
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                    loadingView.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }

    /**
     * Sends apikey, appkey, mid and userid, all read from preferences, so it depends on Login
     * having written them first.
     */
    fun CheckUserAccount() {

        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()

        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        Log.e("APIKEEYYY", SharedPrefUtils.getMid(this))
        Log.e("APIKEEYYY", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody?> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val code = response.code()
                if (code == 200) {
                    val body = response.body()
                    if (body != null) {
                        try {
                            val data = body.string()
                            val jsonObject1 = JSONObject(data)

                            if (jsonObject1.getString("status") == "success") {

                                val dataString = jsonObject1.get("data").toString()
                                val data0 = JSONObject(dataString)
                                // The user entry sits under key "0" of data, and the settings
                                // under appsetting, also at "0"; if either is missing, a
                                // JSONException is thrown and handled by the catch branch before
                                // any navigation.
                                val userString = data0.get("0").toString()
                                val jsonObject2 = JSONObject(userString)
                                val app = data0.get("appsetting").toString()
                                val jsonsetting = JSONObject(app)
                                val settingString = jsonsetting.get("0").toString()
                                val jsonObject3 = JSONObject(settingString)

                                // Hidden before navigating because finish follows, and this is the
                                // only success path that clears the bar.
                                loadingView.visibility = View.GONE
                                // Only the exact string "1" in user_demo selects the demo
                                // dashboard; any other value, for example "0", goes to the main
                                // one.
                                if (jsonObject2.getString("user_demo") == "1") {
                                    val intent = Intent(this@LoginActivity, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent = Intent(this@LoginActivity, MainDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            } else {
                                // Any non-success status shows this fixed text, unlike Login and
                                // getAppKey, which show the server's message.
                                showSnackBarRed("User not Register")
                                loadingView.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                            loadingView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.visibility = View.GONE
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                    loadingView.visibility = View.GONE
                }
            }

            // Network or conversion failures end here; hiding the bar lets the user try again.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }


}
