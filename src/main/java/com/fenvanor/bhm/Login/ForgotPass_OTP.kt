/*
 * Verifies the one-time code in the password-reset flow, using the phone number saved in
 * SharedPrefUtils. When VerifyOTP succeeds, it stores the returned user id and api key for
 * ChangePassword to send, then opens that screen. A single 60-second CountDownTimer starts in
 * onCreate and restarts on each resend. It shows the seconds left and makes the resend button
 * visible when it expires. ResendOTP asks for a new code and hides that button again once both
 * server statuses report success. Back navigation goes to Forgot_Password, and onDestroy cancels
 * the timer.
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

class ForgotPass_OTP : BaseActivity() {
    private lateinit var otp: EditText
    private lateinit var verify_otp: TextView
    private lateinit var resend_otp: TextView
    private lateinit var timer: TextView
    private lateinit var phone: TextView
    /**
     * Holds the one running timer so that countDownFun and onDestroy can cancel it. It is null
     * until countDownFun first runs.
     */
    private var countDown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pass_otp)

        otp = findViewById<EditText>(R.id.otp)
        verify_otp = findViewById<TextView>(R.id.verify_otp)
        resend_otp = findViewById<TextView>(R.id.resend_otp)
        timer = findViewById<TextView>(R.id.timer)
        phone = findViewById<TextView>(R.id.phone)
        // The label and the chat link below both use the stored WhatsApp number.
        phone.text=SharedPrefUtils.getWhatsapp(this)

        phone.setOnClickListener(View.OnClickListener {
            val url = "http://api.whatsapp.com/send?phone="+ SharedPrefUtils.getWhatsapp(this)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        })

        countDownFun()

        verify_otp.setOnClickListener(View.OnClickListener {
            // Only an empty field is rejected. Length and digits are not checked, so any non-empty
            // text is sent to the server.
            if (otp.text.toString().length == 0) {
                otp.error = "Enter OTP"
            } else {
                // The empty-string concatenations turn both arguments into Strings. The phone
                // comes from preferences, not from the label on screen.
                VerifyOTP(otp.text.toString() + "", "" + SharedPrefUtils.getPhone(this))
            }

        })

        resend_otp.setOnClickListener(View.OnClickListener {
            // The countdown restarts before the request is sent, so it covers the wait for the new
            // code.
            countDownFun()
            ResendOTP()
        })

    }

    private fun countDownFun() {
        // Cancelling the old timer before creating a new one keeps two timers from writing to the
        // same label.
        countDown?.cancel()
        // The timer runs 60000 ms in total and ticks every 1000 ms. Integer division truncates the
        // seconds, so a tick at 45300 ms left shows "45 s".
        countDown = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer.setText(((millisUntilFinished / 1000).toString() + " s"))
            }

            override fun onFinish() {
                // On expiry the label turns red and the resend option appears.
                timer.setTextColor(Color.RED)
                resend_otp.visibility = View.VISIBLE
            }
        }.start()
    }

    /**
     * The body carries appkey, mid, phone and otpcode, but not the apikey or userid that
     * ChangePassword sends. Those two values come back from this call.
     */
    fun VerifyOTP(otp: String, phone: String) {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("phone", phone)
        jsonObject.addProperty("otpcode", otp)
        val call: Call<ResponseBody?> = retrofitAPI.VerifyOTP(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only HTTP 200 is parsed. A missing body, any other status code, or malformed
                // JSON each show a fixed red snackbar.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val jsonRESULTS = response.body()!!.string()
                            val jsonObject = JSONObject(jsonRESULTS)
                            if (jsonObject.getString("status").equals("success")) {
                                // "data" is read as an object whose values are user objects. Each
                                // entry's id and apikey are saved to preferences. If "data" is
                                // empty, nothing is stored and this screen stays open.
                                val jsonObject0 = JSONObject(jsonObject.get("data").toString())
                                for (key in jsonObject0.keys()) {
                                    val user = JSONObject(jsonObject0.get(key).toString())
                                    // ChangePassword.PasswordChange later reads these as "userid"
                                    // and "apikey".
                                    SharedPrefUtils.setUserid(this@ForgotPass_OTP,user.get("id").toString())
                                    SharedPrefUtils.setApikey(this@ForgotPass_OTP,user.get("apikey").toString())

                                    startActivity(
                                        Intent(
                                            this@ForgotPass_OTP,
                                            ChangePassword::class.java
                                        )
                                    )
                                    finish()
                                }
                            } else {
                                var message = jsonObject.getString("message")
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
     * Requests a new code for the phone stored in SharedPrefUtils. The body carries only appkey,
     * mid and phone.
     */
    fun ResendOTP() {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("phone", SharedPrefUtils.getPhone(this))
        val call: Call<ResponseBody?> = retrofitAPI.ResendOTP(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val jsonRESULTS = response.body()!!.string()
                            val jsonObject = JSONObject(jsonRESULTS)
                            if (jsonObject.getString("status").equals("success")) {
                                // The buttons change only when both the outer status and the
                                // nested "otpsent" status are "success". If only the outer one
                                // succeeds, nothing changes and no message is shown.
                                val jsonObject1 = JSONObject((jsonObject.get("otpsent")).toString())
                                if (jsonObject1.getString("status").equals("success")) {
                                    // Resend stays hidden until the next timer expiry calls
                                    // onFinish and shows it again.
                                    resend_otp.visibility = View.GONE
                                    verify_otp.visibility = View.VISIBLE
                                }
                            } else {
                                var message = jsonObject.getString("message")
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

    override	fun	onBackPressed()
    {
        // The default handler finishes this activity. Forgot_Password is then started explicitly,
        // so Back always leads to that screen.
        super.onBackPressed();
        val intent=Intent(this,Forgot_Password::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        // Cancelling here stops onTick and onFinish from updating views after the activity is
        // destroyed.
        countDown?.cancel()
        super.onDestroy()
    }
}
