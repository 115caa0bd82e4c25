/*
 * Lets a user ask for a password reset by phone number. Submitting a non-empty number posts the
 * app key, mid and phone to the reset endpoint under the stored base URL. If both the outer status
 * and the nested "otpsent" status are "success", the phone is saved and the OTP screen opens.
 * Other outcomes show a red snack bar, and links lead to login, registration or a WhatsApp chat
 * with the stored number.
 */
package com.fenvanor.bhm.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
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

class Forgot_Password : BaseActivity() {
    private lateinit var phone: EditText
    private lateinit var forgot_btn: TextView
    private lateinit var login: TextView
    private lateinit var register: TextView
    private lateinit var whatsappphone: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        phone = findViewById(R.id.phone)
        forgot_btn = findViewById(R.id.forgot_btn)
        login = findViewById(R.id.login)
        register = findViewById(R.id.register)
        whatsappphone = findViewById(R.id.whatsappphone)
        // The same stored WhatsApp number is read again when the label is clicked, so the shown
        // text and the opened chat match.
        whatsappphone.text = SharedPrefUtils.getWhatsapp(this)

        whatsappphone.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The stored number is appended unchanged as the phone query parameter, so its format
            // decides which chat opens.
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }

        login.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so Back from login does not
            // return here.
            finish()
        }
        register.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            finish()
        }

        forgot_btn.setOnClickListener {
            // Only an exactly empty string is rejected; a value of only spaces is sent as it is.
            if(phone.text.toString() == ""){
                phone.error = "Enter Phone"
            }
            else{
                ForgotPassword(phone.text.toString())
            }
        }
    }

    fun ForgotPassword(phone:String){
        // A new Retrofit instance is built on every request; the trailing slash of the path suffix
        // meets Retrofit's rule that a base URL ends with "/".
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(
            ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("phone", phone)

        val call: Call<ResponseBody?> = retrofitAPI.ResetPass(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only status 200 is parsed; any other code, including other 2xx codes, goes to
                // the error snack bar.
                if (response.code() == 200) {
                    if(response.body() != null) {
                        try {
                            // string() consumes the body stream, so the body can be read only once
                            // here.
                            val res: String = response.body()!!.string()
                            val obj = JSONObject(res)
                            // A missing "status" or "message" key makes getString throw
                            // JSONException, which lands in the "Catch" snack bar.
                            if(obj.getString("status") == "success"){
                                // "otpsent" holds a nested JSON object with its own status
                                val otpsent = obj.get("otpsent").toString()
                                val obj2 = JSONObject(otpsent)
                                // When the nested status is anything other than "success", no
                                // branch runs and the user stays on this screen without a message.
                                if(obj2.getString("status") == "success"){
                                    // The OTP screen is opened without extras, so the phone passes
                                    // to it only through the saved preference.
                                    SharedPrefUtils.setPhone(this@Forgot_Password, ""+phone)
                                    val intent = Intent(this@Forgot_Password, ForgotPass_OTP::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }else{
                                val message = obj.getString("message")
                                showSnackBarRed(message)
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    }else{
                        showSnackBarRed("Response Body Error")
                    }
                }else {
                    showSnackBarRed("Response 200 Error")
                }
            }
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // Called for network errors and for exceptions raised while handling the call, not
                // for non-200 replies.
                showSnackBarRed("Fail")

            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
