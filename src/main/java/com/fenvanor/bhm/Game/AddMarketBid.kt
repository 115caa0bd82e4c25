/*
 * Adds bids of one main-market bid type (the Tag extra from MainBazar) and submits them in one
 * request. Like StarlineAddBid and GaliDesawarAddBid it shows the market and type, the date, the
 * balance and min/max bid from the account check, and keeps a list of rows with count and total.
 * The main market adds the session (open or close, not for jodi and full sangam; open is not
 * offered once the open result is declared), the sangam panas and the motor types, which turn a
 * set of digits into one row per pana made only of those digits.
 */
package com.fenvanor.bhm.Game

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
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

class AddMarketBid : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var gamename: TextView
    private lateinit var wallet_amount: TextView
    private lateinit var currentdate: TextView
    private lateinit var tvdigit: TextView
    private lateinit var layoutdigit: View
    private lateinit var etdigit: AutoCompleteTextView
    private lateinit var digiterror: TextView
    private lateinit var layoutopenpana: View
    private lateinit var etopenpana: AutoCompleteTextView
    private lateinit var openpanaerror: TextView
    private lateinit var layoutclosepana: View
    private lateinit var etclosepana: AutoCompleteTextView
    private lateinit var closepanaerror: TextView
    private lateinit var etpoint: EditText
    private lateinit var pointerror: TextView
    private lateinit var radioGroup: RadioGroup
    private lateinit var radioOpen: RadioButton
    private lateinit var radioClose: RadioButton
    private lateinit var spdptpCL: ConstraintLayout
    private lateinit var cbSp: CheckBox
    private lateinit var cbDp: CheckBox
    private lateinit var cbTp: CheckBox
    private lateinit var addbid: AppCompatButton
    private lateinit var bids: TextView
    private lateinit var total: TextView
    private lateinit var list: LinearLayout
    private lateinit var submit: Button
    private lateinit var addpoint: TextView
    private lateinit var gametitle: String
    private lateinit var title: String
    private lateinit var tag: String
    /**
     * Bid limits as strings from the account check's app settings, parsed at each add. Until the
     * check answers both are "0", so any positive point count is turned away as over the maximum.
     */
    private var minbid = "0"
    private var maxbid = "0"
    /**
     * Balance as text, set by the account check and by each successful submit. It is empty until
     * the first answer, and addBid adds no rows while it is empty.
     */
    private var wallet_amt = ""
    /**
     * Number of rows in list and the sum of their points. addView raises both, a row's cross
     * lowers them by that row's own points, and a successful submit sets both to zero.
     */
    var count = 0
    var amt = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_market_bid)
        backbtn = findViewById(R.id.backbtn)
        gamename = findViewById(R.id.gamename)
        wallet_amount = findViewById(R.id.wallet_amount)
        currentdate = findViewById(R.id.current_date)
        tvdigit = findViewById(R.id.tv_digit)
        layoutdigit = findViewById(R.id.layout_digit)
        etdigit = findViewById(R.id.et_digit)
        digiterror = findViewById(R.id.digit_error)
        layoutopenpana = findViewById(R.id.layout_open_pana)
        etopenpana = findViewById(R.id.et_open_pana)
        openpanaerror = findViewById(R.id.open_pana_error)
        layoutclosepana = findViewById(R.id.layout_close_pana)
        etclosepana = findViewById(R.id.et_close_pana)
        closepanaerror = findViewById(R.id.close_pana_error)
        etpoint = findViewById(R.id.point)
        pointerror = findViewById(R.id.point_error)
        radioGroup = findViewById(R.id.radioGroup)
        radioOpen = findViewById(R.id.radioOpen)
        radioClose = findViewById(R.id.radioClose)
        spdptpCL = findViewById(R.id.spdptpCL)
        cbSp = findViewById(R.id.cbSp)
        cbDp = findViewById(R.id.cbDp)
        cbTp = findViewById(R.id.cbTp)
        addbid = findViewById(R.id.add_bid)
        bids = findViewById(R.id.no_of_bids)
        total = findViewById(R.id.total)
        list = findViewById(R.id.list)
        submit = findViewById(R.id.bid_submit)
        addpoint = findViewById(R.id.text2)

        gamename.isSelected = true
        // Prefixing "" turns a missing extra into the text "null", so a missing Tag matches no
        // type and falls to the single-digit branches.
        gametitle = "" + intent.getStringExtra("GameName")
        title = "" + intent.getStringExtra("Title")
        tag = "" + intent.getStringExtra("Tag")
        gamename.text = "$gametitle   >  $title                        "
        backbtn.setOnClickListener { finish() }
        // Fills the balance and the min and max bid that adds and submit check against; onStart
        // calls it again.
        CheckUserAccount()

        val c = Calendar.getInstance().time
        // Takes the first three letters of the weekday name, so the header reads like "Mon "
        // followed by the dd-MMM-yyyy date.
        val day = SimpleDateFormat("EEEE", Locale.getDefault()).format(c).substring(0, 3)
        currentdate.text = day + " " + SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(c)

        // Jodi and full sangam close at the open time, so they have no session choice; once the
        // open result is declared only the close session is left.
        if (tag == "jodidigit" || tag == "fullsangam") {
            radioGroup.visibility = View.GONE
        } else if (SharedPrefUtils.getOpen_Result_Status(this) == "true") {
            radioOpen.visibility = View.GONE
            radioClose.isChecked = true
        }
        // The SP, DP and TP boxes choose which pana kinds an spdptp add expands to; other types
        // hide them.
        spdptpCL.visibility = if (tag == "spdptp") View.VISIBLE else View.GONE
        // Sets the fields for the starting session, then again at each session change, since half
        // sangam swaps which pana it asks for.
        showSangamFields()
        radioGroup.setOnCheckedChangeListener { _, _ -> showSangamFields() }

        // Motor types get an empty list, so their free digit sets draw no suggestions; threshold 1
        // starts suggestions at the first typed character.
        etdigit.setAdapter(ContainsFilterAdapter(this, android.R.layout.simple_list_item_1, digitList()))
        etdigit.threshold = 1
        // Both pana boxes suggest from all 220 panas, the same set that rowsToAdd checks them
        // against.
        etopenpana.setAdapter(ContainsFilterAdapter(this, android.R.layout.simple_list_item_1, allPana))
        etopenpana.threshold = 1
        etclosepana.setAdapter(ContainsFilterAdapter(this, android.R.layout.simple_list_item_1, allPana))
        etclosepana.threshold = 1

        addbid.setOnClickListener { addBid() }
        // Sends every row now in list as one request, reading each row back from its digit and
        // points texts. The wallet check here uses amt, the running total of those rows.
        submit.setOnClickListener {
            val jsonarray = JsonArray()
            for (v in 0 until list.childCount) {
                // Children that are not LinearLayoutCompat rows are skipped.
                val main = list.getChildAt(v) as? LinearLayoutCompat ?: continue
                val jsonobject = JsonObject()
                jsonobject.addProperty("digit", main.findViewById<TextView>(R.id.digit).text.toString())
                jsonobject.addProperty("point", main.findViewById<TextView>(R.id.points).text.toString())
                jsonarray.add(jsonobject)
            }
            if (wallet_amt.toInt() >= amt) {
                AddMultipleBid(jsonarray)
            } else {
                showSnackBarRed("Wallet doesn't have sufficient points")
            }
        }
    }

    /**
     * Jodi and full sangam hide the radio group, so they count as the open session; that is also
     * the session their submit sends.
     */
    private fun isOpenSession(): Boolean = radioGroup.visibility == View.GONE || radioOpen.isChecked

    /**
     * Half sangam takes the open digit and close pana in the open session, the open pana and close
     * digit in the close session; full sangam takes both panas and no digit.
     */
    private fun showSangamFields() {
        val open = isOpenSession()
        layoutdigit.visibility = if (tag == "fullsangam") View.GONE else View.VISIBLE
        layoutopenpana.visibility =
            if (tag == "fullsangam" || (tag == "halfsangam" && !open)) View.VISIBLE else View.GONE
        layoutclosepana.visibility =
            if (tag == "fullsangam" || (tag == "halfsangam" && open)) View.VISIBLE else View.GONE
        // Single, double and triple pana take a three-digit pana in et_digit; motor types take a
        // free set of digits.
        tvdigit.text = when (tag) {
            "halfsangam" -> if (open) "Open Digit" else "Close Digit"
            "singlepana", "doublepana", "triplepana" -> "Enter Pana"
            "spmotor", "dpmotor", "tpmotor", "spdptp" -> "Enter Digits"
            else -> "Enter Digit"
        }
        // The hint follows the label, so for half sangam it changes with the session.
        etdigit.hint = tvdigit.text
    }

    /** The values et_digit accepts for this type; motor types take any set of digits. */
    private fun digitList(): List<String> = when (tag) {
        "jodidigit" -> (0..99).map { String.format(Locale.ROOT, "%02d", it) }
        "singlepana" -> panaOf(3)
        "doublepana" -> panaOf(2)
        "triplepana" -> panaOf(1)
        "spmotor", "dpmotor", "tpmotor", "spdptp" -> emptyList()
        else -> (0..9).map { "$it" }
    }

    /** The digit texts of the rows that one add makes, or null once a bad value shows its error. */
    private fun rowsToAdd(): List<String>? {
        val digit = etdigit.text.toString()
        val open = isOpenSession()
        // Each branch returns the row texts, or null through invalid with that field's error
        // shown. By this point addBid has checked the points and that et_digit is not empty where
        // it shows. Plain types take one value from digitList, such as "5" for single digit or
        // "07" for jodi.
        return when (tag) {
            "halfsangam" -> {
                // In the open session the close pana box is the one shown, and in the close
                // session the open pana box, as showSangamFields sets. Example: open with digit
                // "5" and pana "123" gives "5-123"; close gives "123-5".
                val pana = if (open) etclosepana else etopenpana
                val panaerror = if (open) closepanaerror else openpanaerror
                when {
                    digit !in digitList() -> invalid(digiterror)
                    pana.text.toString() !in allPana -> invalid(panaerror)
                    open -> listOf(digit + "-" + pana.text)
                    else -> listOf(pana.text.toString() + "-" + digit)
                }
            }
            "fullsangam" -> when {
                // Full sangam makes one row of the open and close pana joined by a dash, such as
                // "123-456".
                etopenpana.text.toString() !in allPana -> invalid(openpanaerror)
                etclosepana.text.toString() !in allPana -> invalid(closepanaerror)
                else -> listOf(etopenpana.text.toString() + "-" + etclosepana.text)
            }
            "spmotor", "dpmotor", "tpmotor", "spdptp" -> {
                // Each kind is a distinct-digit count for panaOf. spdptp takes only the ticked
                // boxes, so with none ticked the list is empty and the add is refused.
                val kinds = when (tag) {
                    "spmotor" -> listOf(3)
                    "dpmotor" -> listOf(2)
                    "tpmotor" -> listOf(1)
                    else -> listOfNotNull(3.takeIf { cbSp.isChecked }, 2.takeIf { cbDp.isChecked }, 1.takeIf { cbTp.isChecked })
                }
                // Keeps the panas made only of the typed digits. Example: spmotor with "1234"
                // gives 123, 124, 134 and 234, four rows; dpmotor with "12" gives 112 and 122. A
                // repeated typed digit changes nothing.
                val panas = kinds.flatMap { panaOf(it) }.filter { p -> p.all { it in digit } }
                // Any non-digit character refuses the add, even when some pana would match.
                if (digit.all { it.isDigit() } && panas.isNotEmpty()) panas else invalid(digiterror)
            }
            else -> if (digit in digitList()) listOf(digit) else invalid(digiterror)
        }
    }

    /**
     * Shows the given field's error and returns null, which ends addBid without adding rows.
     */
    private fun invalid(error: TextView): List<String>? {
        error.visibility = View.VISIBLE
        error.text = "Please enter valid digit"
        return null
    }

    /**
     * Checks in a fixed order: points present, at least min, at most max, digit present, then the
     * type's own checks. Errors from the last try are hidden first, and only the first failing
     * check shows its error.
     */
    private fun addBid() {
        pointerror.visibility = View.GONE
        digiterror.visibility = View.GONE
        openpanaerror.visibility = View.GONE
        closepanaerror.visibility = View.GONE
        val min = minbid.toInt()
        val max = maxbid.toInt()
        // A point text that is not a number counts as 0, so with a positive minimum it gets the
        // minimum message.
        val amount = etpoint.text.toString().toIntOrNull() ?: 0
        if (etpoint.text.toString().isEmpty()) {
            pointerror.visibility = View.VISIBLE
            pointerror.text = "Enter points"
        } else if (amount < min) {
            pointerror.visibility = View.VISIBLE
            pointerror.text = "Minimum bid point$min"
        } else if (amount > max) {
            pointerror.visibility = View.VISIBLE
            pointerror.text = "Maximum bid point$max"
        } else if (layoutdigit.visibility == View.VISIBLE && etdigit.text.toString().isEmpty()) {
            digiterror.visibility = View.VISIBLE
            digiterror.text = "Enter digit"
        } else {
            val rows = rowsToAdd() ?: return
            // An empty balance means the account check has not answered yet, so no row is added.
            // Otherwise the wallet must cover the rows already listed plus every new one. Example:
            // amt 100, 10 points and four motor rows need a balance of at least 140.
            if (wallet_amt != "" && wallet_amt.toInt() >= amt + amount * rows.size) {
                rows.forEach { addView(it, amount) }
                // Fields are cleared only after a successful add, so a refused add keeps the input
                // for correction.
                etdigit.setText(null)
                etopenpana.setText(null)
                etclosepana.setText(null)
                etpoint.setText(null)
            } else {
                addpoint.visibility = View.VISIBLE
                showSnackBarRed("Wallet doesn't have sufficient points")
                // Shows the add-points link, which opens Add_Cash.
                addpoint.setOnClickListener { startActivity(Intent(this, Add_Cash::class.java)) }
            }
        }
    }

    /**
     * Appends one row to list and updates count and amt. The row's cross removes it and takes back
     * exactly the points it added.
     */
    private fun addView(digitText: String, points: Int) {
        submit.isEnabled = true
        submit.visibility = View.VISIBLE
        // Inflated against list for its layout params, but added only at the end, after its cross
        // is wired.
        val row = layoutInflater.inflate(R.layout.bid_value_list_item, list, false)
        row.findViewById<TextView>(R.id.game_type).text = gamename.text
        row.findViewById<TextView>(R.id.digit).text = digitText
        row.findViewById<TextView>(R.id.points).text = "$points"
        count++
        amt += points
        showTotals()
        row.findViewById<ImageView>(R.id.cross2).setOnClickListener {
            list.removeView(row)
            addpoint.visibility = View.GONE
            count--
            amt -= points
            showTotals()
        }
        list.addView(row)
    }

    /**
     * Shows the list and hides the bid count, total and submit once no rows remain. Example: three
     * rows of 10 read "3 Bids" and "30 Points use".
     */
    private fun showTotals() {
        val shown = if (count > 0) View.VISIBLE else View.GONE
        list.visibility = View.VISIBLE
        bids.visibility = shown
        total.visibility = shown
        submit.visibility = shown
        bids.text = "$count Bids"
        total.text = "$amt Points use"
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    /**
     * Posts all rows in one request with the type and session. Submit is disabled while the
     * request is under way and enabled again in both callbacks.
     */
    private fun AddMultipleBid(jsonarray: JsonArray) {
        if (!isNetworkConnected()) {
            showSnackBarRed("No Internet!!")
            return
        }
        // Built per call from the stored base URL, so a changed BaseUrl takes effect on the next
        // submit.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        submit.isEnabled = false
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("gameid", SharedPrefUtils.getGameId(this))
        jsonObject.addProperty("game_type", tag)
        jsonObject.addProperty("session", if (isOpenSession()) "open" else "close")
        jsonObject.add("bid", jsonarray)
        val call: Call<ResponseBody> = retrofitAPI.marketSubmitBidMultiple(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                submit.isEnabled = true
                if (response.code() == 200 && response.body() != null) {
                    try {
                        val json = JSONObject(response.body()!!.string())
                        // On success the server's new balance replaces wallet_amt, and the list
                        // and totals are cleared. On any other status the rows stay for another
                        // try.
                        if (json.getString("status") == "success") {
                            showSnackBarGreen(json.getString("message"))
                            wallet_amt = json.getString("walletbalance")
                            wallet_amount.text = wallet_amt
                            list.removeAllViews()
                            count = 0
                            amt = 0
                            showTotals()
                        } else {
                            showSnackBarRed(json.getString("message"))
                        }
                    } catch (e: JSONException) {
                        showSnackBarRed("Catch")
                    } catch (e: IOException) {
                        showSnackBarRed("Catch")
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                submit.isEnabled = true
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Fetches the user and the app settings; the balance and the min and max bid it stores are
     * what addBid and submit check against.
     */
    fun CheckUserAccount() {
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
        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200 && response.body() != null) {
                    try {
                        val json = JSONObject(response.body()!!.string())
                        if (json.getString("status") == "success") {
                            // The user record sits under data key "0", and the settings under
                            // data.appsetting key "0".
                            val data = json.getJSONObject("data")
                            val user = data.getJSONObject("0")
                            val setting = data.getJSONObject("appsetting").getJSONObject("0")
                            wallet_amt = user.getString("walletbalance")
                            wallet_amount.text = wallet_amt
                            minbid = setting.getString("min_bid")
                            maxbid = setting.getString("max_bid")
                            // A demo user is sent to DemoDashboard and this screen closes.
                            if (user.getString("user_demo") == "1") {
                                startActivity(Intent(this@AddMarketBid, DemoDashboard::class.java))
                                finish()
                            }
                        } else {
                            showSnackBarRed("User not Register")
                        }
                    } catch (e: JSONException) {
                        showSnackBarRed("Catch")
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
     * Refreshes the balance and limits each time the screen comes to the front, such as on return
     * from Add_Cash. On first start this follows the call in onCreate.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

    companion object {
        /** Digits ordered as a pana is written: 1 to 9, then 0 as the highest. */
        private fun rank(c: Char) = if (c == '0') 10 else c - '0'

        /**
         * Panas whose digits stand in that order with the given number of different digits: 3 for
         * single, 2 for double, 1 for triple pana.
         */
        fun panaOf(distinct: Int): List<String> = (0..999).map { String.format(Locale.ROOT, "%03d", it) }
            .filter { p -> p.zipWithNext().all { (a, b) -> rank(a) <= rank(b) } && p.toSet().size == distinct }

        /**
         * Holds 120 single, 90 double and 10 triple panas, 220 in all. panaOf writes 0 to 999 as
         * three digits and keeps those whose digits never fall in rank. So "120" stays, since 0
         * ranks highest, while "102" goes. "100" counts as a double pana.
         */
        val allPana = panaOf(3) + panaOf(2) + panaOf(1)
    }
}
