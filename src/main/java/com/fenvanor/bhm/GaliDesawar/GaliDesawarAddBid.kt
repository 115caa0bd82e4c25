/*
 * Lets a player build a list of bids for one game variant and send them in one request. Each bid
 * pairs a digit from that variant's allowed set with a point amount. CheckUserAccount runs on
 * create and on every start, and it loads the wallet balance and the bid limits that the add-bid
 * handler waits for. Each accepted entry becomes a list row through addView, which keeps the bid
 * count and running point total in count and amt. The submit handler reads digit and point back
 * out of those rows and checks the total against the wallet. AddMultipleBid then posts them, and
 * on success it stores the new balance and clears the list.
 */
package com.fenvanor.bhm.GaliDesawar

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Wallet.Add_Cash
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The game variant is fixed once from the Tag extra. Bid limits, balance, row count and running
 * total live in fields that the click handlers and the network callbacks all read and write.
 */
class GaliDesawarAddBid : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var gamename: TextView
    private lateinit var wallet_amount: TextView
    private lateinit var currentdate: TextView
    private lateinit var tvdigit: TextView
    private lateinit var etdigit: AutoCompleteTextView
    private lateinit var digiterror: TextView
    private lateinit var etpoint: EditText
    private lateinit var pointerror: TextView
    private lateinit var addbid: AppCompatButton
    private lateinit var bids: TextView
    private lateinit var total: TextView
    private lateinit var list: LinearLayout
    private lateinit var submit: Button
    private lateinit var addpoint: TextView
    /**
     * gametitle, title and tag come from intent extras in onCreate; tag decides which digit set
     * and click handler are installed and is sent as game_type.
     */
    private lateinit var gametitle: String
    private lateinit var title: String
    private lateinit var tag: String
    /**
     * Set only by a successful CheckUserAccount response. The add-bid handlers test minbid with
     * isInitialized and ignore taps until it has been set.
     */
    private lateinit var maxbid: String
    private lateinit var minbid: String
    /**
     * Balance as text, written by CheckUserAccount just before minbid and again by a successful
     * submit. Because it is assigned first in the same block, a set minbid means wallet_amt is
     * also set.
     */
    private lateinit var wallet_amt: String
    /**
     * Running point total of all rows in the list, kept as text. It is assigned by addView and
     * adjusted by each row's remove icon.
     */
    lateinit var amt: String
    /**
     * min and max are copies of the bid limits, parsed on each add-bid tap that had points
     * entered; otherwise they keep the last parsed values.
     */
    var min: Int = 0
    var max = 0
    /**
     * count is the number of rows now in the list. addView raises it, each row's remove icon
     * lowers it, and a successful submit resets it to zero.
     */
    var count = 0
    /**
     * amount holds the points of the entry being validated, parsed from etpoint only when that
     * field is non-empty.
     */
    var amount = 0
    /**
     * Allowed digit strings for the current variant, used both as autocomplete suggestions and as
     * the exact-match test that an entered digit is valid.
     */
    var paymentname: ArrayList<String> = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_desawar_add_bid)
        backbtn = findViewById(R.id.backbtn)
        gamename = findViewById(R.id.gamename)
        wallet_amount = findViewById(R.id.wallet_amount)
        currentdate = findViewById(R.id.current_date)
        tvdigit = findViewById(R.id.tv_digit)
        etdigit = findViewById(R.id.et_digit)
        digiterror = findViewById(R.id.digit_error)
        etpoint = findViewById(R.id.point)
        pointerror = findViewById(R.id.point_error)
        addbid = findViewById(R.id.add_bid)
        bids = findViewById(R.id.no_of_bids)
        total = findViewById(R.id.total)
        list = findViewById(R.id.list)
        submit = findViewById(R.id.bid_submit)
        addpoint = findViewById(R.id.text2)

        gamename.setSelected(true)
        // Concatenating with the extra turns a missing extra into the text null rather than a null
        // reference. In that case tag matches none of the three variants below, and the add-bid
        // button gets no handler.
        gametitle = "" + intent.getStringExtra("GameName")
        title = "" + intent.getStringExtra("Title")
        tag = "" + intent.getStringExtra("Tag")
        gamename.setText("$gametitle   >  $title" + "                        ")
        backbtn.setOnClickListener {
            finish()
        }
        // Starts the asynchronous account load. onStart calls it again, so a first launch sends
        // two requests, and whichever response lands last sets the balance and limits.
        CheckUserAccount()
        val c = Calendar.getInstance().time
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val outFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        val daysName: String = outFormat.format(c)
        val formatedate: String = df.format(c)
        // Keeps the first three letters of the weekday name in the default locale, so in English
        // Monday shows as Mon before the formatted date.
        val s: String = daysName.substring(0, 3)
        currentdate.setText(s + " " + formatedate)
        // Only the branch whose tag matches fills paymentname and installs a click handler.
        // leftdigit and rightdigit allow the ten single digits, and jodidigit allows the hundred
        // two-character strings 00 to 99.
        if (tag.equals("leftdigit")) {
            paymentname.add("0")
            paymentname.add("1")
            paymentname.add("2")
            paymentname.add("3")
            paymentname.add("4")
            paymentname.add("5")
            paymentname.add("6")
            paymentname.add("7")
            paymentname.add("8")
            paymentname.add("9")
            val adapter: ArrayAdapter<String> =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            // A threshold of 1 shows suggestions as soon as one character is typed.
            etdigit.setThreshold(1)
            addbid.setOnClickListener {
                // Taps are ignored until CheckUserAccount has delivered the bid limits, which also
                // guarantees that wallet_amt has been assigned.
                if (!::minbid.isInitialized) return@setOnClickListener
                // min, max and amount are refreshed only when points were typed. An empty field
                // goes straight to the Enter points message below.
                if (etpoint.text.toString().length != 0) {
                    min = minbid.toInt()
                    max = maxbid.toInt()
                    Log.e("min" + min + " " + max, "")
                    amount = etpoint.text.toString().toInt()
                }
                // Checks run in a fixed order and only the first failure is shown: empty points,
                // below min, above max, then empty digit. With limits 10 and 1000, 5 points gives
                // the minimum message and 2000 the maximum one, before the digit is looked at.
                if (etpoint.text.toString().length == 0) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Minimum bid point" + min)
                } else if (amount > max) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Maximum bid point" + max)
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.setVisibility(View.VISIBLE)
                    digiterror.setText("Enter digit")
                } else {
                    // An empty or non-positive balance skips this block and falls through to the
                    // insufficient-balance path after it. The return below keeps a positive
                    // balance from reaching that path.
                    if (!wallet_amt.equals("")) {
                        if (wallet_amt.toInt() > 0) {
                            // Compares the balance with this entry's points only, not with the
                            // running total, which is checked again on submit. With a balance of
                            // 100, an entry of 150 points shows the add-cash link instead of
                            // adding a row.
                            if (wallet_amt.toInt() >= etpoint.text.toString().toInt()) {
                                submit.setEnabled(true)
                                // The digit must equal one of the allowed strings exactly, so for
                                // jodidigit 5 is rejected and 05 is accepted.
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView();
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.setVisibility(View.VISIBLE)
                                    digiterror.setText("Please enter valid digit")
                                }
                            } else {
                                val intent =
                                    Intent(this@GaliDesawarAddBid, Add_Cash::class.java)
                                addpoint.setVisibility(View.VISIBLE)
                                showSnackBarRed("Wallet doesn't have sufficient points")

                                // The add-cash link is rebound each time with an intent to
                                // Add_Cash. Returning from there runs onStart, which reloads the
                                // balance.
                                addpoint.setOnClickListener { startActivity(intent) }
                                submit.setEnabled(false)
                            }
                            return@setOnClickListener
                        }
                    }
                    val intent = Intent(this@GaliDesawarAddBid, Add_Cash::class.java)
                    addpoint.setVisibility(View.VISIBLE)
                    showSnackBarRed("No sufficiet balance in wallet")

                    addpoint.setOnClickListener { startActivity(intent) }
                    submit.setEnabled(false)
                }
            }
        }
        // Same validation and wallet flow as the leftdigit handler, with the same ten single
        // digits.
        if (tag.equals("rightdigit")) {
            paymentname.add("0")
            paymentname.add("1")
            paymentname.add("2")
            paymentname.add("3")
            paymentname.add("4")
            paymentname.add("5")
            paymentname.add("6")
            paymentname.add("7")
            paymentname.add("8")
            paymentname.add("9")
            val adapter: ArrayAdapter<String> =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            etdigit.setThreshold(1)
            addbid.setOnClickListener {
                if (!::minbid.isInitialized) return@setOnClickListener
                if (etpoint.text.toString().length != 0) {
                    min = minbid.toInt()
                    max = maxbid.toInt()
                    amount = etpoint.text.toString().toInt()
                }
                if (etpoint.text.toString().length == 0) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Minimum bid point" + min)
                } else if (amount > max) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Maximum bid point" + max)
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.setVisibility(View.VISIBLE)
                    digiterror.setText("Enter digit")
                } else {
                    if (!wallet_amt.equals("")) {
                        if (wallet_amt.toInt() > 0) {
                            if (wallet_amt.toInt() >= etpoint.text.toString().toInt()) {
                                submit.setEnabled(true)
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView();
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.setVisibility(View.VISIBLE)
                                    digiterror.setText("Please enter valid digit")
                                }
                            } else {
                                val intent =
                                    Intent(this@GaliDesawarAddBid, Add_Cash::class.java)
                                addpoint.setVisibility(View.VISIBLE)
                                showSnackBarRed("Wallet doesn't have sufficient points")

                                addpoint.setOnClickListener { startActivity(intent) }
                                submit.setEnabled(false)
                            }
                            return@setOnClickListener
                        }
                    }
                    val intent = Intent(this@GaliDesawarAddBid, Add_Cash::class.java)
                    addpoint.setVisibility(View.VISIBLE)
                    showSnackBarRed("No sufficiet balance in wallet")

                    addpoint.setOnClickListener { startActivity(intent) }
                    submit.setEnabled(false)
                }
            }
        }
        // Same flow as above, but the allowed set is the hundred two-character strings, so single
        // digits must be typed with a leading zero.
        if (tag.equals("jodidigit")) {
            paymentname.add("00")
            paymentname.add("01")
            paymentname.add("02")
            paymentname.add("03")
            paymentname.add("04")
            paymentname.add("05")
            paymentname.add("06")
            paymentname.add("07")
            paymentname.add("08")
            paymentname.add("09")
            paymentname.add("10")
            paymentname.add("11")
            paymentname.add("12")
            paymentname.add("13")
            paymentname.add("14")
            paymentname.add("15")
            paymentname.add("16")
            paymentname.add("17")
            paymentname.add("18")
            paymentname.add("19")
            paymentname.add("20")
            paymentname.add("21")
            paymentname.add("22")
            paymentname.add("23")
            paymentname.add("24")
            paymentname.add("25")
            paymentname.add("26")
            paymentname.add("27")
            paymentname.add("28")
            paymentname.add("29")
            paymentname.add("30")
            paymentname.add("31")
            paymentname.add("32")
            paymentname.add("33")
            paymentname.add("34")
            paymentname.add("35")
            paymentname.add("36")
            paymentname.add("37")
            paymentname.add("38")
            paymentname.add("39")
            paymentname.add("40")
            paymentname.add("41")
            paymentname.add("42")
            paymentname.add("43")
            paymentname.add("44")
            paymentname.add("45")
            paymentname.add("46")
            paymentname.add("47")
            paymentname.add("48")
            paymentname.add("49")
            paymentname.add("50")
            paymentname.add("51")
            paymentname.add("52")
            paymentname.add("53")
            paymentname.add("54")
            paymentname.add("55")
            paymentname.add("56")
            paymentname.add("57")
            paymentname.add("58")
            paymentname.add("59")
            paymentname.add("60")
            paymentname.add("61")
            paymentname.add("62")
            paymentname.add("63")
            paymentname.add("64")
            paymentname.add("65")
            paymentname.add("66")
            paymentname.add("67")
            paymentname.add("68")
            paymentname.add("69")
            paymentname.add("70")
            paymentname.add("71")
            paymentname.add("72")
            paymentname.add("73")
            paymentname.add("74")
            paymentname.add("75")
            paymentname.add("76")
            paymentname.add("77")
            paymentname.add("78")
            paymentname.add("79")
            paymentname.add("80")
            paymentname.add("81")
            paymentname.add("82")
            paymentname.add("83")
            paymentname.add("84")
            paymentname.add("85")
            paymentname.add("86")
            paymentname.add("87")
            paymentname.add("88")
            paymentname.add("89")
            paymentname.add("90")
            paymentname.add("91")
            paymentname.add("92")
            paymentname.add("93")
            paymentname.add("94")
            paymentname.add("95")
            paymentname.add("96")
            paymentname.add("97")
            paymentname.add("98")
            paymentname.add("99")
            val adapter: ArrayAdapter<String> =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            etdigit.setThreshold(1)
            addbid.setOnClickListener {
                if (!::minbid.isInitialized) return@setOnClickListener
                if (etpoint.text.toString().length != 0) {
                    min = minbid.toInt()
                    max = maxbid.toInt()
                    Log.e("min" + min + " " + max, "")
                    amount = etpoint.text.toString().toInt()
                }
                if (etpoint.text.toString().length == 0) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Minimum bid point" + min)
                } else if (amount > max) {
                    pointerror.setVisibility(View.VISIBLE)
                    pointerror.setText("Maximum bid point" + max)
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.setVisibility(View.VISIBLE)
                    digiterror.setText("Enter digit")
                } else {
                    if (!wallet_amt.equals("")) {
                        if (wallet_amt.toInt() > 0) {
                            if (wallet_amt.toInt() >= etpoint.text.toString().toInt()) {
                                submit.setEnabled(true)
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView();
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.setVisibility(View.VISIBLE)
                                    digiterror.setText("Please enter valid digit")
                                }
                            } else {
                                val intent =
                                    Intent(this@GaliDesawarAddBid, Add_Cash::class.java)
                                addpoint.setVisibility(View.VISIBLE)
                                showSnackBarRed("No sufficiet balance in wallet")

                                addpoint.setOnClickListener { startActivity(intent) }
                                submit.setEnabled(false)
                            }
                            return@setOnClickListener
                        }
                    }
                    val intent = Intent(this@GaliDesawarAddBid, Add_Cash::class.java)
                    addpoint.setVisibility(View.VISIBLE)
                    showSnackBarRed("Wallet doesn't have sufficient points")

                    addpoint.setOnClickListener { startActivity(intent) }
                    submit.setEnabled(false)
                }
            }
        }
        // Rebuilds the bid array from the views in the list rather than from a separate store, so
        // the rows on screen are the only record of what will be sent.
        submit.setOnClickListener {
            // Collect the digit/point pair of every bid row in the list
            val jsonArray = JsonArray()
            val childCount = list.childCount
            var i = 0
            while (i < childCount) {
                val jsonObject = JsonObject()
                // Only direct children that are LinearLayoutCompat count as rows. Inside each one,
                // only direct TextView children with the points or digit id supply values.
                if (list.getChildAt(i) is LinearLayoutCompat) {
                    val ll = list.getChildAt(i) as LinearLayoutCompat
                    var point = ""
                    var digit = ""
                    val childCount1 = ll.childCount
                    var j = 0
                    while (j < childCount1) {
                        if (ll.getChildAt(j) is TextView) {
                            val tvpoint = ll.getChildAt(j) as TextView
                            val tvdigit = ll.getChildAt(j) as TextView
                            when (tvpoint.getId()) {
                                R.id.points -> {
                                    point = tvpoint.getText().toString()
                                }
                                R.id.digit -> {
                                    digit = tvdigit.getText().toString()
                                }
                            }
                            // Both properties are rewritten after every TextView child, so the
                            // object ends with the last digit and point seen in the row. A
                            // TextView with another id just re-adds the current values.
                            jsonObject.addProperty("digit", digit)
                            jsonObject.addProperty("point", point)
                        }
                        j++
                    }
                    jsonArray.add(jsonObject)
                }
                i++
            }
            // Compares the whole running total with the balance. For example, rows of 50 and 30
            // against a balance of 70 are refused here, although each passed on its own when
            // added.
            if (wallet_amt.toInt() >= amt.toInt()) {
                AddMultipleBid(jsonArray)
            } else {
                showSnackBarRed("Wallet doesn't have sufficient points")
            }
        }
    }

    /**
     * True only when there is an active network that reports itself connected. It says nothing
     * about whether the server can be reached.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    /**
     * Sends every collected row for the current game and variant in one request, together with the
     * stored credentials, the game id and tag as game_type.
     */
    private fun AddMultipleBid(jsonArray: JsonArray) {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        // Submit and both inputs are locked before the network check so a second tap cannot send
        // the list again while waiting. Every outcome below, including no network, re-enables
        // submit.
        submit.setEnabled(false)
        etdigit.setFocusableInTouchMode(false)
        etpoint.setFocusableInTouchMode(false)
        if (isNetworkConnected()) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
            jsonObject.addProperty("gameid", SharedPrefUtils.getGameId(this))
            jsonObject.addProperty("game_type", tag)
            jsonObject.add("bid", jsonArray)
            // Retrofit runs the request in the background and delivers onResponse or onFailure on
            // the Android main thread, so the view updates inside the callbacks run on the UI
            // thread.
            val call: Call<ResponseBody> = retrofitAPI.submitGalidesawarMultipleBid(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            // The list, counts and submit button are hidden as soon as a 200
                            // response with a body arrives, before the status field is read.
                            submit.setBackgroundDrawable(getDrawable(R.drawable.circular_border_shape))
                            submit.setVisibility(View.GONE)
                            list.setVisibility(View.GONE)
                            bids.setVisibility(View.GONE)
                            total.setVisibility(View.GONE)
                            try {
                                // ResponseBody.string reads the whole body and can be consumed
                                // only once, so the text is kept in s.
                                val s: String = response.body()!!.string()
                                val json = JSONObject(s)
                                if ((json.getString("status") == "success")) {
                                    Log.e("json res$json", "")
                                    val message = json.getString("message")
                                    showSnackBarGreen(message)
                                    // The new balance updates the label, the wallet_amt field used
                                    // by later checks, and the walletbalance entry in the gameapp
                                    // preferences.
                                    wallet_amount.setText(json.getString("walletbalance"))
                                    wallet_amt = json.getString("walletbalance")
                                    val sp =
                                        getSharedPreferences("gameapp", Context.MODE_PRIVATE)
                                    val editor = sp.edit()
                                    editor.putString("walletbalance", json.getString("walletbalance"))
                                    editor.apply()
                                    submit.setEnabled(true)
                                    // Clearing the rows and resetting count to zero means the next
                                    // addView treats its entry as the first and overwrites amt, so
                                    // the old total is not carried over.
                                    list.removeAllViews()
                                    count = 0
                                    etdigit.setText(null)
                                    etpoint.setText(null)
                                    etdigit.setFocusableInTouchMode(true)
                                    etpoint.setFocusableInTouchMode(true)
                                } else {
                                    val message = json.getString("message")
                                    showSnackBarRed(message)
                                    submit.setEnabled(true)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                submit.setEnabled(true)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                submit.setEnabled(true)
                            }
                        } else {
                            showSnackBarRed("Response Body Error")
                            submit.setEnabled(true)
                            etdigit.setFocusableInTouchMode(true)
                            etpoint.setFocusableInTouchMode(true)
                        }
                    } else {
                        showSnackBarRed("Response 200 Error")
                        submit.setEnabled(true)
                        etdigit.setFocusableInTouchMode(true)
                        etpoint.setFocusableInTouchMode(true)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.d("fail", "")
                    showSnackBarRed("Fail")
                    submit.setEnabled(true)
                    etdigit.setFocusableInTouchMode(true)
                    etpoint.setFocusableInTouchMode(true)
                }
            })
        } else {
            showSnackBarRed("No Internet!!")
            submit.setEnabled(true)
            etdigit.setFocusableInTouchMode(true)
            etpoint.setFocusableInTouchMode(true)
        }
    }

    /**
     * Loads the user's account and app settings and copies the balance and bid limits into fields.
     * Callers do not wait for it, which is why the add-bid handlers check minbid before use.
     */
    fun CheckUserAccount() {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val s: String = response.body()!!.string()
                            val json = JSONObject(s)
                            if ((json.getString("status") == "success")) {
                                // The payload nests objects keyed by the string 0. data.0 holds
                                // the user record, and data.appsetting.0 holds the settings record
                                // with min_bid and max_bid.
                                val s1: String = json.get("data").toString()
                                val json1 = JSONObject(s1)
                                val s2: String = json1.get("0").toString()
                                val json2 = JSONObject(s2)
                                val s3: String = json1.get("appsetting").toString()
                                val jsonsetting = JSONObject(s3)
                                val s4: String = jsonsetting.get("0").toString()
                                val json3 = JSONObject(s4)
                                // wallet_amt is assigned before minbid, which the add-bid handlers
                                // rely on when they test only minbid.
                                wallet_amt = json2.getString("walletbalance")
                                wallet_amount.setText(json2.getString("walletbalance"))
                                minbid = json3.getString("min_bid")
                                maxbid = json3.getString("max_bid")
                                // A demo account is sent to DemoDashboard and this screen is
                                // closed.
                                if ((json2.getString("user_demo") == "1")) {
                                    val intent = Intent(
                                        this@GaliDesawarAddBid,
                                        DemoDashboard::class.java
                                    )
                                    startActivity(intent)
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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Turns the current inputs into a list row and updates the summary. It is called only after
     * the points and digit have passed validation and the wallet check.
     */
    private fun addView() {
        pointerror.setVisibility(View.GONE)
        digiterror.setVisibility(View.GONE)
        submit.setEnabled(true)
        submit.setVisibility(View.VISIBLE)
        submit.setBackgroundDrawable(getDrawable(R.drawable.circular_border_shape))
        val row = layoutInflater.inflate(R.layout.bid_value_list_item, null, false)
        val type: TextView
        type = row.findViewById(R.id.game_type)
        type.setText(gamename.text.toString())
        // count is raised before amt is updated, so the count == 1 test below picks out the first
        // row since the list was last emptied.
        count++
        bids.setVisibility(View.VISIBLE)
        list.setVisibility(View.VISIBLE)
        bids.setText("$count Bids")
        val digit: TextView
        digit = row.findViewById(R.id.digit)
        digit.setText(etdigit.text.toString())
        val point: TextView
        point = row.findViewById(R.id.points)
        point.setText(etpoint.text.toString())
        val cross: ImageView
        cross = row.findViewById(R.id.cross2)
        cross.setVisibility(View.VISIBLE)
        val linearLayoutCompat: LinearLayoutCompat
        linearLayoutCompat = row.findViewById(R.id.main_layout)
        linearLayoutCompat.setVisibility(View.VISIBLE)
        // amt becomes the running total: rows of 50 then 30 give 50 and then 80. Later rows read
        // point, which was just set from etpoint, so it holds the same value.
        if ((count == 1)) {
            amt = etpoint.getText().toString()
        } else if ((count > 1)) {
            amt = (amt.toInt() + point.text.toString().toInt()).toString()
        }
        total.setVisibility(View.VISIBLE)
        total.setText("$amt Points use")
        // Inputs are cleared and made editable again for the next entry.
        etdigit.setText(null)
        etpoint.setText(null)
        etdigit.setFocusableInTouchMode(true)
        etpoint.setFocusableInTouchMode(true)
        // Each remove icon captures its own row and point view, so it subtracts exactly that row's
        // points. Removing the 50 row from a total of 80 leaves 30.
        cross.setOnClickListener {
            removeView(row)
            addpoint.setVisibility(View.GONE)
            count--
            bids.setText("$count Bids")
            amt = (amt.toInt() - point.text.toString().toInt()).toString()
            total.setVisibility(View.VISIBLE)
            total.setText("$amt Points use")
            // When the last row is removed, the summary and submit button are hidden again.
            if ((count == 0)) {
                bids.setVisibility(View.GONE)
                submit.setVisibility(View.GONE)
                total.setVisibility(View.GONE)
                removeView(row)
            }
        }
        // The row is added last, after its text and listener are set. Its position in list is the
        // order in which the bids are sent.
        list.addView(row)
    }

    /**
     * Removes one row view from the list. The caller is responsible for adjusting count and amt.
     */
    private fun removeView(view: View) {
        list.removeView(view)
    }

    /**
     * Reloads the balance and limits whenever the screen becomes visible again, such as after
     * returning from Add_Cash.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
