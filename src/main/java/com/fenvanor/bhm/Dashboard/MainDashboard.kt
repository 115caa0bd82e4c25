/*
 * Acts as the home screen after login. It loads the game list, the account's wallet and settings,
 * and the banner images from the server, and sends taps on the page and in the navigation drawer
 * to other screens. onCreate binds views from the main layout and from the drawer's header view,
 * wires click listeners, then starts asynchronous Retrofit requests whose callbacks fill the
 * shared lists, fields and views. Every request posts the same four credential values from
 * SharedPrefUtils to a base URL also read from there. Some outcomes close this screen: a
 * non-success game list, logout and account deletion go to LoginActivity, and a demo account goes
 * to DemoDashboard.
 */
package com.fenvanor.bhm.Dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenvanor.bhm.Dashboard.Adapter.DashboardAdapter
import com.fenvanor.bhm.Dashboard.Model.DashboardModel
import com.fenvanor.bhm.GaliDesawar.GaliDesawar
import com.fenvanor.bhm.Game.Adapter.SliderAdapter
import com.fenvanor.bhm.Game.MainBazar
import com.fenvanor.bhm.Game.MainBidHistory
import com.fenvanor.bhm.Game.MainWinHistory
import com.fenvanor.bhm.Game.Model.ImageSliderModel
import com.fenvanor.bhm.Login.LoginActivity
import com.fenvanor.bhm.R
import com.fenvanor.bhm.SideBarActivity.Chang_Password
import com.fenvanor.bhm.SideBarActivity.ContactUs
import com.fenvanor.bhm.SideBarActivity.Enquiry
import com.fenvanor.bhm.SideBarActivity.GameRates
import com.fenvanor.bhm.SideBarActivity.HowToPlay
import com.fenvanor.bhm.SideBarActivity.MyProfile
import com.fenvanor.bhm.SideBarActivity.Notice
import com.fenvanor.bhm.Starline.Starline
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Utils.WebViewActivity
import com.fenvanor.bhm.Wallet.Add_Cash
import com.fenvanor.bhm.Wallet.Wallet
import com.fenvanor.bhm.Wallet.Withdraw_Cash
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.smarteist.autoimageslider.SliderView

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements DashboardAdapter.senddata, and passes itself to the adapter it creates, so row taps
 * in the game list come back as Dashdata (open a market) and Dashchart (open its chart).
 */
class MainDashboard : BaseActivity(), DashboardAdapter.senddata {

    private lateinit var ll_call : LinearLayout
    private lateinit var ll_whatsapp : LinearLayout
    private lateinit var ll_Add_fund : LinearLayout
    private lateinit var ll_galidesawar : LinearLayout
    private lateinit var ll_starline : LinearLayout
    private lateinit var notificationimg : ImageView
    private lateinit var walletimg : ImageView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var profile_cl : ConstraintLayout
    private lateinit var wallet_cl : ConstraintLayout
    private lateinit var addpoint_cl : ConstraintLayout
    private lateinit var ll_withdraw : LinearLayout
    private lateinit var withdrawpoint_cl : ConstraintLayout
    private lateinit var winhistory_cl : ConstraintLayout
    private lateinit var bidhistory_cl : ConstraintLayout
    private lateinit var gamerate_cl : ConstraintLayout
    private lateinit var notice_cl : ConstraintLayout
    private lateinit var howtoplay_cl : ConstraintLayout
    private lateinit var contacctus_cl : ConstraintLayout
    private lateinit var enquiry_cl : ConstraintLayout
    private lateinit var sharefriends_cl : ConstraintLayout
    private lateinit var rateapp_cl : ConstraintLayout
    private lateinit var changepass_cl : ConstraintLayout
    private lateinit var deleteacc_cl : ConstraintLayout
    private lateinit var logout_cl : ConstraintLayout
    private lateinit var open_header : ImageView
    private lateinit var navView : View
    private lateinit var textView : TextView
    /**
     * Both share_msg and applink are assigned only when a CheckUserAccount response succeeds, and
     * the share and rate drawer items read them.
     */
    private lateinit var share_msg : String
    private lateinit var applink : String
    private lateinit var image_slider : SliderView
    private lateinit var imageSliderAdapter: SliderAdapter
    /**
     * Filled by getBanner's callback and handed to SliderAdapter; it is cleared before each refill
     * so banners never pile up across reloads.
     */
    private lateinit var sliderimglist : ArrayList<ImageSliderModel>
    private lateinit var wallet_amount : TextView
    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * The game list is cleared and rebuilt on every successful getDashboardData response, and a
     * new DashboardAdapter is created over it each time.
     */
    private lateinit var dashboardlist : ArrayList<DashboardModel>
    private lateinit var dashboardAdapter: DashboardAdapter
    private lateinit var GameRV : RecyclerView

    /**
     * Binding must finish before the requests at the end are started, because their callbacks
     * write into wallet_amount, GameRV, image_slider and swipeRefresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_dashboard)

        textView = findViewById(R.id.textView)
        wallet_amount = findViewById(R.id.wallet_amount)

        dashboardlist = ArrayList()
        sliderimglist = ArrayList()
        GameRV = findViewById(R.id.GameRV)
        navigationView = findViewById(R.id.nav_view)
        // The drawer items live in the NavigationView's first header view, not in the activity
        // layout, so they are looked up through navView below.
        navView = navigationView.getHeaderView(0)
        drawerLayout = findViewById(R.id.drawer_layout)
        open_header = findViewById(R.id.open_header)
        ll_withdraw = findViewById(R.id.ll_withdraw)
        ll_call = findViewById(R.id.ll_call)
        walletimg = findViewById(R.id.walletimg)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        ll_whatsapp = findViewById(R.id.ll_whatsapp)
        ll_Add_fund = findViewById(R.id.ll_Add_fund)
        ll_galidesawar = findViewById(R.id.ll_galidesawar)
        ll_starline = findViewById(R.id.ll_starline)
        image_slider = findViewById(R.id.image_slider)
        notificationimg = findViewById(R.id.notificationimg)
        profile_cl = navView.findViewById(R.id.profile_cl)
        wallet_cl = navView.findViewById(R.id.wallet_cl)
        addpoint_cl = navView.findViewById(R.id.addpoint_cl)
        withdrawpoint_cl = navView.findViewById(R.id.withdrawpoint_cl)
        winhistory_cl = navView.findViewById(R.id.winhistory_cl)
        bidhistory_cl = navView.findViewById(R.id.bidhistory_cl)
        gamerate_cl = navView.findViewById(R.id.gamerate_cl)
        notice_cl = navView.findViewById(R.id.notice_cl)
        howtoplay_cl = navView.findViewById(R.id.howtoplay_cl)
        contacctus_cl = navView.findViewById(R.id.contacctus_cl)
        enquiry_cl = navView.findViewById(R.id.enquiry_cl)
        sharefriends_cl = navView.findViewById(R.id.sharefriends_cl)
        rateapp_cl = navView.findViewById(R.id.rateapp_cl)
        changepass_cl = navView.findViewById(R.id.changepass_cl)
        deleteacc_cl = navView.findViewById(R.id.deleteacc_cl)
        logout_cl = navView.findViewById(R.id.logout_cl)

        // A TextView set to marquee ellipsizing scrolls only while selected, so this starts the
        // scroll if the layout uses that mode.
        textView.isSelected = true

        // Toggles the drawer: one tap on the same icon closes it when open and opens it when
        // closed.
        open_header.setOnClickListener {

            if (drawerLayout.isOpen)
            {
                drawerLayout.close()
            }
            else
            {
                drawerLayout.open()
            }

        }

        profile_cl.setOnClickListener {
            val intent = Intent(this, MyProfile::class.java)
            startActivity(intent)
        }

        wallet_cl.setOnClickListener {
            val intent = Intent(this, Wallet::class.java)
            startActivity(intent)
        }

        addpoint_cl.setOnClickListener {
            val intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }

        withdrawpoint_cl.setOnClickListener {
            val intent = Intent(this, Withdraw_Cash::class.java)
            startActivity(intent)
        }

        ll_Add_fund.setOnClickListener {
            val intent = Intent(this, Add_Cash::class.java)
            startActivity(intent)
        }

        ll_galidesawar.setOnClickListener {
            val intent = Intent(this, GaliDesawar::class.java)
            startActivity(intent)
        }

        ll_starline.setOnClickListener {
            val intent = Intent(this,Starline::class.java)
            startActivity(intent)
        }

        winhistory_cl.setOnClickListener {
            val intent = Intent(this, MainWinHistory::class.java)
            startActivity(intent)
        }

        bidhistory_cl.setOnClickListener {
            val intent = Intent(this, MainBidHistory::class.java)
            startActivity(intent)
        }

        gamerate_cl.setOnClickListener {
            val intent = Intent(this, GameRates::class.java)
            startActivity(intent)
        }

        notice_cl.setOnClickListener {
            val intent = Intent(this, Notice::class.java)
            startActivity(intent)
        }

        howtoplay_cl.setOnClickListener {
            val intent = Intent(this, HowToPlay::class.java)
            startActivity(intent)
        }

        contacctus_cl.setOnClickListener {
            val intent = Intent(this, ContactUs::class.java)
            startActivity(intent)
        }

        enquiry_cl.setOnClickListener {
            val intent = Intent(this, Enquiry::class.java)
            startActivity(intent)
        }

        // Builds a plain-text ACTION_SEND so the system offers any app that can share text; the
        // text comes from share_msg.
        sharefriends_cl.setOnClickListener {
            if (!::share_msg.isInitialized) return@setOnClickListener
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_msg)
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }

        // Opens applink with ACTION_VIEW, so whichever app handles that URI shows it.
        rateapp_cl.setOnClickListener {
            if (!::applink.isInitialized) return@setOnClickListener
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(applink)           //Url From api
            startActivity(i)
        }

        changepass_cl.setOnClickListener {
            val intent = Intent(this, Chang_Password::class.java)
            startActivity(intent)
        }

        // Deletion is not sent straight away; the popup's yes button is what calls DeleteAccount.
        deleteacc_cl.setOnClickListener {
            DeleteAccPopup()
        }

        logout_cl.setOnClickListener {
            showLogoutPopup()
        }

        notificationimg.setOnClickListener {
            val intent  = Intent(this, Notice::class.java)
            startActivity(intent)
        }

        walletimg.setOnClickListener {
            val intent  = Intent(this, Wallet::class.java)
            startActivity(intent)
        }

        wallet_amount.setOnClickListener {
            val intent  = Intent(this, Wallet::class.java)
            startActivity(intent)
        }

        ll_withdraw.setOnClickListener {
            val intent  = Intent(this, Withdraw_Cash::class.java)
            startActivity(intent)
        }

        ll_call.setOnClickListener {
            val intent  = Intent(this, Starline::class.java)
            startActivity(intent)
        }

        // Opens a chat link built from a fixed prefix plus the number stored by
        // SharedPrefUtils.getWhatsapp, handled by whatever app claims that URI.
        ll_whatsapp.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
                startActivity(intent)
        }

        // Pull-to-refresh reloads only the game list; each of getDashboardData's outcomes turns
        // the spinner off again.
        swipeRefresh.setOnRefreshListener {
            getDashboardData()
        }

        // The three requests run in parallel and their callbacks may arrive in any order, because
        // each one fills separate views or fields.
        getDashboardData()
        CheckUserAccount()
        getBanner()

        // Handles the extras this activity was started with, in the same way onNewIntent handles
        // later ones.
        checkIntentExtras(intent)
    }

    /**
     * If an intent reaches the already running instance, setIntent makes later getIntent calls
     * return that newest intent, and its extras are checked again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        checkIntentExtras(intent)
    }

    /**
     * Reloads all three data sources only when the boolean extra refresh_page is true; a null
     * intent or a missing extra counts as false.
     */
    private fun checkIntentExtras(intent: Intent?) {
        val refreshPage = intent?.getBooleanExtra("refresh_page", false) ?: false
        if (refreshPage) {
            showSnackBarGreen("Refreshing Data...")
            getDashboardData()
            CheckUserAccount()
            getBanner()
        }
    }

    /**
     * Shows a confirm dialog built from popup_delete_acc. Yes starts the delete request and no
     * dismisses the dialog.
     */
    private fun DeleteAccPopup() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_delete_acc, null)
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)

        val alertDialog = dialogBuilder.create()

        // The dialog closes at once; what happens next depends on DeleteAccount's callback.
        yesButton.setOnClickListener {
            alertDialog.dismiss()
            DeleteAccount()
        }

        noButton.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }


    /**
     * Shows a confirm dialog from popup_logout. Logout is done only on the device: it clears the
     * stored app key and user id, with no server call.
     */
    private fun showLogoutPopup() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.popup_logout, null)
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.yesButton)
        val noButton = dialogView.findViewById<TextView>(R.id.noButton)

        val alertDialog = dialogBuilder.create()

        // Blank credentials are written first, so any screen that reads SharedPrefUtils after this
        // sees the user as logged out.
        yesButton.setOnClickListener {

            SharedPrefUtils.setAppKey(this,"")
            SharedPrefUtils.setUserid(this,"")
            alertDialog.dismiss()
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing removes this dashboard from the back stack, so pressing back on the login
            // screen cannot return to it.
            finish()

        }

        noButton.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Fetches the game list and rebuilds the RecyclerView. A response that parses but whose status
     * is not "success" is treated as an ended session, and the user is sent to login.
     */
    fun getDashboardData()
    {
        // A new Retrofit instance is built on each call from the stored base URL plus
        // "/appapi/api/". The trailing slash is needed because Retrofit rejects a base URL that
        // does not end in one.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        // Gson JsonObject body carrying apikey, appkey, mid and userid; getBanner, DeleteAccount
        // and CheckUserAccount send the same four fields.
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))


        Log.e("APIIKEEYY",SharedPrefUtils.getMid(this))
        Log.e("APIIKEEYY",SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.GameList(jsonObject)

        call.enqueue(object : Callback<ResponseBody?>{
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only HTTP 200 with a body is parsed; every other outcome shows "fail" and stops
                // the refresh spinner.
                if(response.code() == 200)
                {
                    if(response.body() != null)
                    {
                        try {
                            // ResponseBody.string() reads the whole stream and can throw
                            // IOException, which is caught below with the JSON errors.
                            val resp_body = response.body()!!.string()
                            val json = JSONObject(resp_body)
                            val status = json.getString("status")
                            if(status == "success")
                            {
                                val mainjsonArray = json.getJSONArray("data")

                                // Clearing before the loop makes a reload replace the list instead
                                // of appending to it; if the data array is missing, getJSONArray
                                // throws first and the old list stays.
                                dashboardlist.clear()

                                    for(j in 0 until  mainjsonArray.length())
                                    {
                                        val json = mainjsonArray.getJSONObject(j)
                                        // Prefixing "" turns each JSON value into a String
                                        // whatever its JSON type; for example a numeric gameid 12
                                        // becomes "12". A missing key makes get throw
                                        // JSONException, which ends the whole parse.
                                        dashboardlist.add(DashboardModel(""+json.get("gameid"),
                                            ""+json.get("name"),
                                            ""+json.get("name_hindi"),
                                            ""+json.get("open_time"),
                                            ""+json.get("opentime_label"),
                                            ""+json.get("close_time"),
                                            ""+json.get("closetime_label"),
                                            ""+json.get("game_status"),
                                            ""+json.get("market_status"),
                                            ""+json.get("result"),
                                            ""+json.get("open_result_status"),
                                            ""+json.get("close_result_status"),
                                            ""+json.get("chart_url")
                                        ))
                                    }

                                // A new layout manager and adapter are attached on every success,
                                // so the scroll position starts at the top after each reload.
                                GameRV.layoutManager = LinearLayoutManager(this@MainDashboard)
                                dashboardAdapter = DashboardAdapter(this@MainDashboard,this@MainDashboard,dashboardlist)
                                GameRV.adapter = dashboardAdapter
                                swipeRefresh.isRefreshing = false
                            }
                            else {

                                // Any status other than "success" wipes the app key and user id
                                // and opens login, the same reset the logout dialog performs.
                                SharedPrefUtils.setAppKey(this@MainDashboard,"")
                                SharedPrefUtils.setUserid(this@MainDashboard,"")
                                val intent = Intent(this@MainDashboard, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                                swipeRefresh.isRefreshing = false
                            }

                        }
                        catch(e: IOException){
                            // Parse and read errors leave the previous list on screen and only
                            // report the failure.
                            showSnackBarRed("fail")
                            swipeRefresh.isRefreshing = false
                        } catch (e: JSONException)
                        {
                            showSnackBarRed("fail")
                            swipeRefresh.isRefreshing = false
                        }
                    }
                    else{
                        showSnackBarRed("fail")
                        swipeRefresh.isRefreshing = false
                    }
                }
                else{
                    showSnackBarRed("fail")
                    swipeRefresh.isRefreshing = false
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("fail")
                swipeRefresh.isRefreshing = false
            }

        })
    }

    /**
     * Loads banner images and their redirect links into the auto-scrolling slider. The slider is
     * hidden when the server returns an empty list, and a non-success status shows the server's
     * message.
     */
    fun getBanner()
    {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.marketBanners(jsonObject)

        call.enqueue(object : Callback<ResponseBody?>{
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if(response.code() == 200)
                {
                    if(response.body() != null)
                    {
                        try {
                            val resp_body = response.body()!!.string()
                            val json = JSONObject(resp_body)
                            val status = json.getString("status")
                            if(status == "success")
                            {
                                val mainjsonArray = json.getJSONArray("data")

                                // The banner list is cleared before refilling so repeated calls
                                // (from onCreate and refresh_page) don't duplicate banners.
                                sliderimglist.clear()

                                for(j in 0 until  mainjsonArray.length())
                                {
                                    val json = mainjsonArray.getJSONObject(j)
                                    sliderimglist.add(
                                        ImageSliderModel(""+json.get("banner"),
                                        ""+json.get("redirect_link")))
                                }

                                // When the data array is empty the slider is hidden completely, so
                                // no empty space is left on screen.
                                if(sliderimglist.isEmpty())
                                {
                                    image_slider.visibility = View.GONE
                                }
                                else
                                {
                                    image_slider.visibility = View.VISIBLE

                                    // display_time is read from the top-level response and parsed
                                    // as whole seconds; for example "4" gives a 4-second interval
                                    // passed to setScrollTimeInSec.
                                    val display_time = json.getString("display_time")
                                    val scrolltime = Integer.parseInt(display_time)

                                    imageSliderAdapter = SliderAdapter(sliderimglist)
                                    // The cycle direction is set once before the adapter is
                                    // attached and once after, with the values as they stand.
                                    image_slider.setAutoCycleDirection(0)
                                    image_slider.setSliderAdapter(imageSliderAdapter)
                                    image_slider.setAutoCycleDirection(2)
                                    image_slider.setIndicatorVisibility(false)
                                    image_slider.setScrollTimeInSec(scrolltime)
                                    image_slider.setAutoCycle(true)
                                    image_slider.startAutoCycle()
                                }

                            }
                            else {
                                // Unlike the other requests, a non-success status here shows the
                                // server's own message field.
                                showSnackBarRed(json.getString("message"))
                            }

                        }
                        catch(e: IOException){
                            showSnackBarRed("fail")
                        } catch (e: JSONException)
                        {
                            showSnackBarRed("fail")
                        }
                    }
                    else{
                        showSnackBarRed("fail")
                    }
                }
                else{
                    showSnackBarRed("fail")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("fail")
            }

        })
    }

    /**
     * Sends the delete-account request. Only a "success" status clears the stored user id and
     * moves to login; other outcomes show an error snackbar and keep the user here.
     */
    fun DeleteAccount()
    {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.deleteUserAccount(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if(response.code() == 200)
                {
                    if(response.body() != null)
                    {
                        try {
                            val resp_body = response.body()!!.string()
                            val json = JSONObject(resp_body)
                            val status = json.getString("status")
                            if(status == "success")
                            {
                                // The snackbar is shown just before the activity finishes, so it
                                // may disappear with this screen almost at once.
                                showSnackBarGreen(json.getString("message"))
                                // Only the user id is blanked here, while the logout path also
                                // blanks the app key.
                                SharedPrefUtils.setUserid(this@MainDashboard,"")
                                val intent = Intent(this@MainDashboard, LoginActivity::class.java)
                                startActivity(intent)
                                finish()

                            }
                            else{
                                // Every non-success status shows this same fixed text, whatever
                                // the server's actual reason was.
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            showSnackBarRed("Catch")
                        }
                    }
                    else{
                        showSnackBarRed("Response Body Error")
                    }
                }
                else{
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }

        })
    }

    /**
     * Fetches the account's wallet balance and app settings. It stores deposit limits and withdraw
     * hours in SharedPrefs, fills wallet_amount, share_msg and applink, and redirects demo
     * accounts.
     */
    fun CheckUserAccount()
    {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

        Log.e("APIKEEYYY",SharedPrefUtils.getMid(this))
        Log.e("APIKEEYYY",SharedPrefUtils.getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if(response.code() == 200)
                {
                    if(response.body() != null)
                    {
                        try {
                            val resp_body = response.body()!!.string()
                            val json = JSONObject(resp_body)
                            val status = json.getString("status")
                            if(status == "success")
                            {
                                // The data value is re-serialised and parsed again as an object.
                                // It holds the balance object under key "0" and an appsetting
                                // object that in turn keeps its settings under its own key "0".
                                val jsondata = json.get("data").toString()
                                val datajsonObject  = JSONObject(jsondata)

                                // The balance object supplies walletbalance and user_demo; any of
                                // these keys missing throws JSONException, and the "Catch"
                                // snackbar is shown.
                                val appbalance = datajsonObject.get("0").toString()
                                val appbalanceobj = JSONObject(appbalance)

                                val appsetting = datajsonObject.get("appsetting").toString()
                                val appsettingobj = JSONObject(appsetting)

                                // The settings object supplies max_deposit, min_deposit,
                                // withdraw_opentime, withdraw_closetime, share_message and
                                // app_link, read in that order below.
                                val appset = appsettingobj.get("0").toString()
                                val settingobj = JSONObject(appset)

                                // Deposit limits and withdraw hours are stored as the raw strings
                                // the server sends, for other screens to read through
                                // SharedPrefUtils.
                                SharedPrefUtils.setMaxDeposite(this@MainDashboard, settingobj.getString("max_deposit"))
                                SharedPrefUtils.setMinDeposite(this@MainDashboard, settingobj.getString("min_deposit"))
                                SharedPrefUtils.setWithdrawOpenTime(this@MainDashboard,settingobj.getString("withdraw_opentime"))
                                SharedPrefUtils.setWithdrawCloseTime(this@MainDashboard,settingobj.getString("withdraw_closetime"))
                                // Shows the balance text exactly as received, with no formatting
                                // or number parsing.
                                wallet_amount.text = appbalanceobj.getString("walletbalance")
                                share_msg = settingobj.getString("share_message")
                                applink = settingobj.getString("app_link")

                                // A user_demo value of "1" swaps this screen for DemoDashboard;
                                // any other value, "0" for example, keeps the user here.
                                if (appbalanceobj.getString("user_demo") == "1")
                                {
                                    val intent = Intent(this@MainDashboard, DemoDashboard::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                            else{
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            showSnackBarRed("Catch")
                        }
                    }
                    else{
                        showSnackBarRed("Response Body Error")
                    }
                }
                else{
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }

        })

    }

    /**
     * Called by DashboardAdapter when a game row is selected. It saves that game's timing and
     * result state, then opens MainBazar.
     */
    override fun Dashdata(itemviewmodel: DashboardModel, pos: Int) {
        // Open time, both result statuses and the game id are written to SharedPrefUtils before
        // the launch; only the game name is sent as an intent extra.
        SharedPrefUtils.setOpenTime(this, itemviewmodel.open_time)
        SharedPrefUtils.setOpen_Result_Status(this, itemviewmodel.open_result_status)
        SharedPrefUtils.setClose_Result_Status(this, itemviewmodel.close_result_status)
        SharedPrefUtils.setGameId(this,itemviewmodel.gameid)

        // Each tap writes over the values stored by the previous tap, so the stored values always
        // describe the game tapped last.
        val intent = Intent(this, MainBazar::class.java)
        intent.putExtra("GameName",itemviewmodel.gamename)
        startActivity(intent)
    }

    /**
     * Called by DashboardAdapter for a row's chart action; it passes the row's chart_url to
     * WebViewActivity under the key chart_url.
     */
    override fun Dashchart(itemviewmodel: DashboardModel, pos: Int) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("chart_url",itemviewmodel.chart_url)
        startActivity(intent)
    }

    /**
     * onStart runs every time the activity becomes visible, including right after onCreate and on
     * return from any other screen, so the balance and game list are fetched again each time.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getDashboardData()

    }
}
