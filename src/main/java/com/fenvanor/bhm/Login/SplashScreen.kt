/*
 * The launcher screen. It stores the server address (ApiClient's own, unless a BaseUrl is stored
 * already), fetches the app's contact data and stores its WhatsApp number, then opens the
 * dashboard when a user id is stored, else the login screen.
 */
package com.fenvanor.bhm.Login

import android.content.Intent
import android.os.Bundle
import com.fenvanor.bhm.Dashboard.MainDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiClient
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

class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        // An address already stored is kept. Otherwise ApiClient's URL is stored without its
        // "/appapi/api/" ending, which each request adds back.
        if (SharedPrefUtils.getBaseUrl(this).isEmpty()) {
            SharedPrefUtils.setBaseUrl(this, ApiClient.BASE_URL.removeSuffix("/appapi/api/"))
        }
        // The next screen opens only from this call's callbacks.
        getContact()
    }

    private fun getContact() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.contactList(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200 && response.body() != null) {
                    try {
                        val json = JSONObject(response.body()!!.string())
                        if (json.getString("status") == "success") {
                            val data = json.getJSONObject("data")
                            // Each entry of data writes its whatsapp value over the one before, so
                            // the value from the last key read is the one that stays stored.
                            for (key in data.keys()) {
                                SharedPrefUtils.setWhatsapp(this@SplashScreen, data.getJSONObject(key).getString("whatsapp"))
                            }
                        }
                    } catch (e: JSONException) {
                        showSnackBarRed("Catch")
                    }
                }
                // Reached after any HTTP answer, even a non-200 code, a non-success status or a
                // parse error, so startup always moves on.
                openNext()
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // A network failure also moves on, leaving any number stored earlier as it was.
                openNext()
            }
        })
    }

    private fun openNext() {
        // An empty stored user id means no login yet, so the login screen opens. The splash then
        // finishes, so Back does not return to it.
        val next = if (SharedPrefUtils.getUserid(this).isEmpty()) LoginActivity::class.java else MainDashboard::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
