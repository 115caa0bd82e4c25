/*
 * Lets a signed-in user set a new password once the two entry fields match exactly. PasswordChange
 * posts the new value, along with identifiers read from SharedPrefUtils, to the ChangePass
 * endpoint through Retrofit. The answer arrives in an asynchronous callback: a "status" of
 * "success" opens LoginActivity and closes this screen, and every other outcome shows a red
 * snackbar. The phone label shows the stored contact number and, when tapped, opens a WhatsApp
 * chat with that number.
 */
package com.fenvanor.bhm.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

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

class ChangePassword : BaseActivity() {
    private lateinit var password: EditText
    private lateinit var confirmpassword: EditText
    private lateinit var changepass_btn: TextView
    private lateinit var phone: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        password = findViewById(R.id.password)
        confirmpassword = findViewById(R.id.confirmpassword)
        changepass_btn = findViewById(R.id.changepass_btn)
        phone = findViewById(R.id.phone)
        // The same stored number is used for the label and for the chat link built in the click
        // handler below.
        phone.text=SharedPrefUtils.getWhatsapp(this)

        phone.setOnClickListener(View.OnClickListener {
            // ACTION_VIEW hands the link to whichever installed app or browser handles it.
            val url = "http://api.whatsapp.com/send?phone="+ SharedPrefUtils.getWhatsapp(this)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        })

        changepass_btn.setOnClickListener(View.OnClickListener {
            // The check is plain string equality, so two empty fields count as a match and are
            // still sent to PasswordChange.
            if(password.text.toString().equals(confirmpassword.text.toString())){
                PasswordChange(password.text.toString())
            }else{
                Toast.makeText(this,"Password Not Match",Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * A new Retrofit client is built on every call, with the stored base URL plus "/appapi/api/".
     * The userid and apikey come from SharedPrefUtils, where ForgotPass_OTP.VerifyOTP saves them
     * before opening this screen.
     */
    fun PasswordChange(Password: String) {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("pass", Password)
        val call: Call<ResponseBody?> = retrofitAPI.ChangePass(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only HTTP 200 is parsed. Any other code, such as 404 or 500, falls through to
                // the generic error snackbar.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body at once, and the body cannot be read a
                            // second time.
                            val jsonRESULTS = response.body()!!.string()
                            val jsonObject = JSONObject(jsonRESULTS)
                            // getString throws JSONException if "status" is missing, and the catch
                            // below handles it. The same happens when the status is not "success"
                            // and "message" is missing.
                            if (jsonObject.getString("status").equals("success")) {

                                // finish() removes this screen from the back stack, so Back on the
                                // login screen does not return here.
                                startActivity(Intent(this@ChangePassword, LoginActivity::class.java))
                                finish()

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

            // This runs when no HTTP response arrives at all, for example when the network is
            // unreachable.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })

    }
}
