/*
 * Registers a new account from a three-field form, then either verifies the server's OTP itself or
 * hands over to an OTP screen. A tap on the register button checks the fields and starts a chain:
 * Register posts the form, and any HTTP status other than 200 passes the same arguments to
 * Register1, then Register2, then Register3, each sending the same body to a different endpoint.
 * When a reply says success with verify_otp "0", VerifyOTP sends the code back, stores the
 * returned user id and API key, and CheckUserAccount reads them to choose a dashboard. Base URL,
 * app key and mid are all read from SharedPrefUtils, so they must be stored before this screen
 * runs.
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
import com.fenvanor.bhm.Utils.SharedPrefUtils.getApikey
import com.fenvanor.bhm.Utils.SharedPrefUtils.getAppKey
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBaseUrl
import com.fenvanor.bhm.Utils.SharedPrefUtils.getMid
import com.fenvanor.bhm.Utils.SharedPrefUtils.getUserid
import com.fenvanor.bhm.Utils.SharedPrefUtils.setApikey
import com.fenvanor.bhm.Utils.SharedPrefUtils.setPhone
import com.fenvanor.bhm.Utils.SharedPrefUtils.setUserid
import com.google.gson.JsonObject

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Screen for the registration form; every network step below builds its own Retrofit client and
 * reports problems through the snackbar helpers inherited from BaseActivity.
 */
class RegisterActivity : BaseActivity() {

    /**
     * All views are lateinit and bound in onCreate, so touching them before setContentView and
     * findViewById have run throws UninitializedPropertyAccessException.
     */
    private lateinit var already_reg: TextView
    private lateinit var username: EditText
    private lateinit var userephone: EditText
    private lateinit var userpassword: EditText
    private lateinit var btn_register: TextView
    private lateinit var loadingView: ProgressBar
    /**
     * Shows the stored WhatsApp contact number, not the user's phone input, which is userephone.
     */
    private lateinit var phone: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        Log.e("APIKEEY", getMid(this))
        already_reg = findViewById(R.id.already_reg)
        username = findViewById(R.id.username)
        userephone = findViewById(R.id.userephone)
        userpassword = findViewById(R.id.userpassword)
        btn_register = findViewById(R.id.btn_register)
        loadingView = findViewById(R.id.loadingView)

        phone = findViewById(R.id.phone)
        // Fills the contact label from preferences once, when the screen is created.
        phone.setText(SharedPrefUtils.getWhatsapp(this))

        phone.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The number is read from preferences again at tap time and appended to the WhatsApp
            // send link, so the link uses the stored value even if the label text differs.
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone="+SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }

        already_reg.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing here keeps this screen off the back stack, so Back from the login screen
            // does not return to registration.
            finish()
        }
        btn_register.setOnClickListener {
            // Fields are checked in order and only the first empty one gets an error, so an empty
            // username hides problems in the other two. The check is on raw length, so a single
            // space has length 1 and passes.
            if (username.text.toString().length == 0){
                username.error = "Enter Username"
            } else if (userephone.text.toString().length == 0){
                userephone.error = "Enter Phone No"
            } else if (userpassword.text.toString().length == 0){
                userpassword.error = "Enter Password"
            } else {
                // Register only enqueues network calls and returns at once, so setPhone stores the
                // typed phone before any reply arrives, whatever the outcome of registration.
                Register(username.text.toString(), userephone.text.toString(), userpassword.text.toString())
                setPhone(this@RegisterActivity,userephone.text.toString())
            }
        }
    }

    /**
     * First step of the registration chain and the only one that shows the spinner; Register1 to
     * Register3 rely on it still being visible when a non-200 reply hands over to them.
     */
    fun Register(Username: String, Phone: String, Password: String) {
        loadingView.visibility = View.VISIBLE
        // Retrofit needs a base URL ending in a slash, which the fixed suffix supplies; the stored
        // base URL is expected to have no trailing slash, or the path gains a double slash.
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username", Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        // The same fixed pin literal is sent on every registration attempt, never a user value.
        jsonObject.addProperty("pin", "0000")
        val call: Call<ResponseBody> = retrofitAPI.Register(jsonObject)
        Log.e("APPDETAILS", getMid(this))
        // On Android, Retrofit delivers these callbacks on the main thread, which is why the
        // spinner and snackbars can be changed directly here.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Only exactly 200 counts as an answer; a 201, 404 or 500 is treated alike and the
                // request moves on to Register1.
                if (response.code() == 200) {

                    if (response.body() != null) {
                        try {
                            // string() reads and closes the body, so it can be consumed only once;
                            // everything after works on the string s.
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            // A missing status key makes getString throw JSONException, which
                            // lands in the catch below rather than the else branch.
                            if (json.getString("status").equals("success")) {
                                // otpsent is turned back into text and parsed again, so it works
                                // whether the server sends it as a nested object or as a JSON
                                // string.
                                val otpstatusobj: String = json.get("otpsent").toString()
                                val otpjson = JSONObject(otpstatusobj)
                                val otpstatus :String
                                if (otpjson.getString("status").equals("success")) {
                                    otpstatus = otpjson.getString("otpcode")
                                    // verify_otp "0" means the app verifies the code it was just
                                    // given; any other value opens OTP_Activity without passing
                                    // the code or phone, though the phone was already stored by
                                    // setPhone.
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otpstatus, Phone)
                                    } else {
                                        val intent = Intent(this@RegisterActivity,OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }

                                    // The spinner is hidden right after VerifyOTP is started, and
                                    // VerifyOTP never shows it again, so no spinner is visible
                                    // during verification.
                                    loadingView.visibility = View.GONE
                                } else {
                                    showSnackBarRed("OTP not sent")
                                    loadingView.visibility = View.GONE
                                }
                            } else {
                                val message = json.getString("message")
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
                    // No snackbar and no spinner change here; the next step takes over with the
                    // same three values.
                    Register1(Username, Phone, Password)
                }
            }

            // A network or conversion failure ends the chain at once; only a non-200 status moves
            // on to the next endpoint.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }

    /**
     * Second step of the chain, reached only on a non-200 reply from Register. It builds the same
     * body and reads the reply the same way, but posts through the Register1 call.
     */
    fun Register1(Username: String, Phone: String, Password: String) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username", Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")
        val call: Call<ResponseBody> = retrofitAPI.Register1(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {

                    if (response.body() != null) {
                        try {
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status").equals("success")) {
                                val otpstatusobj: String = json.get("otpsent").toString()
                                val otpjson = JSONObject(otpstatusobj)
                                val otpstatus :String
                                if (otpjson.getString("status").equals("success")) {
                                    otpstatus = otpjson.getString("otpcode")
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otpstatus, Phone)
                                    } else {
                                        val intent = Intent(this@RegisterActivity,OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    loadingView.visibility = View.GONE
                                } else {
                                    showSnackBarRed("OTP not sent")
                                    loadingView.visibility = View.GONE
                                }
                            } else {
                                val message = json.getString("message")
                                showSnackBarRed(message)
                                loadingView.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch1")
                            loadingView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.visibility = View.GONE
                    }
                } else {
                    // Still non-200, so the third endpoint is tried with the unchanged arguments.
                    Register2(Username, Phone, Password)    //  Continue Method Chain
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }

    /**
     * Third step, same body and reply handling as Register1, posting through the Register2 call.
     */
    fun Register2(Username: String, Phone: String, Password: String) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username", Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")
        val call: Call<ResponseBody> = retrofitAPI.Register2(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {

                    if (response.body() != null) {
                        try {
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status").equals("success")) {
                                val otpstatusobj: String = json.get("otpsent").toString()
                                val otpjson = JSONObject(otpstatusobj)
                                val otpstatus :String
                                if (otpjson.getString("status").equals("success")) {
                                    otpstatus = otpjson.getString("otpcode")
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otpstatus, Phone)
                                    } else {
                                        val intent = Intent(this@RegisterActivity,OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    loadingView.visibility = View.GONE
                                } else {
                                    showSnackBarRed("OTP not sent")
                                    loadingView.visibility = View.GONE
                                }
                            } else {
                                val message = json.getString("message")
                                showSnackBarRed(message)
                                loadingView.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch2")
                            loadingView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.visibility = View.GONE
                    }
                } else {
                    // Hands over to the last step; the spinner is still showing from Register.
                    Register3(Username, Phone, Password)    //  Continue Method Chain
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                loadingView.visibility = View.GONE
            }
        })
    }

    /**
     * Last step of the chain. A non-200 reply here has no further fallback and ends registration
     * with an error.
     */
    fun Register3(Username: String, Phone: String, Password: String) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("username", Username)
        jsonObject.addProperty("pass", Password)
        jsonObject.addProperty("phone", Phone)
        jsonObject.addProperty("pin", "0000")
        val call: Call<ResponseBody> = retrofitAPI.Register3(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {

                    if (response.body() != null) {
                        try {
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status").equals("success")) {
                                val otpstatusobj: String = json.get("otpsent").toString()
                                val otpjson = JSONObject(otpstatusobj)
                                val otpstatus :String
                                if (otpjson.getString("status").equals("success")) {
                                    otpstatus = otpjson.getString("otpcode")
                                    if (json.getString("verify_otp").equals("0")){
                                        VerifyOTP(otpstatus, Phone)
                                    } else {
                                        val intent = Intent(this@RegisterActivity,OTP_Activity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    loadingView.visibility = View.GONE
                                } else {
                                    showSnackBarRed("OTP not sent")
                                    loadingView.visibility = View.GONE
                                }
                            } else {
                                val message = json.getString("message")
                                showSnackBarRed(message)
                                loadingView.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch3")
                            loadingView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        loadingView.visibility = View.GONE
                    }
                } else {
                    // End of the chain: the spinner set visible in Register is finally hidden here
                    // when every endpoint returned a non-200 status.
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
     * Posts the phone and OTP code for confirmation. On success it stores credentials for
     * CheckUserAccount; on every failure it only shows a snackbar and leaves the screen open.
     */
    fun VerifyOTP(otp: String, phone: String) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("phone", phone)
        jsonObject.addProperty("otpcode", otp)
        val call: Call<ResponseBody> = retrofitAPI.VerifyOTP(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status").equals("success")) {
                                showSnackBarGreen("Verify Success")
                                // data is parsed as an object whose keys are not known in advance,
                                // so every key is visited and each value must itself be an object
                                // holding id and apikey.
                                val dataobj: String = json.get("data").toString()
                                val datajson0 = JSONObject(dataobj)
                                val keys = datajson0.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val jsondata = datajson0.get(key).toString()
                                    val datajson = JSONObject(jsondata)
                                    // The id and API key must be stored before CheckUserAccount
                                    // runs, because it reads both back from preferences while
                                    // building its request body.
                                    setUserid(this@RegisterActivity,datajson.get("id").toString())
                                    setApikey(this@RegisterActivity,datajson.get("apikey").toString())

                                    // Runs once per key in data. CheckUserAccount reads
                                    // preferences synchronously before enqueueing, so with two
                                    // keys the first call uses the first pair and the second call
                                    // uses the second pair.
                                    CheckUserAccount()
                                }

                            } else {
                                val message = json.getString("message")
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
     * Loads the account stored by VerifyOTP and opens the matching dashboard. All four request
     * values come from preferences, so an empty user id or API key is sent as stored.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this@RegisterActivity))
        jsonObject.addProperty("appkey", getAppKey(this@RegisterActivity))
        jsonObject.addProperty("mid", getMid(this@RegisterActivity))
        jsonObject.addProperty("userid", getUserid(this@RegisterActivity))
        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Errors here only show a snackbar, so the user stays on the registration screen
                // with the credentials already saved.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status").equals("success")) {
                                val jsondata: String = json.get("data").toString()
                                val jsondataobj = JSONObject(jsondata)
                                // The user record sits under the key "0" of data; a reply without
                                // it throws JSONException and shows "Catch" without navigating.
                                val jsonuser: String = jsondataobj.get("0").toString()
                                val jsonuserobj = JSONObject(jsonuser)

                                // appsetting and its "0" entry are parsed before the dashboard
                                // choice, so a reply missing either one also throws and stops
                                // navigation, even though nothing here reads their fields.
                                val jsonappsetting: String = jsondataobj.get("appsetting").toString()
                                val jsonappsettingobj = JSONObject(jsonappsetting)
                                val jsonsetting: String = jsonappsettingobj.get("0").toString()
                                val jsonsettingobj = JSONObject(jsonsetting)

                                // Only the exact string "1" for user_demo opens DemoDashboard;
                                // "0", any other value or a number serialised differently opens
                                // MainDashboard. A missing user_demo key throws into the catch.
                                if (jsonuserobj.getString("user_demo").equals("1")){
                                    val intent = Intent(this@RegisterActivity, DemoDashboard::class.java)
                                    startActivity(intent)
                                    // Finishing removes the registration screen so Back from a
                                    // dashboard does not return to the form.
                                    finish()
                                } else {
                                    val intent = Intent(this@RegisterActivity, MainDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            } else {
                                val message = json.getString("message")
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
     * Default Back handling runs first and finish is called after it, so pressing Back always
     * closes this screen, even while registration requests are still pending.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
