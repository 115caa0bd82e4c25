/*
 * Shows a game screen with the user's wallet balance and three bid-type buttons. Each button opens
 * GaliDesawarAddBid with the game name plus a title and tag for that bid type, then closes this
 * screen. CheckUserAccount posts stored credentials through Retrofit, writes the returned balance
 * into wallet_amount, and sends demo users to DemoDashboard. It runs from both onCreate and
 * onStart, so a first launch sends two requests and whichever response arrives last sets the
 * balance.
 */
package com.fenvanor.bhm.GaliDesawar

import android.content.Intent
import android.os.Bundle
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

class GaliDesawarGame : BaseActivity() {
    private lateinit var gamename: TextView
    private lateinit var backbtn: ImageView
    /**
     * Built by string concatenation, so a missing "Gamename" extra becomes the text "null" instead
     * of a null value.
     */
    private lateinit var gamenametitle: String
    private lateinit var wallet_amount: TextView
    private lateinit var left_digit: ImageView
    private lateinit var right_digit: ImageView
    private lateinit var jodi_digit: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_desawar_game)
        gamename = findViewById(R.id.gamename)
        backbtn = findViewById(R.id.backbtn)
        wallet_amount = findViewById(R.id.wallet_amount)
        left_digit = findViewById(R.id.left_digit)
        right_digit = findViewById(R.id.right_digit)
        jodi_digit = findViewById(R.id.jodi_digit)

        // The views are bound first because the asynchronous callback writes to wallet_amount.
        CheckUserAccount()
        gamenametitle = "" + intent.getStringExtra("Gamename")

        gamename.text = intent.getStringExtra("Gamename")

        backbtn.setOnClickListener {
            finish()
        }

        left_digit.setOnClickListener {

            // The three bid buttons differ only in Title and Tag. Calling finish() after
            // startActivity removes this screen from the back stack.
            val i = Intent(this, GaliDesawarAddBid::class.java)
            i.putExtra("GameName", gamenametitle)

            i.putExtra("Title", "Left Digit")
            i.putExtra("Tag", "leftdigit")
            startActivity(i)
            finish()
        }

        right_digit.setOnClickListener {

            val i = Intent(this, GaliDesawarAddBid::class.java)
            i.putExtra("GameName", gamenametitle)
            i.putExtra("Title", "Right Digit")
            i.putExtra("Tag", "rightdigit")
            startActivity(i)
            finish()
        }

        jodi_digit.setOnClickListener {
            val i = Intent(this, GaliDesawarAddBid::class.java)
            i.putExtra("GameName", gamenametitle)

            i.putExtra("Title", "Jodi Digit")
            i.putExtra("Tag", "jodidigit")
            startActivity(i)
            finish()
        }

    }
    /**
     * Sends apikey, appkey, mid and userid as a JSON body and handles the reply on Retrofit's
     * callback. Every non-success path only shows a red snackbar.
     */
    fun CheckUserAccount() {
        // The base URL comes from preferences on each call. The appended path ends in a slash,
        // which Retrofit requires of a base URL.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create<ApiPlaceHolder>(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // The response body can be read only once, so it is parsed straight
                            // into a JSONObject.
                            val jsonObject = JSONObject(response.body()!!.string())
                            if (jsonObject.getString("status") == "success") {
                                // The reply is expected to nest like this: data holds user details
                                // under key "0" and settings under appsetting then "0". A missing
                                // key at any level throws JSONException, which lands in the catch
                                // below.
                                val data = jsonObject["data"].toString()
                                val jsonObject1 = JSONObject(data)
                                val userdetails = jsonObject1["0"].toString()
                                val jsonObject2 = JSONObject(userdetails)
                                val appsetting = jsonObject1["appsetting"].toString()
                                val appsettingObject = JSONObject(appsetting)
                                val apisetting = appsettingObject["0"].toString()
                                val settingObject = JSONObject(apisetting)
                                wallet_amount.text = jsonObject2.getString("walletbalance")
                                // The isFinishing check keeps the redirect from firing when the
                                // screen is already closing, for example after a bid button was
                                // tapped while the request was in flight.
                                if (jsonObject2.getString("user_demo") == "1" && !isFinishing) {
                                    val i = Intent(this@GaliDesawarGame, DemoDashboard::class.java)
                                    startActivity(i)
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

            // Called on network or conversion failure, not on HTTP error codes, which reach
            // onResponse.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Re-checks each time the screen becomes visible, so the balance refreshes after returning
     * from another activity.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
