/*
 * Shows a demo-mode dashboard: a side drawer of account actions above a list of games loaded from
 * the server. onCreate looks up the views, attaches the drawer click handlers, then starts two
 * independent asynchronous requests. CheckUserAccount fills share_msg and applink and sends users
 * who are not in demo mode on to MainDashboard; getDemoDashboardData turns the game list into
 * DemoDashboardModel rows and attaches a new adapter. Each request builds its own Retrofit client
 * from the stored base URL and posts the same four stored credential fields. A tapped row reaches
 * Dashdata through the adapter callback, and Dashdata opens DemoMainBazar for that game.
 */
package com.fenvanor.bhm.Dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.Adapter.DemoDashboardAdapter
import com.fenvanor.bhm.Dashboard.Model.DemoDashboardModel
import com.fenvanor.bhm.Game.DemoMainBazar
import com.fenvanor.bhm.Login.LoginActivity
import com.fenvanor.bhm.R
import com.fenvanor.bhm.SideBarActivity.Chang_Password
import com.fenvanor.bhm.SideBarActivity.DemoProfile
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DemoDashboard : BaseActivity(), DemoDashboardAdapter.senddata {
    private lateinit var demorv: RecyclerView
    /**
     * The same list instance is reused across fetches: it is cleared and refilled on each
     * successful game-list response before a new adapter is given it.
     */
    private lateinit var demodashboardlist: ArrayList<DemoDashboardModel>
    private lateinit var demoDashboardAdapter: DemoDashboardAdapter
    /**
     * Stays uninitialized until CheckUserAccount succeeds; the rate and share handlers check
     * isInitialized before reading this field or share_msg.
     */
    private lateinit var applink: String
    private lateinit var share_msg: String
    private lateinit var navigationView: NavigationView
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Header view of the navigation drawer; all six drawer rows below are looked up inside it, not
     * in the activity layout.
     */
    private lateinit var navView: View
    private lateinit var open_header: ImageView
    private lateinit var profile_cl: ConstraintLayout
    private lateinit var sharefriends_cl: ConstraintLayout
    private lateinit var rateapp_cl: ConstraintLayout
    private lateinit var changepass_cl: ConstraintLayout
    private lateinit var deleteacc_cl: ConstraintLayout
    private lateinit var logout_cl: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_dashboard)

        demorv = findViewById(R.id.demorv)
        demodashboardlist = ArrayList()
        navigationView = findViewById(R.id.demo_nav_view)
        // Index 0 is the first header added to the NavigationView, so the drawer layout must
        // supply at least one header or the lookups that follow have nothing to search.
        navView = navigationView.getHeaderView(0)
        drawerLayout = findViewById(R.id.demo_drawer_layout)
        open_header = findViewById(R.id.open_header)
        profile_cl = navView.findViewById(R.id.profile_cl)
        sharefriends_cl = navView.findViewById(R.id.sharefrind_cl)
        rateapp_cl = navView.findViewById(R.id.rateapp_cl)
        changepass_cl = navView.findViewById(R.id.changepass_cl)
        deleteacc_cl = navView.findViewById(R.id.delacc_cl)
        logout_cl = navView.findViewById(R.id.logout_cl)

        // Tapping the header icon toggles the drawer based on its current isOpen state.
        open_header.setOnClickListener {
            if (drawerLayout.isOpen) {
                drawerLayout.close()
            } else {
                drawerLayout.open()
            }
        }
        profile_cl.setOnClickListener {
            val intent = Intent(this, DemoProfile::class.java)
            startActivity(intent)
        }
        sharefriends_cl.setOnClickListener {
            // Reading a lateinit field before it is set throws
            // UninitializedPropertyAccessException, so a tap before the account check has returned
            // does nothing.
            if (!::share_msg.isInitialized) return@setOnClickListener
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(
                    Intent.EXTRA_TEXT,
                    share_msg

                )
                // The text/plain MIME type limits the chooser to apps that accept plain shared
                // text.
                type = "text/plain"
            }
            startActivity(sendIntent)
        }

        rateapp_cl.setOnClickListener {
            // Same guard as sharing: the link only exists once CheckUserAccount has parsed the app
            // settings.
            if (!::applink.isInitialized) return@setOnClickListener
            val i = Intent(Intent.ACTION_VIEW)
            // Uri.parse does no validation; which app opens depends on the scheme of the
            // server-supplied link.
            i.data = Uri.parse(applink)
            startActivity(i)
        }

        changepass_cl.setOnClickListener {
            val intent = Intent(this, Chang_Password::class.java)
            startActivity(intent)
        }
        deleteacc_cl.setOnClickListener {
            DeleteAccPopup()
        }

        logout_cl.setOnClickListener {
            showLogoutPopup()
        }

        // Both calls are only enqueued here, so their callbacks may arrive in either order; the
        // game list can still be filled after the account check has already finished this
        // activity.
        CheckUserAccount()
        getDemoDashboardData()
    }

    /**
     * Confirmation dialog for account deletion; "yes" closes the dialog before starting the
     * request, and "no" only closes it.
     */
    private fun DeleteAccPopup() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_delete_acc, null)

        dialogBuilder.setView(dialogView)
        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)

        val alertDialog = dialogBuilder.create()

        yesButton.setOnClickListener {
            alertDialog.dismiss()
            // DeleteAccount runs asynchronously, so the dialog is gone before any result snackbar
            // appears.
            DeleteAccount()
        }

        noButton.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Logout is purely local: no request is sent, the stored app key and user id are cleared, and
     * the dashboard is replaced by the login screen.
     */
    private fun showLogoutPopup() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_logout, null)
        dialogBuilder.setView(dialogView)
        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)

        val alertDialog = dialogBuilder.create()

        yesButton.setOnClickListener {
            SharedPrefUtils.setAppKey(this, "")
            SharedPrefUtils.setUserid(this, "")
            alertDialog.dismiss()
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // finish removes this screen from the back stack, so pressing back on the login screen
            // does not return here.
            finish()
        }

        noButton.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Posts the stored credentials to the delete endpoint; only a 200 response whose body has
     * status "success" clears the stored user id and moves to LoginActivity, and every other
     * outcome shows a red snackbar.
     */
    fun DeleteAccount() {
        // Retrofit requires a base URL ending in "/", which the appended "/appapi/api/" suffix
        // provides whatever the stored base URL is.
        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.deleteUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>,
            ) {
                // Only exactly 200 is accepted; any other status, including other 2xx codes, falls
                // to the error branch.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // ResponseBody.string reads and closes the stream, so the body is
                            // consumed once into res and parsed from there.
                            val res = response.body()!!.string()
                            val jsonobject = JSONObject(res)
                            // getString throws JSONException when "status" is absent, which the
                            // catch below turns into a red snackbar.
                            if (jsonobject.getString("status") == "success") {
                                // The success message comes from the server response, not from
                                // fixed text.
                                showSnackBarGreen(jsonobject.getString("message"))
                                SharedPrefUtils.setUserid(this@DemoDashboard, "")
                                val intent = Intent(this@DemoDashboard, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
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

            // Called for transport failures such as no connection or a timeout, when no HTTP
            // response was received.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Expects data to be an object keyed "0" for the user record, plus "appsetting", itself keyed
     * "0" for the settings, for example data = {"0": {"user_demo": ...}, "appsetting": {"0":
     * {"share_message": ..., "app_link": ...}}}; any other shape throws JSONException and shows
     * "Catch".
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        Log.e("APIKEEYYY", SharedPrefUtils.getMid(this))
        Log.e("APIKEEYYY", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>,
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val res = response.body()!!.string()
                            val jsonobject = JSONObject(res)
                            if (jsonobject.getString("status") == "success") {
                                // Each nested value is turned back into text and parsed again as a
                                // JSONObject, so a JSON array in that position fails to parse and
                                // lands in the catch.
                                val data = jsonobject.get("data").toString()
                                val datajobj = JSONObject(data)
                                val datajobj1 = datajobj.get("0").toString()
                                val datajsonobject = JSONObject(datajobj1)

                                val appsetting = datajobj.get("appsetting").toString()
                                val settingobject = JSONObject(appsetting)
                                val appsetting1 = settingobject.get("0").toString()
                                val settingobjectval = JSONObject(appsetting1)
                                // These fields are assigned before the demo check, so sharing and
                                // rating work as soon as this response arrives, even if the screen
                                // is about to close.
                                share_msg = settingobjectval.getString("share_message")
                                applink = settingobjectval.getString("app_link")

                                // A user_demo value of "0" sends the user to MainDashboard and
                                // closes this screen; any other value, such as "1", keeps the demo
                                // dashboard.
                                if (datajsonobject.getString("user_demo") == "0") {
                                    val intent =
                                        Intent(this@DemoDashboard, MainDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                                // Runs on both branches above, so the snackbar is requested even
                                // after finish has been called for a non-demo user.
                                showSnackBarGreen("Success")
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
     * Fetches the game list from the GameList endpoint with the same credentials; on status
     * "success", every element of the "data" array becomes one row, in server order.
     */
    fun getDemoDashboardData() {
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
        val call: Call<ResponseBody> = retrofitAPI.GameList(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>,
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val res = response.body()!!.string()
                            val jsonObject1 = JSONObject(res)
                            if (jsonObject1.getString("status") == "success") {
                                val mainjsonArray = jsonObject1.getJSONArray("data")
                                // Clearing first keeps a repeated call from appending duplicate
                                // rows to the shared list.
                                demodashboardlist.clear()
                                for (j in 0 until mainjsonArray.length()) {
                                    val dataobj = mainjsonArray.getJSONObject(j)
                                    // Each field is read with JSONObject.get, which throws
                                    // JSONException if the key is missing; prefixing "" turns any
                                    // value into text, so a number 5 becomes "5" and a JSON null
                                    // becomes "null".
                                    demodashboardlist.add(
                                        DemoDashboardModel(
                                            "" + dataobj["gameid"],
                                            "" + dataobj["name"],
                                            "" + dataobj["name_hindi"],
                                            "" + dataobj["open_time"],
                                            "" + dataobj["opentime_label"],
                                            "" + dataobj["close_time"],
                                            "" + dataobj["closetime_label"],
                                            "" + dataobj["game_status"],
                                            "" + dataobj["market_status"],
                                            "" + dataobj["result"],
                                            "" + dataobj["open_result_status"],
                                            "" + dataobj["close_result_status"],
                                            "" + dataobj["chart_url"],
                                        )
                                    )
                                }

                                // The layout manager and adapter are recreated on every successful
                                // fetch; this activity is passed as the adapter's row-tap
                                // listener.
                                demorv.layoutManager =
                                    LinearLayoutManager(this@DemoDashboard)
                                demoDashboardAdapter =
                                    DemoDashboardAdapter(this@DemoDashboard, demodashboardlist)
                                demorv.adapter = demoDashboardAdapter

                            } else {
                                // On a non-success status the server's "message" is shown; a
                                // missing "message" key throws and lands in the JSONException
                                // catch.
                                Toast.makeText(
                                    this@DemoDashboard,
                                    jsonObject1.getString("message"),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        } catch (e: IOException) {
                            // IOException comes from reading the response body stream.
                            Toast.makeText(this@DemoDashboard, "Fail", Toast.LENGTH_SHORT).show()
                        } catch (e: JSONException) {
                            Toast.makeText(this@DemoDashboard, "Fail", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@DemoDashboard, "Fail", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@DemoDashboard, "Fail", Toast.LENGTH_SHORT).show()
                }
            }


            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(this@DemoDashboard, "Fail", Toast.LENGTH_SHORT).show()
            }

        })


    }

    /**
     * Row-tap callback from the adapter: passes the game's chart URL and name as the "ChartUrl"
     * and "Title" extras, which DemoMainBazar must read under the same keys.
     */
    override fun Dashdata(itemviewmodel: DemoDashboardModel, pos: Int) {
        val intent = Intent(this, DemoMainBazar::class.java)
        intent.putExtra("ChartUrl", itemviewmodel.chart_url)
        intent.putExtra("Title", itemviewmodel.gamename)
        startActivity(intent)
    }
}
