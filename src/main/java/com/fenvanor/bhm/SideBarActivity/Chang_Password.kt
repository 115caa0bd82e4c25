/*
 * Screen where a signed-in user changes their password. The submit handler checks the fields, then
 * ChangePassword posts the stored session values with the old and new password through Retrofit.
 * On a "success" status it shows a popup whose button opens LoginActivity and closes this screen.
 * Every onStart also runs CheckUserAccount, which posts the same stored values and switches to
 * DemoDashboard when the returned user has user_demo "1". Both requests read the base URL and keys
 * from SharedPrefUtils and report results through the BaseActivity snackbars.
 */
package com.fenvanor.bhm.SideBarActivity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.Login.LoginActivity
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

class Chang_Password : BaseActivity() {

    private lateinit var oldpass: EditText
    private lateinit var newpass: EditText
    private lateinit var confpass: EditText
    private lateinit var submit: TextView
    private lateinit var backbtn:ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chang_password)

        oldpass=findViewById(R.id.oldpass)
        newpass=findViewById(R.id.newpass)
        confpass=findViewById(R.id.confpass)
        submit=findViewById(R.id.submit)
        backbtn=findViewById(R.id.backbtn)

        backbtn.setOnClickListener {
            finish()
        }
        // The checks run in order, and only the first empty field gets an error. For example, old
        // "a", new "b" and confirm "" marks only confpass and sends nothing. The new/confirm
        // comparison runs only once all three fields are filled.
        submit.setOnClickListener {
            if (oldpass.text.toString().isEmpty()){
                oldpass.error="Enter old password"
            }else if (newpass.text.toString().isEmpty()){
                newpass.error="Enter new password"
            }else if(confpass.text.toString().isEmpty()){
                confpass.error="Enter confirm password"
            }else{
                if (newpass.text.toString()!=confpass.text.toString()){
                    showSnackBarRed("Password does not match")
                }else{
                    // Confirm text is passed, which at this point equals the new password text.
                    ChangePassword(confpass.text.toString())
                }
            }
        }
    }

    /**
     * A fresh Retrofit client is built on each call. Its base URL is the stored base plus
     * "/appapi/api/", so it ends in the "/" that Retrofit requires.
     */
    fun ChangePassword(pass:String) {
        // API Initialized
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this@Chang_Password) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)

        // Request body
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this@Chang_Password))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this@Chang_Password))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this@Chang_Password))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this@Chang_Password))
        // The old password is read from the field when the request is built, not passed in as an
        // argument.
        jsonObject.addProperty("oldpass",oldpass.text.toString())
        jsonObject.addProperty("pass",pass)
        val call = retrofitAPI.changePassword(jsonObject)

        // The request runs asynchronously, and Retrofit delivers these callbacks on the Android
        // main thread, so the snackbars and dialog can touch views directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>,
            ) {
                // Only an exact 200 counts as success. Any other code, including other 2xx codes,
                // shows the generic error snackbar.
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (response.body() != null) {

                        try {
                            // Create JSON Object
                            val res = responseBody!!.string()
                            val obj = JSONObject(res)
                            // getString throws JSONException if "status" or "message" is missing.
                            // That lands in the catch and shows "Catch" instead of the server
                            // text.
                            if (obj.getString("status").equals("success")) {
                                showSnackBarGreen(obj.getString("message"))
                                // The popup is what sends the user back to login, so the screen
                                // stays open until its button is pressed.
                                showChangePassPopup()
                            } else {
                                showSnackBarRed(obj.getString("message"))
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
     * Posts the stored apikey, appkey, mid and userid to check the current account. Its only
     * navigation is the switch to the demo dashboard.
     */
    fun CheckUserAccount() {
        // API Initialized
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)

        // Request body
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
        val call = retrofitAPI.checkUserAccount(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>,
            ) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (response.body() != null) {
                        try {
                            // Create JSON Object
                            val res = responseBody!!.string()
                            val obj = JSONObject(res)
                            if (obj.getString("status").equals("success")) {

                                // The expected reply is data → {"0": user object, "appsetting":
                                // {"0": settings object}}. Each level is re-parsed from its string
                                // form. A missing key at any level throws JSONException and shows
                                // "Catch".
                                var data = obj.get("data").toString()
                                var MainObject = JSONObject(data)
                                var User = MainObject.get("0").toString()
                                var UserObject = JSONObject(User)

                                var appsetting = MainObject.get("appsetting").toString()
                                var SettingObject = JSONObject(appsetting)
                                var setting = SettingObject.get("0").toString()
                                var settingObject = JSONObject(setting)

                                // Only the exact string "1" redirects. Any other value leaves the
                                // user on this screen with no message.
                                if (UserObject.getString("user_demo").equals("1")){
                                    // finish() removes this screen, so back navigation from
                                    // DemoDashboard does not return here.
                                    startActivity(Intent(this@Chang_Password,DemoDashboard::class.java))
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

    /**
     * onStart runs each time the activity becomes visible, so the account check repeats when
     * returning from another screen or the background.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

    /**
     * Inflates change_pass_popup with a null parent because AlertDialog supplies the container.
     * The layout must contain a yesButton TextView.
     */
    private fun showChangePassPopup() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.change_pass_popup, null)
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)

        val alertDialog = dialogBuilder.create()


        // Dismissing before finish() keeps the dialog from outliving the activity that owns it.
        yesButton.setOnClickListener {
            alertDialog.dismiss()
            startActivity(Intent(this,LoginActivity::class.java))
            finish()
        }
        alertDialog.show()
    }
}
