/*
 * Shows a Starline game menu for the game name passed in the launching intent, and sends each of
 * four bet-type buttons to StarlineAddBid with that name, a display title and a tag string. Each
 * time the screen becomes visible, it posts the stored credentials to the account-check endpoint.
 * When the JSON reply arrives, it writes the wallet balance into the header. Accounts flagged as
 * demo are sent to DemoDashboard and this screen finishes. Every failure path only shows a red
 * snackbar, and nothing is retried.
 */
package com.fenvanor.bhm.Starline

import android.content.Context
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

class StarlineGame : BaseActivity() {

    private lateinit var backbtn: ImageView

    private lateinit var single_digit: ImageView
    private lateinit var single_pana: ImageView
    private lateinit var double_pana: ImageView
    private lateinit var triple_pana: ImageView

    private lateinit var gamename: TextView
    /**
     * Built by string concatenation, so a missing "Gamename" extra becomes the text "null", while
     * the header TextView is given the raw extra.
     */
    private lateinit var gamenametitle: String

    private lateinit var wallet_amount: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_game)

        backbtn = findViewById(R.id.backbtn)
        wallet_amount = findViewById(R.id.wallet_amount)

        single_digit = findViewById(R.id.single_digit)
        single_pana = findViewById(R.id.single_pana)
        double_pana = findViewById(R.id.double_pana)
        triple_pana = findViewById(R.id.triple_pana)

        gamename = findViewById(R.id.gamename)

        gamenametitle = "" + intent.getStringExtra("Gamename")
        gamename.text = intent.getStringExtra("Gamename")

        CheckUserAccount()

        backbtn.setOnClickListener { finish() }

        // The four listeners differ only in Title and Tag. The game name is forwarded under the
        // key "GameName", which is not the "Gamename" key read above.
        single_digit.setOnClickListener {
            val intent = Intent(this, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Single Digit")
            intent.putExtra("Tag", "singledigit")
            startActivity(intent)
        }

        single_pana.setOnClickListener {
            val intent = Intent(this, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Single Pana")
            intent.putExtra("Tag", "singlepana")
            startActivity(intent)
        }

        double_pana.setOnClickListener {
            val intent = Intent(this, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Double Pana")
            intent.putExtra("Tag", "doublepana")
            startActivity(intent)
        }

        triple_pana.setOnClickListener {
            val intent = Intent(this, StarlineAddBid::class.java)
            intent.putExtra("GameName", gamenametitle)
            intent.putExtra("Title", "Triple Pana")
            intent.putExtra("Tag", "triplepana")
            startActivity(intent)
        }


    }

    fun CheckUserAccount() {

        // The stored host gets the API path appended, and the trailing slash it supplies is
        // required by Retrofit's baseUrl. A new Retrofit instance is built on every call.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)

        // The request runs asynchronously. On Android, Retrofit delivers these callbacks on the
        // main thread, which is what lets the handlers below set view text directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {

                            // string() consumes the response body, so it can be read only once.
                            val responseString = response.body()!!.string()


                            val jsonrootobject = JSONObject(responseString)

                            val status = jsonrootobject.getString("status")


                            if (status == "success") {

                                // The reply is expected to look like
                                // {"status":"success","data":{"0":{"walletbalance":"150","user_demo":"0"},"appsetting":{"0":{...}}}},
                                // which shows "150" as the balance and keeps the user here.
                                val userdetails = jsonrootobject.get("data").toString()
                                val jsonuserdetails = JSONObject(userdetails)

                                val details = jsonuserdetails.get("0").toString()
                                val jsondetails = JSONObject(details)

                                val appsetting = jsonuserdetails.get("appsetting").toString()
                                val jsonsetting = JSONObject(appsetting)

                                val settings = jsonsetting.get("0").toString()
                                val jsonsettings = JSONObject(settings)

                                // getString throws JSONException when the key is absent, which
                                // lands in the catch below and shows "Catch".
                                val walletbalance = jsondetails.getString("walletbalance")

                                wallet_amount.text = walletbalance

                                // Demo accounts are sent to the demo dashboard instead
                                val isNewUser = jsondetails.getString("user_demo")
                                // user_demo is compared as the string "1", and any other value
                                // leaves the user on this screen.
                                if (isNewUser == "1" && !isFinishing) {
                                    val intent = Intent(this@StarlineGame, DemoDashboard::class.java)
                                    startActivity(intent)
                                    // Finishing removes this screen from the back stack, so Back
                                    // from the demo dashboard does not return here.
                                    finish()
                                }

                            } else {
                                // Any status other than exactly "success" ends up here.
                                showSnackBarRed("User not Register")
                            }


                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else {
                        showSnackBarRed("Response Body Error")

                    }

                } else {
                    // Covers every HTTP code other than 200, including other 2xx codes.
                    showSnackBarRed("Response 200 Error")
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Called for transport-level failures such as no network or a timeout, not for
                // HTTP error codes.
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Runs after onCreate and on every return to the screen, for example after coming back from
     * StarlineAddBid, so the balance shown is refreshed.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
