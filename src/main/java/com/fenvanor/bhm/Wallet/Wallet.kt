/*
 * Shows the signed-in user's wallet balance and links to the add-cash, withdraw and history
 * screens. onCreate binds the views, wires each button to start another activity or close this
 * one, then calls CheckUserAccount. That method posts the stored credentials as JSON through
 * Retrofit. Its asynchronous callback writes the balance into walletbalance, saves the deposit
 * limits to SharedPrefUtils, and can replace this screen with DemoDashboard. onStart calls
 * CheckUserAccount again, so the account is fetched anew whenever the activity becomes visible.
 */
package com.fenvanor.bhm.Wallet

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

class Wallet : BaseActivity() {

    private lateinit var walletbalance: TextView
    /**
     * Both addcashbtn and add_cash open Add_Cash, so the two views behave the same.
     */
    private lateinit var addcashbtn : TextView
    private lateinit var wallet_history : TextView
    private lateinit var add_cash : TextView
    private lateinit var withdraw_cash : TextView
    private lateinit var backbtn : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        walletbalance = findViewById(R.id.walletbalance)
        addcashbtn = findViewById(R.id.addcashbtn)
        wallet_history = findViewById(R.id.wallet_history)
        add_cash = findViewById(R.id.add_cash)
        withdraw_cash = findViewById(R.id.withdraw_cash)
        backbtn = findViewById(R.id.backbtn)

        addcashbtn.setOnClickListener{
            val intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }

        wallet_history.setOnClickListener(){
            val intent = Intent(this, Wallet_History::class.java)
            startActivity(intent)
        }

        add_cash.setOnClickListener{
            val intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }

        withdraw_cash.setOnClickListener{
            val intent = Intent(this, Withdraw_Cash::class.java)
            startActivity(intent)
        }

        backbtn.setOnClickListener { finish() }

        CheckUserAccount()

    }

    /**
     * Builds a fresh Retrofit client on each call, using the stored base URL plus "/appapi/api/"
     * (a stored base of B becomes B/appapi/api/), and sends the four stored identifiers in one
     * JSON body. The result is handled only in the callback, so the method returns before any view
     * changes.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val gsonObject = JsonObject()
        gsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        gsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        gsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        gsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(gsonObject)

        // Retrofit on Android delivers these callbacks on the main thread, which lets them set
        // walletbalance and start activities directly.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try{
                            val s = responseBody.string()
                            val outputobj = JSONObject(s)

                            // Only an exact, case-sensitive "success" is accepted; any other
                            // status shows the not-registered message.
                            if (outputobj.getString("status").equals("success")) {

                                // The payload is nested objects keyed by the string "0": data["0"]
                                // holds the account fields and data["appsetting"]["0"] holds the
                                // deposit limits. Each level is turned back into a string and
                                // parsed again.
                                val datastring = outputobj["data"].toString()
                                val rspobj = JSONObject(datastring)
                                val dbstring = rspobj["0"].toString()
                                val jsonObject = JSONObject(dbstring)

                                val appsettingstring = rspobj["appsetting"].toString()
                                val appsettingobject = JSONObject(appsettingstring)

                                val settingstring = appsettingobject["0"].toString()
                                val jsonObjectsetting = JSONObject(settingstring)
                                // The limits are saved before the balance is read, so a missing
                                // walletbalance or user_demo key still leaves them stored; a
                                // missing limit key throws first and nothing below runs.
                                SharedPrefUtils.setMaxDeposite(this@Wallet,jsonObjectsetting.getString("max_deposit"))
                                SharedPrefUtils.setMinDeposite(this@Wallet,jsonObjectsetting.getString("min_deposit"))

                                walletbalance.text = jsonObject.getString("walletbalance")
                                // A user_demo of "1" replaces this screen with DemoDashboard; "0"
                                // or any other value keeps the wallet open with its balance
                                // already set.
                                if (jsonObject.getString("user_demo") == "1") {
                                    val intent = Intent(this@Wallet, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            } else {
                                showSnackBarRed("User not Register")
                            }
                        } catch (e: JSONException) {
                            // Any missing key or malformed JSON at any nesting level lands here,
                            // possibly after the deposit limits were already written.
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
     * Runs right after onCreate too, so first launch sends two requests; later returns to this
     * screen refresh both the balance and the deposit limits.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }


}
