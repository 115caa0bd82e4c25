/*
 * Runs the wallet top-up screen. The user types or picks a point amount, which is checked against
 * the stored deposit limits before the server is asked for an order. The server's payment type
 * then picks one of two paths: a UPI app chooser, whose outcome arrives in onActivityResult, or an
 * in-screen payment WebView whose order is polled on a timer through getOrderIdStatus. Both paths
 * report the outcome to the server through addPoint and end in a success or failure dialog.
 * Network callbacks write refID, orderCheckID, paymentURL, the payee fields and webViewOpenCLose,
 * and later steps read them, so a successful getUserOrderId response must come before either
 * payment path. Every request builds its own Retrofit client on the stored base URL plus
 * "/appapi/api/".
 */
package com.fenvanor.bhm.Wallet

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Wallet.Adapter.SuggestPointAdapter
import com.fenvanor.bhm.Wallet.Model.SuggestPointModel
import com.google.gson.JsonObject

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Add_Cash : BaseActivity(), SuggestPointAdapter.SugestPoint {
    /**
     * Request code passed with the UPI chooser in payUsingUpi; the matching result is handled in
     * onActivityResult.
     */
    val Other_REQUEST_CODE = 58595
    lateinit var addamount: EditText
    /**
     * txnid, status, approval and response are filled from the UPI result extras in
     * onActivityResult; getOrderIdStatus also sends txnid and approval, so on the web path they
     * hold whatever the last UPI result left, or null.
     */
    var txnid: String? = null
    private var response: String? = null
    private var status: String? = null
    var approval: String? = null
    private var offlinepayment: ImageView? = null
    lateinit var webViewPayment: WebView
    private lateinit var addcash: TextView
    private lateinit var offlinePaymentCL: ConstraintLayout
    private lateinit var onlinePaymentCL: ConstraintLayout
    private lateinit var onlinePaymentBtn: TextView
    private lateinit var offlinePaymentBtn: TextView
    private lateinit var backbtn: ImageView
    private lateinit var walletbalance: TextView
    private lateinit var whatsapp: ImageView
    /**
     * Both limits are read once in onCreate as strings and parsed only when addcash is tapped;
     * CheckUserAccount later saves fresh limits to prefs, but these fields are not read again
     * until the screen is created anew.
     */
    private lateinit var mindeposite: String
    private lateinit var maxdeposite: String
    /**
     * holdername, upiid and merchantcode are lateinit and set only by a successful
     * CheckUserAccount response; payUsingUpi reads them, so that response must arrive before a UPI
     * payment starts.
     */
    private lateinit var holdername: String
    private lateinit var upiid: String
    private lateinit var merchantcode: String
    /**
     * Order reference from getUserOrderId, sent to the UPI app as the transaction reference
     * ("tr").
     */
    private var refID: String? = null
    private lateinit var webView: WebView
    private lateinit var progressView: ProgressBar
    /**
     * "web" selects the WebView path in getUserOrderId; any other value goes to the UPI chooser.
     */
    private var paymentType: String? = null
    /**
     * Set only on the web path, just before getPaymentWebDetails loads it.
     */
    private lateinit var paymentURL: String
    /**
     * "1" while a web-payment order is open. getUserOrderId sets it; success, poll timeout or a
     * manual close sets it back to "0". The back handlers read it to decide whether to run one
     * last status check.
     */
    var webViewOpenCLose: String = "0"
    /**
     * Sent by getOrderIdStatus; it is lateinit and set only on the web path, so status checks must
     * not run before a web order exists.
     */
    private lateinit var orderCheckID: String
    /**
     * The polling coroutine started by startCheckingOrderStatus; it is cancelled before a restart
     * and when the user closes the payment view.
     */
    private var orderStatusJob: Job? = null
    /**
     * Backing list for the suggestion grid; suggestPoints only appends to it and never clears it.
     */
    private lateinit var suggestpointlist: ArrayList<SuggestPointModel>
    private lateinit var suggestPointAdapter: SuggestPointAdapter
    private lateinit var SuggestPointRV: RecyclerView
    /**
     * amount, min and max are updated only when the field is non-empty; the empty case is rejected
     * first, so validation never compares against stale values.
     */
    var amount = 0
    var min = 0
    var max = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cash)

        // Created before suggestPoints runs, because its callback appends to this list.
        suggestpointlist = ArrayList()
        SuggestPointRV = findViewById(R.id.SuggestPointRV)
        addamount = findViewById(R.id.addamount)
        addcash = findViewById(R.id.addcash)
        walletbalance = findViewById(R.id.walletbalance)
        backbtn = findViewById(R.id.backbtn)
        onlinePaymentCL = findViewById(R.id.onlinePaymentCL)
        offlinePaymentCL = findViewById(R.id.offlinePaymentCL)
        onlinePaymentBtn = findViewById(R.id.onlinePaymentBtn)
        offlinePaymentBtn = findViewById(R.id.offlinePaymentBtn)
        whatsapp = findViewById(R.id.whatsapp)
        webView = findViewById(R.id.webview)
        progressView = findViewById(R.id.progressView)
        webViewPayment = findViewById(R.id.webViewPayment)
        val textView = findViewById<TextView>(R.id.myTextView)
        val copyButton = findViewById<ImageView>(R.id.copyButton)
        val textView1 = findViewById<TextView>(R.id.myTextView1)
        val copyButton1 = findViewById<ImageView>(R.id.copyButton1)
        // Both copy buttons put a fixed payee text on the clipboard for the offline-payment tab
        // and confirm with a toast.
        copyButton.setOnClickListener {
            val textToCopy = "sample.payee@freecharge"
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", textToCopy)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this@Add_Cash, "Text copied!", Toast.LENGTH_SHORT).show()
        }
        copyButton1.setOnClickListener {
            val textToCopy = "9000012345"
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", textToCopy)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this@Add_Cash, "Text copied!", Toast.LENGTH_SHORT).show()
        }

        mindeposite= SharedPrefUtils.getMinDeposite(this)
        maxdeposite=SharedPrefUtils.getMaxDeposite(this)

        // Opens a WhatsApp chat link for the number stored in prefs through an ACTION_VIEW intent.
        whatsapp.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
            startActivity(i)
        }
        // The two tab buttons swap which payment layout is visible and swap the dark and white
        // button styles, so exactly one tab looks selected.
        onlinePaymentBtn.setOnClickListener {
            offlinePaymentCL.visibility = View.GONE
            onlinePaymentCL.visibility = View.VISIBLE
            onlinePaymentBtn.setBackgroundResource(R.drawable.darkgreenbtngrad)
            offlinePaymentBtn.setBackgroundResource(R.drawable.whitebtngrad)
            onlinePaymentBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
            offlinePaymentBtn.setTextColor(ContextCompat.getColor(this, R.color.darkgreen))
        }
        offlinePaymentBtn.setOnClickListener {
            offlinePaymentCL.visibility = View.VISIBLE
            onlinePaymentCL.visibility = View.GONE
            offlinePaymentBtn.setBackgroundResource(R.drawable.darkgreenbtngrad)
            onlinePaymentBtn.setBackgroundResource(R.drawable.whitebtngrad)
            offlinePaymentBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
            onlinePaymentBtn.setTextColor(ContextCompat.getColor(this, R.color.darkgreen))
        }


        // Validation order: empty, below minimum, above maximum, then order. For example, with min
        // 100 and max 10000, entering 50 shows the minimum snackbar, 20000 shows the maximum one,
        // and 500 calls getUserOrderId("500") with the raw text.
        addcash.setOnClickListener {
            if (addamount.text.toString() != "") {
                amount = addamount.text.toString().toInt()
                min = mindeposite.toInt()
                max = maxdeposite.toInt()
            }

            if (addamount.text.toString() == "") {
                addamount.requestFocus()
                addamount.error = "Enter Amount"
            } else if (amount < min) {
                addamount.requestFocus()
                showSnackBarRed("Minimum deposit is $min points")
            } else if (amount > max) {
                addamount.requestFocus()
                showSnackBarRed("Maximum deposit is $max points")
            } else {
                getUserOrderId(addamount.text.toString())
            }
        }
        // Toolbar back. With a web order open, it hides the WebView, stops polling and runs one
        // final status check, showing the failure dialog if the order is not confirmed. Otherwise
        // it hides a visible WebView or closes the screen.
        backbtn.setOnClickListener {
            if (webViewOpenCLose == "1") {
                webViewPayment.visibility = View.GONE

                orderStatusJob?.cancel() // Stop loop if user closed it manually

                // Run suspend function in coroutine context
                lifecycleScope.launch {
                    val statusTrue = getOrderIdStatus()
                    if (!statusTrue) {
                        popupfail()
                    }
                    // Reset after the check whatever its result, so the next back press takes the
                    // plain hide-or-finish branch.
                    webViewOpenCLose = "0"
                }

            } else {
                if (webViewPayment.visibility == View.VISIBLE) {
                    webViewPayment.visibility = View.GONE
                } else {
                    finish()
                }
            }
        }
        // This callback does not look at webViewOpenCLose; it only hides a visible payment WebView
        // or finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webViewPayment.visibility == View.VISIBLE) {
                    webViewPayment.visibility = View.GONE
                } else {
                    finish()
                }
            }
        })
        // getHtmlDetails must configure the offline WebView before getOfflinePayment's callback
        // loads HTML into it; suggestPoints fills the amount grid.
        getHtmlDetails()
        getOfflinePayment()
        suggestPoints()
    }


    private fun getUpiPaymentUri(
        name: String, merchantcode: String, orderid: String, upiId: String,
        transactionNote: String, rupees: String
    ): Uri {
        return Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", upiId)
            .appendQueryParameter("pn", name)
            .appendQueryParameter("tr", orderid)
            .appendQueryParameter("mcc", merchantcode)
            .appendQueryParameter("tn", transactionNote)
            .appendQueryParameter("am", rupees)
            .appendQueryParameter("cu", "INR")
            .build()
    }

    fun payUsingUpi(rupees: String?) {
        val upiPayIntent = Intent(Intent.ACTION_VIEW)
        upiPayIntent.data = Uri.parse(
            getUpiPaymentUri(
                "" + holdername,
                "" + merchantcode,
                "" + refID,
                "" + upiid,
                "",
                "" + rupees
            ).toString()
        )

        val chooser = Intent.createChooser(upiPayIntent, "Pay with")

        // Checks that the chooser resolves before starting it; if nothing resolves, a toast
        // appears instead.
        if (chooser.resolveActivity(packageManager) != null) {
            startActivityForResult(chooser, Other_REQUEST_CODE, null)
        } else {
            Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the UPI app's extras "Status", "ApprovalRefNo", "txnId" and "response". When no data
     * Intent comes back, the fields are cleared, so addPoint receives nulls.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            status = data.getStringExtra("Status")
            approval = data.getStringExtra("ApprovalRefNo")
            txnid = data.getStringExtra("txnId")
            response = data.getStringExtra("response")
            Toast.makeText(this@Add_Cash, "" + status, Toast.LENGTH_SHORT).show()
            Toast.makeText(this@Add_Cash, "" + txnid, Toast.LENGTH_SHORT).show()
        } else {
            status = null
            approval = null
            txnid = null
        }
        // && binds tighter than ||, so this reads (OK and "SUCCESS") or (OK and "Success"). A
        // lowercase "success" or a cancelled result takes the failure branch.
        if (resultCode == RESULT_OK && status == "SUCCESS" || resultCode == RESULT_OK && status == "Success") {
            Log.e("result$status", "")
            Log.e("approval$approval", "")
            Log.e("txnid$txnid", "")
            // Both branches report to the server with the status lowercased, so failed and
            // cancelled attempts are recorded too; only the dialog differs.
            addPoint(txnid, approval, addamount.text.toString(), status?.lowercase(Locale.ROOT))
            popupsuccess()
        } else {
            addPoint(txnid, approval, addamount.text.toString(), status?.lowercase(Locale.ROOT))
            popupfail()
        }
    }

    /**
     * Shows the success dialog; its done button only dismisses it.
     */
    fun popupsuccess() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.payment_success_popup, null)
        dialogBuilder.setView(dialogView)
        val yes_button = dialogView.findViewById<TextView>(R.id.done)
        val alertDialog = dialogBuilder.create()
        yes_button.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Shows the failure dialog. Retry requests a new order with the current addamount text
     * directly, without the min/max checks made by the addcash handler.
     */
    fun popupfail() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.payment_fail_popup, null)
        dialogBuilder.setView(dialogView)
        val yes_button = dialogView.findViewById<TextView>(R.id.fail)
        val retry = dialogView.findViewById<TextView>(R.id.retry)
        val alertDialog = dialogBuilder.create()
        retry.setOnClickListener {
            getUserOrderId(addamount.text.toString())
            alertDialog.dismiss()
        }
        yes_button.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Reports a payment attempt to the addPoint endpoint with the user's keys, the transaction id,
     * the reference, the amount text and the status. order_id is always empty, and appname is
     * "UPI" on both the UPI and web paths.
     */
    fun addPoint(
        trxnid: String?,
        refno: String?,
        rupees: String?,
        trxnstatus: String?
    ) {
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
        jsonObject.addProperty("order_id", "")
        jsonObject.addProperty("trxn_id", trxnid)
        jsonObject.addProperty("ref_no", refno)
        jsonObject.addProperty("amount", rupees)
        jsonObject.addProperty("trxn_status", trxnstatus)
        jsonObject.addProperty("appname", "UPI")
        Log.e("APIKEEY", SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
        Log.e("APIKEEY", SharedPrefUtils.getMid(this))
        Log.e("APIKEEY", SharedPrefUtils.getUserid(this))
        val call = retrofitAPI.addPoint(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val res = JSONObject(responseBody.string())
                            if (res.getString("status") == "success") {
                                val stsmsg = res.getString("message")
                                showSnackBarGreen(stsmsg)
                                // Shows the returned wallet_balance string as is, without the
                                // currency prefix that CheckUserAccount adds.
                                walletbalance.text = res.getString("wallet_balance")
                            } else {
                                val stsmsg = res.getString("message")
                                showSnackBarRed(stsmsg)
                            }
                        } catch (e: JSONException) {
                            // A malformed body or a missing key surfaces as JSONException here;
                            // HTTP errors, a null body and transport failures each get their own
                            // red snackbar.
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
     * Loads the account and app settings. It runs from onStart, so it repeats each time the screen
     * starts again. The user record sits at data["0"] and the settings at data.appsetting["0"];
     * each nested value is turned back into a string and reparsed as a JSONObject.
     */
    fun CheckUserAccount() {
        val retrofitAPI = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call = retrofitAPI.checkUserAccount(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val res = JSONObject(responseBody.string())
                            if (res.getString("status") == "success") {
                                val data = res["data"].toString()
                                val dataObj = JSONObject(data)
                                val dataobj1 = dataObj["0"].toString()
                                val userdata = JSONObject(dataobj1)
                                val appsetting = dataObj["appsetting"].toString()
                                val jsonsetting = JSONObject(appsetting)
                                val settingobj1 = jsonsetting["0"].toString()
                                val settingData = JSONObject(settingobj1)
                                // The balance is shown with the currency string resource, a space,
                                // then the server value.
                                walletbalance.text = resources.getString(R.string.Rs) + " " +
                                        userdata.getString("walletbalance")

                                holdername = settingData.getString("merchantname")
                                upiid = settingData.getString("upi_id")
                                merchantcode = settingData.getString("merchantcode")
                                val maxdepost = settingData.getString("max_deposit")
                                // The limits are saved to prefs, but this activity's min/max
                                // fields only pick them up the next time onCreate runs.
                                SharedPrefUtils.setMaxDeposite(this@Add_Cash, maxdepost)
                                val mindeposit = settingData.getString("min_deposit")
                                SharedPrefUtils.setMinDeposite(this@Add_Cash, mindeposit)
                                // Demo accounts ("1") are sent to DemoDashboard and this screen
                                // finishes.
                                if (userdata.getString("user_demo") == "1") {
                                    val intent = Intent(this@Add_Cash, DemoDashboard::class.java)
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Sets up the WebView that shows the offline-payment instructions; a plain WebViewClient keeps
     * link loads inside the view instead of opening a browser.
     */
    private fun getHtmlDetails() {
        val settings = webView.settings
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.setSupportZoom(true)
        webView.webViewClient = WebViewClient()
    }

    /**
     * Fetches the offline-payment HTML. An empty data object hides both the instructions view and
     * the WhatsApp button; otherwise data["0"].content is rendered.
     */
    fun getOfflinePayment() {
        val retrofitAPI = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        Log.e("APIKEEEY", SharedPrefUtils.getUserid(this))
        val call = retrofitAPI.paymentofflinemsg(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SetJavaScriptEnabled")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val res = JSONObject(responseBody.string())
                            if (res.getString("status") == "success") {
                                // Compares the serialized text, so only an object with no keys
                                // ("{}") counts as no content.
                                if (res["data"].toString() == "{}") {
                                    webView.visibility = View.INVISIBLE
                                    whatsapp.visibility = View.INVISIBLE
                                } else {
                                    val data = res["data"].toString()
                                    val dataObj = JSONObject(data)
                                    val dataobj1 = dataObj["0"].toString()
                                    val userdata = JSONObject(dataobj1)

                                    // `content` holds the HTML to show
                                    val htmlContent = userdata.getString("content").trimIndent()

                                    // loadData takes the HTML string, its MIME type and encoding
                                    // and renders it without fetching a URL.
                                    webView.loadData(htmlContent, "text/html", "UTF-8")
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * Asks the server for an order for the entered points and shows the progress bar until a
     * response comes. On success it stores refID and payment_type, then starts either the web or
     * the UPI path. Every exit path hides the progress bar.
     */
    private fun getUserOrderId(pointValue: String) {
        progressView.visibility = View.VISIBLE
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        jsonObject.addProperty("point", pointValue)
        val call = retrofitAPI.getUserOrderID(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SuspiciousIndentation")
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val jsonObject = JSONObject(responseBody.string())
                            // optString returns an empty string when "status" is missing, so a
                            // missing status lands in the "User not Register" branch instead of
                            // throwing.
                            if (jsonObject.optString("status") == "success") {
                                refID = jsonObject.getString("refid")
                                paymentType = jsonObject.getString("payment_type")
                                progressView.visibility = View.GONE
                                if (paymentType == "web") {
                                    // On the web path, the flag, orderCheckID and paymentURL must
                                    // be set before getPaymentWebDetails and
                                    // startCheckingOrderStatus run, because both read them.
                                    webViewOpenCLose = "1"
                                    orderCheckID = jsonObject.getString("ordercheck_id")
                                    paymentURL = jsonObject.getString("payment_url")
                                    webViewPayment.visibility = View.VISIBLE
                                    getPaymentWebDetails()
                                    startCheckingOrderStatus()
                                } else {
                                    // The same point string is passed on as the rupee amount for
                                    // the UPI intent.
                                    payUsingUpi(pointValue)
                                }

                            } else {
                                showSnackBarRed("User not Register")
                                progressView.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            showSnackBarRed("Catch UserOrderID")
                            progressView.visibility = View.GONE
                        }
                    } else {
                        showSnackBarRed("Response Body Error")
                        progressView.visibility = View.GONE
                    }
                } else {
                    showSnackBarRed("Response 200 Error")
                    progressView.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
                progressView.visibility = View.GONE
            }
        })
    }



    /**
     * Polls the web order in the background. Cancelling the old job first keeps one poller at a
     * time.
     */
    private fun startCheckingOrderStatus() {
        orderStatusJob?.cancel()
        orderStatusJob = lifecycleScope.launch {
            // The waits add up, so checks run about 105 s, 165 s, 225 s and 285 s after the start,
            // plus request time; the first success ends the loop.
            val delays = listOf(105000L, 60000L, 60000L, 60000L)
            for ((index, delayTime) in delays.withIndex()) {
                delay(delayTime)

                // Stops if the job was cancelled, for example by the back handlers, while it
                // waited.
                if (!isActive) return@launch

                val success = getOrderIdStatus()

                if (success) {
                    return@launch
                }

                // Only after the fourth check fails does it close the WebView, clear the flag and
                // show the failure dialog.
                if (index == delays.lastIndex) {
                    // Last attempt was done, now show timeout
                    withContext(Dispatchers.Main) {
                        webViewPayment.visibility = View.GONE
                        webViewOpenCLose = "0"
                        popupfail()
                    }
                }
            }
        }
    }


    /**
     * Makes one blocking status request on the IO dispatcher for orderCheckID. It returns true
     * only for an HTTP success with a body whose status is "success". Non-success replies, empty
     * bodies and any exception return false, so the poller counts network errors as not paid yet.
     */
    suspend fun getOrderIdStatus(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val retrofit = Retrofit.Builder()
                    .baseUrl(SharedPrefUtils.getBaseUrl(this@Add_Cash) + "/appapi/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                val api = retrofit.create(ApiPlaceHolder::class.java)

                val jsonObject = JsonObject().apply {
                    addProperty("apikey", SharedPrefUtils.getApikey(this@Add_Cash))
                    addProperty("userid", SharedPrefUtils.getUserid(this@Add_Cash))
                    addProperty("orderid", orderCheckID)
                }

                Log.e("ApiResponseCheck", orderCheckID)
                val response = api.getUserOrderIDStatus(jsonObject).execute()
                val responseBody = response.body()

                if (response.isSuccessful && responseBody != null) {
                    val json = JSONObject(responseBody.string())
                    if (json.getString("status") == "success") {
                        // UI changes and the success report must run on the main thread, so this
                        // block switches back to it before returning true.
                        withContext(Dispatchers.Main) {
                            webViewPayment.visibility = View.GONE
                            // The status sent is always "success"; txnid and approval come from
                            // the last UPI result and may be null here.
                            addPoint(txnid, approval, addamount.text.toString(), "success")
                            webViewOpenCLose = "0"
                            popupsuccess()
                        }
                        return@withContext true
                    }
                }
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }






    /**
     * Sets up the WebView for the online payment page and loads paymentURL into it. Both
     * shouldOverrideUrlLoading overloads send URLs to handleUrl; the String overload serves older
     * Android versions that do not call the request-based one.
     */
    private fun getPaymentWebDetails() {
        val webSettings = webViewPayment.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)

        // 1. Enable Wide Viewport and Overview Mode
        webSettings.loadWithOverviewMode = true       // Zooms content out to fit width initially
        webSettings.useWideViewPort = true            // Respects the HTML meta viewport tag

        // 2. Enable Zoom Controls
        webSettings.builtInZoomControls = true        // Allow zooming gestures (pinch to zoom)
        webSettings.displayZoomControls = false       // Hide the visible +/- buttons

        // 3. Ensure support for zooming is on
        webSettings.setSupportZoom(true)

        webViewPayment.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                return handleUrl(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return handleUrl(view, url)
            }

            private fun handleUrl(view: WebView, url: String?): Boolean {
                if (url == null) return false

                return when {
                    // Web links are loaded in the same view and reported as handled; because
                    // "https" also starts with "http", the first test covers both.
                    url.startsWith("http") || url.startsWith("https") -> {
                        view.loadUrl(url)
                        true
                    }
                    url.startsWith("paytmmp://") || url.startsWith("intent://") || url.startsWith("upi://") -> {
                        openInExternalApp(view.context, url)
                        true
                    }
                    else -> false
                }
            }
        }

        webViewPayment.webChromeClient = WebChromeClient()
        webViewPayment.loadUrl(paymentURL)
    }

    private fun openInExternalApp(context: Context, url: String) {
        try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // Check fallback URL if provided
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                if (!fallbackUrl.isNullOrEmpty()) {
                    val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(fallbackIntent)
                } else {
                    // If no app or fallback, open as a generic view
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(browserIntent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "No app found to handle payment.", Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * Loads the suggested amounts. The response's "rates" object holds one entry per key, each
     * with an id and a point value, and the entries are added to the grid in the order the
     * JSONObject's keys iterate.
     */
    private fun suggestPoints() {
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

        val call = retrofitAPI.suggestPoints(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        try {
                            val res = JSONObject(responseBody.string())
                            if (res.getString("status") == "success") {
                                val data = res["rates"].toString()
                                val dataobj = JSONObject(data)
                                val keys = dataobj.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val userdata = dataobj[key].toString()
                                    val dataobj1 = JSONObject(userdata)
                                    val id = dataobj1.getString("id")
                                    val userpoint = dataobj1.getString("point")
                                    suggestpointlist.add(SuggestPointModel(id, userpoint))
                                    // The adapter and three-column grid are rebuilt on every
                                    // entry; after the last key the grid shows the full list.
                                    suggestPointAdapter =
                                        SuggestPointAdapter(this@Add_Cash, suggestpointlist)
                                    val layoutManager = GridLayoutManager(this@Add_Cash, 3)
                                    SuggestPointRV.layoutManager = layoutManager
                                    SuggestPointRV.adapter =
                                        suggestPointAdapter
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

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }

    /**
     * With a web order open, it behaves like the toolbar back button: hide the view, stop polling,
     * run one final check. Otherwise super passes the press to the dispatcher callback registered
     * in onCreate.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webViewOpenCLose=="1"){
            //web view open and check payment status
            webViewPayment.visibility = View.GONE
            orderStatusJob?.cancel() // Stop loop if user manually exits

            lifecycleScope.launch {
                val statusTrue = getOrderIdStatus()
                if (!statusTrue) {
                    popupfail()
                }
                webViewOpenCLose="0"
            }
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Refreshes the balance, payee data and limits each time the activity starts again, such as
     * when the user returns from another app.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

    /**
     * Tapping a suggestion only fills the amount field; the user still has to press addcash, which
     * runs the usual validation.
     */
    override fun SuggestPointClick(itemviewmodel: SuggestPointModel, pos: Int) {
        addamount.setText(itemviewmodel.points)
    }


}
