/*
 * Drives the OTP verification screen. It shows the stored WhatsApp number, runs a 60-second
 * countdown, and posts the entered code along with the stored phone number to the server. When
 * verification succeeds, the returned user id and api key are saved to shared preferences.
 * CheckUserAccount then reads them back to fetch the account and opens either the demo or the main
 * dashboard. ResendOTP asks for a new code and restarts the countdown. Each request builds its own
 * Retrofit client from the stored base URL and reports errors as toasts or red snackbars.
 */
package com.fenvanor.bhm.Login

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.Dashboard.MainDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils.getApikey
import com.fenvanor.bhm.Utils.SharedPrefUtils.getAppKey
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBaseUrl
import com.fenvanor.bhm.Utils.SharedPrefUtils.getMid
import com.fenvanor.bhm.Utils.SharedPrefUtils.getPhone
import com.fenvanor.bhm.Utils.SharedPrefUtils.getUserid
import com.fenvanor.bhm.Utils.SharedPrefUtils.getWhatsapp
import com.fenvanor.bhm.Utils.SharedPrefUtils.setApikey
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

class OTP_Activity : BaseActivity() {

    private lateinit var otp: EditText
    private lateinit var verify_otp: TextView
    private lateinit var resend_otp: TextView
    private lateinit var timer: TextView
    private lateinit var phone: TextView
    /**
     * Null until countDownFun first runs. Keeping the reference lets a restart or onDestroy cancel
     * the timer that is running.
     */
    private var countDown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        otp = findViewById(R.id.otp)
        verify_otp = findViewById(R.id.verify_otp)
        resend_otp = findViewById(R.id.resend_otp)
        timer = findViewById(R.id.timer)
        phone = findViewById(R.id.phone)

        phone.text = getWhatsapp(this)

        // Tapping the number opens a WhatsApp send link for that same stored number, through
        // whichever app handles the VIEW intent.
        phone.setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_VIEW)
            sendIntent.data = Uri.parse("http://api.whatsapp.com/send?phone="+ getWhatsapp(this))
            startActivity(sendIntent)
        }

        // Starts the countdown as soon as the screen opens. The resend option only becomes visible
        // when the countdown finishes.
        countDownFun()

        verify_otp.setOnClickListener {
            if (otp.text.toString().isEmpty()) {
                otp.error = "Enter OTP"
            } else {
                // The phone sent is the one stored in shared preferences, not the WhatsApp number
                // shown on screen.
                VerifyOTP(otp.text.toString(), getPhone(this))
            }
        }

        resend_otp.setOnClickListener {
            // Restarts the countdown before the request goes out, so the timer runs again even if
            // the resend fails.
            countDownFun()
            ResendOTP()
        }
    }



    private fun countDownFun() {
        // Cancelling first keeps two timers from writing to the same TextView after a resend.
        countDown?.cancel()
        countDown = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59500 ms left shows as 59 s.
                timer.text = "${millisUntilFinished / 1000} s"
            }

            // Runs once the full 60 seconds have elapsed.
            override fun onFinish() {
                timer.setTextColor(Color.RED)
                resend_otp.visibility = View.VISIBLE
            }
        }.start()
    }



    /**
     * Posts appkey, mid, phone and otpcode as a JSON body. Only an HTTP 200 with a non-null body
     * whose status is "success" leads on to CheckUserAccount; every other outcome ends in a toast.
     */
    fun VerifyOTP(otp:String,phone:String) {
        // Built on each call. The base URL ends in a slash, which Retrofit requires of a base URL.
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid",getMid(this))
        jsonObject.addProperty("phone",phone)
        jsonObject.addProperty("otpcode",otp)

        val call: Call<ResponseBody> = retrofitAPI.VerifyOTP(jsonObject)
        // Retrofit on Android delivers these callbacks on the main thread, so views and toasts can
        // be touched directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the body, so it is read once and then parsed from
                            // this local object.
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                // Each entry under "data" holds a user's id and api key
                                val keysIterator = JSONObject(jsonObject.get("data").toString()).keys()
                                // When data holds several entries, each pass overwrites the saved
                                // id and api key, so the last key iterated is the one kept.
                                while (keysIterator.hasNext()) {
                                    val keyStr = keysIterator.next()
                                    val json1 = JSONObject(JSONObject(jsonObject.get("data").toString()).get(keyStr).toString())
                                    setUserid(this@OTP_Activity,json1["id"].toString())
                                    setApikey(this@OTP_Activity,json1["apikey"].toString())
                                }
                                // Runs only after the loop has stored the id and api key, since
                                // CheckUserAccount reads both back from preferences.
                                CheckUserAccount()
                            } else {
                                Toast.makeText(this@OTP_Activity,"User not Register", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            // Reached when the status or data field is missing, or when the body
                            // is not valid JSON.
                            Toast.makeText(this@OTP_Activity,"Catch", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@OTP_Activity,"Response Body Error", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@OTP_Activity,"Response 200 Error", Toast.LENGTH_SHORT).show()
                }
            }

            // Called for network or conversion failures, where no usable HTTP response arrived.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(this@OTP_Activity,"FailVerify", Toast.LENGTH_SHORT).show()
            }
        })
    }



    /**
     * Sends appkey, mid and phone with no code. The screen changes only when both the outer status
     * and the nested otpsent status are "success".
     */
    fun ResendOTP() {
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid",getMid(this))
        jsonObject.addProperty("phone",getPhone(this))

        val call: Call<ResponseBody> = retrofitAPI.ResendOTP(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                val json = JSONObject(jsonObject.get("otpsent").toString())
                                if (json.getString("status") == "success") {
                                    // Swaps the buttons so the user can enter the new code. If the
                                    // nested status is anything else, nothing on screen changes.
                                    resend_otp.visibility = View.GONE
                                    verify_otp.visibility = View.VISIBLE
                                }
                            } else {
                                Toast.makeText(this@OTP_Activity,"User not Register", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            Toast.makeText(this@OTP_Activity,"Catch", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@OTP_Activity,"Response Body Error", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@OTP_Activity,"Response 200 Error", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(this@OTP_Activity,"FailVerify", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Depends on the user id and api key saved by VerifyOTP. Errors here appear as red snackbars
     * from BaseActivity rather than toasts.
     */
    fun CheckUserAccount(){
        val retrofit = Retrofit
            .Builder()
            .baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey",getApikey(this))
        jsonObject.addProperty("appkey",getAppKey(this))
        jsonObject.addProperty("mid",getMid(this))
        jsonObject.addProperty("userid",getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                val json1 = JSONObject(jsonObject.get("data").toString())
                                // The user record and the app settings are each read from the "0"
                                // entry of their objects. A missing entry throws JSONException and
                                // shows "Catch".
                                val userdetails = JSONObject(json1.get("0").toString())
                                val jsonsetting = JSONObject(json1.get("appsetting").toString())
                                val appsetting = JSONObject(jsonsetting.get("0").toString())
                                // Demo users go to the demo dashboard
                                if (userdetails.getString("user_demo")=="1") {
                                    startActivity(Intent(this@OTP_Activity, DemoDashboard::class.java))
                                    // finish removes the OTP screen so that Back from the
                                    // dashboard does not return to it.
                                    finish()
                                }else{
                                    // Any user_demo value other than "1", including an empty one,
                                    // opens the main dashboard.
                                    startActivity(Intent(this@OTP_Activity, MainDashboard::class.java))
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
     * Leaving this screen with Back opens RegisterActivity and closes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, RegisterActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        // Stops the timer so its ticks no longer update the views of a destroyed activity.
        countDown?.cancel()
        super.onDestroy()
    }

}
