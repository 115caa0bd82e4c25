/*
 * Runs the wallet withdrawal screen. The user picks a payout method with a radio button (UPI,
 * phone payment app or bank), keeps the saved details for it current through bottom sheets, enters
 * an amount and submits it; the screen also lists past withdrawals. SharedPrefUtils is the shared
 * state: server responses and sheet edits write payout details, payment type and the withdraw
 * window there, and the submit handler and WithdrawPayment read them back. onCreate binds views,
 * decides once whether the form is shown, and starts the details and history loads. onStart
 * refreshes account and payout data on every return. Every network method builds its own Retrofit
 * client and handles the reply in an asynchronous callback.
 */
package com.fenvanor.bhm.Wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils.getApikey
import com.fenvanor.bhm.Utils.SharedPrefUtils.getAppKey
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBankAccountHolderName
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBankAccountIFSCCode
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBankAccountName
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBankAccountNumber
import com.fenvanor.bhm.Utils.SharedPrefUtils.getBaseUrl
import com.fenvanor.bhm.Utils.SharedPrefUtils.getMid
import com.fenvanor.bhm.Utils.SharedPrefUtils.getPaymentType
import com.fenvanor.bhm.Utils.SharedPrefUtils.getPhoneWithdraw
import com.fenvanor.bhm.Utils.SharedPrefUtils.getPhoneWithdrtype
import com.fenvanor.bhm.Utils.SharedPrefUtils.getUpiId
import com.fenvanor.bhm.Utils.SharedPrefUtils.getUserid
import com.fenvanor.bhm.Utils.SharedPrefUtils.getWithdrawCloseTime
import com.fenvanor.bhm.Utils.SharedPrefUtils.getWithdrawOpenTime
import com.fenvanor.bhm.Utils.SharedPrefUtils.setBankAccountHolderName
import com.fenvanor.bhm.Utils.SharedPrefUtils.setBankAccountIFSCCode
import com.fenvanor.bhm.Utils.SharedPrefUtils.setBankAccountName
import com.fenvanor.bhm.Utils.SharedPrefUtils.setBankAccountNumber
import com.fenvanor.bhm.Utils.SharedPrefUtils.setPaymentType
import com.fenvanor.bhm.Utils.SharedPrefUtils.setPhoneWithdraw
import com.fenvanor.bhm.Utils.SharedPrefUtils.setPhoneWithdrtype
import com.fenvanor.bhm.Utils.SharedPrefUtils.setUpiId
import com.fenvanor.bhm.Utils.SharedPrefUtils.setWithdrawCloseTime
import com.fenvanor.bhm.Utils.SharedPrefUtils.setWithdrawOpenTime
import com.fenvanor.bhm.Wallet.Adapter.WithdrawalListAdapter
import com.fenvanor.bhm.Wallet.Model.WithdrawalListModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Withdraw_Cash : BaseActivity() {

    /**
     * Holds the payout-method buttons; only the checked button's label matters, through
     * radioButton.
     */
    private lateinit var radioGroup: RadioGroup
    /**
     * Always points at the checked button; submit compares its text with fixed labels to pick the
     * payout branch.
     */
    private lateinit var radioButton: RadioButton
    private lateinit var backbtn: ImageView
    /**
     * Label switches between "Update" and "Edit" depending on whether a UPI ID is stored; tapping
     * it opens the UPI sheet.
     */
    private lateinit var upiupdate: TextView
    private lateinit var phoneupdate: TextView
    private lateinit var bankupdate: TextView
    /**
     * Shows the stored UPI ID; submit treats empty text here as "no UPI ID saved".
     */
    private lateinit var savedupiid: TextView
    /**
     * Shows the stored phone number; empty text blocks the phone branch of submit.
     */
    private lateinit var savedphone: TextView
    /**
     * Shows only the stored account number; empty text blocks the bank branch of submit.
     */
    private lateinit var savedbankdetails: TextView
    /**
     * Display label for the window opening time, taken from the appsetting block in
     * CheckUserAccount and used only in the warning text.
     */
    private var opentimelable: String? = null
    /**
     * Display label for the window closing time, filled together with opentimelable.
     */
    private var closetimelable: String? = null
    private lateinit var submitbtn: TextView
    private lateinit var withdrawamount: EditText
    /**
     * Recreated on every tap of phoneupdate, so it only ever refers to the most recently opened
     * sheet.
     */
    private lateinit var bottomsheet_addphonenumber: BottomSheetDialog
    private lateinit var bottomsheet_addbankdetails: BottomSheetDialog
    private lateinit var bottomsheet_addupi: BottomSheetDialog
    private lateinit var walletbalance: TextView
    /**
     * Spinner entries for the phone sheet. The order must match the setSelection indexes 0, 1 and
     * 2 used when preselecting. The chosen string is stored as the phone withdraw type and later
     * sent as the payment target.
     */
    var payment: Array<String> = arrayOf("googlepay", "phonepe", "paytm")
    private lateinit var withdrawrv: RecyclerView
    /**
     * Backing list for the history adapter; cleared and refilled on each successful list response.
     */
    private lateinit var withdrawallist: ArrayList<WithdrawalListModel>
    private lateinit var withdrawheadertxt: TextView
    private lateinit var withdrawalListAdapter: WithdrawalListAdapter
    /**
     * Bound to the view with id textView56; its text is built from min_withdrawal in
     * CheckUserAccount.
     */
    private lateinit var minwithdrawal: TextView
    /**
     * Shown in place of the form when the current time falls outside the stored withdraw window.
     */
    private lateinit var withdrawtimewarning : TextView
    /**
     * Container for the withdrawal form; hidden outside the withdraw window.
     */
    private lateinit var withdrawcl : ConstraintLayout

    /**
     * Binds views, hides the form outside the window, picks the initial payout method, wires
     * listeners and starts the payment-details and history requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_cash)

        walletbalance = findViewById(R.id.walletbalance)
        backbtn = findViewById(R.id.backbtn)
        radioGroup = findViewById(R.id.radioGroup)
        upiupdate = findViewById(R.id.upiupdate)
        phoneupdate = findViewById(R.id.phoneupdate)
        bankupdate = findViewById(R.id.bankupdate)
        savedupiid = findViewById(R.id.savedupiid)
        savedphone = findViewById(R.id.savedphone)
        savedbankdetails = findViewById(R.id.savedbankdetails)
        submitbtn = findViewById(R.id.submitbtn)
        withdrawamount = findViewById(R.id.withdrawamount)
        withdrawrv = findViewById(R.id.withdrawrv)
        withdrawallist = ArrayList()
        withdrawheadertxt = findViewById(R.id.withdrawheadertxt)
        minwithdrawal = findViewById(R.id.textView56)
        withdrawtimewarning = findViewById(R.id.withdrawtimewarning)
        withdrawcl = findViewById(R.id.withdrawcl)

        // Formats the current time as HH:mm:ss and parses it back. Both sides of the later
        // comparisons then become a time of day on the same reference date, so only hours, minutes
        // and seconds count.
        val currentTime =
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val timeFormat = SimpleDateFormat("HH:mm:ss")

        val currenttime = timeFormat.parse(currentTime)
        // The stored open and close times must be in HH:mm:ss form to parse. CheckUserAccount
        // writes them, but it runs from onStart after this point, so this check uses values saved
        // on an earlier visit.
        val open_time = timeFormat.parse(getWithdrawOpenTime(this@Withdraw_Cash))
        val close_time = timeFormat.parse(getWithdrawCloseTime(this@Withdraw_Cash))


        // Comparisons are strict, so the window includes its ends. For example, with open 10:00:00
        // and close 18:00:00, a time of 09:30:00 takes this branch, 18:30:00 takes the next one,
        // and exactly 18:00:00 keeps the form visible. The check runs only once, when the screen
        // is created.
        if(currenttime.time < open_time.time ){
            withdrawcl.visibility = View.GONE
            withdrawtimewarning.visibility = View.VISIBLE
        }
        else if (currenttime.time> close_time.time ){
            withdrawcl.visibility = View.GONE
            withdrawtimewarning.visibility = View.VISIBLE
        }

        // Reads whichever button the layout marks as checked, so radioButton is set before any
        // click handler uses it.
        val selectedOption: Int = radioGroup.getCheckedRadioButtonId()
        radioButton = findViewById(selectedOption)
        // Also called from onStart, so the first launch requests payment details twice.
        getPaymentDetails()

        // Tracks the newly checked button and echoes its label in a toast.
        radioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedid ->
            radioButton = findViewById(checkedid)
            Toast.makeText(
                this@Withdraw_Cash, "" + radioButton.text, Toast.LENGTH_SHORT
            ).show()
        })

        // Closes the screen without saving anything.
        backbtn.setOnClickListener {
            finish()
        }

        // Each tap builds a new UPI sheet prefilled from stored values.
        upiupdate.setOnClickListener {
            bottomsheet_addupi()
        }

        phoneupdate.setOnClickListener {
            bottomsheet_addphonenumber()
        }

        bankupdate.setOnClickListener { bottomsheet_addbankdetails() }

        // Picks a branch by the checked button's visible label, so these strings must match the
        // layout exactly; any other label does nothing. Each branch first requires a saved detail,
        // then stores the payment type, then requires a non-empty amount. The type must be stored
        // before WithdrawPayment, which reads it back as the target.
        submitbtn.setOnClickListener {
            // The UPI branch needs a saved UPI ID, taken from the text already shown on screen.
            if (radioButton.text.toString() == "UPI ID Transfer") {
                if (savedupiid.text.toString().isEmpty()) {
                    showSnackBarRed("Enter UPI ID")
                } else {
                    // The target is stored as "upi" even if the amount check below then fails.
                    setPaymentType(this@Withdraw_Cash, "upi")
                    // Only emptiness is checked; the amount text is sent exactly as typed.
                    if (withdrawamount.text.toString() == "") {
                        withdrawamount.requestFocus()
                        withdrawamount.error = "Enter Amount"
                    } else {
                        WithdrawPayment(withdrawamount.text.toString())
                        // The keyboard is hidden and the field cleared right after the request is
                        // queued, whatever the server later replies.
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")
                    }
                }
            } else if (radioButton.text.toString() == "Phone Number") {
                if (savedphone.text.toString().isEmpty()) {
                    showSnackBarRed("Enter Phone Number")
                } else {
                    // For phone payouts the target is the stored app type, such as "paytm", rather
                    // than a fixed word.
                    setPaymentType(this@Withdraw_Cash, getPhoneWithdrtype(this@Withdraw_Cash))
                    if (withdrawamount.text.toString() == "") {
                        withdrawamount.requestFocus()
                        withdrawamount.error = "Enter Amount"
                    } else {
                        WithdrawPayment(withdrawamount.text.toString())
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")
                    }
                }
            } else if (radioButton.text.toString() == "Bank Transfer") {
                // The bank branch checks for an empty string with ==, which matches isEmpty in the
                // other branches.
                if (savedbankdetails.text.toString() == "") {
                    showSnackBarRed("Enter Bank Details")
                } else {
                    // Bank payouts use the fixed target "bank".
                    setPaymentType(this@Withdraw_Cash, "bank")
                    if (withdrawamount.text.toString() == "") {
                        withdrawamount.requestFocus()
                        withdrawamount.error = "Enter Amount"
                    } else {
                        WithdrawPayment(withdrawamount.text.toString())
                        submitbtn.hideKeyboard()
                        withdrawamount.setText("")
                    }
                }
            }
        }

        // Loads the withdrawal history once, when the screen is created; it is not reloaded in
        // onStart.
        getWithdrawalListData()

    }

    /**
     * Builds a fresh UPI sheet, prefills it from stored preferences, and on save stores the ID
     * locally, updates the screen, then sends it to the server.
     */
    private fun bottomsheet_addupi() {
        bottomsheet_addupi = BottomSheetDialog(this)
        bottomsheet_addupi.setContentView(R.layout.bottomsheet_addupi)
        val upiid = bottomsheet_addupi.findViewById<EditText>(R.id.upiid)
        val saveupiid = bottomsheet_addupi.findViewById<TextView>(R.id.saveupiid)
        val closebt = bottomsheet_addupi.findViewById<ImageView>(R.id.closebt)

        closebt?.setOnClickListener {
            bottomsheet_addupi.dismiss()
        }

        upiid?.setText(getUpiId(this))

        // The !! means the sheet layout must contain both the save button and the input field.
        saveupiid!!.setOnClickListener {
            if (upiid!!.text.toString().isEmpty()) {
                upiid.setError("Enter UPI ID")
            } else {
                // Stores the ID and shows it before the server call. If that call fails, the local
                // value stays until the next getPaymentDetails overwrites it.
                setUpiId(this@Withdraw_Cash, upiid.text.toString())
                savedupiid.setText(getUpiId(this@Withdraw_Cash))
                if (getUpiId(this@Withdraw_Cash) == "") {
                    upiupdate.text = "Update"
                } else {
                    upiupdate.text = "Edit"
                }

                // Sends the fixed type "upi" together with the entered ID.
                PaymentUpdate("upi", "" + upiid.text)

                // The sheet closes without waiting for the server reply.
                bottomsheet_addupi.dismiss()
            }

        }


        bottomsheet_addupi.show()
    }

    /**
     * Builds the phone sheet: number input, app spinner and hint. On save it stores the number and
     * chosen app locally and sends them to the server.
     */
    private fun bottomsheet_addphonenumber() {
        bottomsheet_addphonenumber = BottomSheetDialog(this)
        bottomsheet_addphonenumber.setContentView(R.layout.bottomsheet_addphonenumber)
        val phonenumber = bottomsheet_addphonenumber.findViewById<EditText>(R.id.phonenumber)
        val savephonenumber =
            bottomsheet_addphonenumber.findViewById<TextView>(R.id.savephonenumber)
        val paymenttype = bottomsheet_addphonenumber.findViewById<Spinner>(R.id.paymenttype)
        val paymenttypehint =
            bottomsheet_addphonenumber.findViewById<TextView>(R.id.paymenttypehint)
        val closebt = bottomsheet_addphonenumber.findViewById<ImageView>(R.id.closebt)

        closebt?.setOnClickListener {
            bottomsheet_addphonenumber.dismiss()
        }

        // Prefills the number from preferences.
        phonenumber?.setText(getPhoneWithdraw(this))

        // Fills the spinner from the payment array using a custom item layout.
        val ad = ArrayAdapter(this, R.layout.dropdown_item, payment)
        paymenttype!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        paymenttype.adapter = ad

        // Preselects the stored app. A stored value outside the three known names, such as "null"
        // written by getPaymentDetails, leaves the spinner at its default first item.
        if (getPhoneWithdrtype(this) == "googlepay") {
            paymenttype.setSelection(0)
        } else if (getPhoneWithdrtype(this) == "phonepe") {
            paymenttype.setSelection(1)
        } else if (getPhoneWithdrtype(this) == "paytm") {
            paymenttype.setSelection(2)
        }

        if (paymenttype.equals("")) {
            paymenttypehint!!.setVisibility(View.INVISIBLE)
        } else {
            paymenttypehint!!.setVisibility(View.VISIBLE)
        }

        // Rejects an empty number. Otherwise it stores the number, relabels phoneupdate and saves
        // the selected app name.
        savephonenumber!!.setOnClickListener {
            if (phonenumber!!.text.toString().isEmpty()) {
                phonenumber.setError("Enter Phone")
            } else {
                setPhoneWithdraw(this@Withdraw_Cash, phonenumber.text.toString())
                savedphone.text = getPhoneWithdraw(this@Withdraw_Cash)
                if (getPhoneWithdraw(this@Withdraw_Cash) == "") {
                    phoneupdate.text = "Update"
                } else {
                    phoneupdate.text = "Edit"
                }

                // The selected spinner string becomes the phone withdraw type, which submit later
                // stores as the payment type.
                setPhoneWithdrtype(this@Withdraw_Cash, paymenttype.selectedItem.toString())
                // The app name, not a fixed word, is sent as the type here, unlike the "upi" sent
                // from the UPI sheet.
                PaymentUpdate(
                    "" + paymenttype.selectedItem, "" + phonenumber.text
                )
                bottomsheet_addphonenumber.dismiss()
            }
        }
        bottomsheet_addphonenumber.show()
    }


    /**
     * Builds the bank sheet with all fields prefilled from preferences. Saving needs every field
     * non-empty and the two account numbers equal.
     */
    private fun bottomsheet_addbankdetails() {
        bottomsheet_addbankdetails = BottomSheetDialog(this)
        bottomsheet_addbankdetails.setContentView(R.layout.bottomsheet_addbankdetails)
        val accountnumber = bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountnumber)
        val confirmaccountnumber =
            bottomsheet_addbankdetails.findViewById<EditText>(R.id.confirmaccountnumber)
        val accountname = bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountname)
        val accountifsccode =
            bottomsheet_addbankdetails.findViewById<EditText>(R.id.accountifsccode)
        val bankname = bottomsheet_addbankdetails.findViewById<EditText>(R.id.bankname)
        val savebankdetails =
            bottomsheet_addbankdetails.findViewById<TextView>(R.id.savebankdetails)
        val closebt = bottomsheet_addbankdetails.findViewById<ImageView>(R.id.closebt)

        closebt?.setOnClickListener {
            bottomsheet_addbankdetails.dismiss()
        }

        accountnumber?.setText(getBankAccountNumber(this))
        // The confirmation field is prefilled with the stored number, so saving unchanged details
        // passes the match check.
        confirmaccountnumber?.setText(getBankAccountNumber(this))
        accountname?.setText(getBankAccountHolderName(this))
        accountifsccode?.setText(getBankAccountIFSCCode(this))
        bankname?.setText(getBankAccountName(this))

        // Checks fields in a fixed order: account number, confirmation, holder name, IFSC code,
        // bank name. It stops at the first empty one and marks it. Only when all are filled does
        // it compare the two account numbers.
        savebankdetails!!.setOnClickListener {
            if (accountnumber!!.text.toString().isEmpty()) {
                accountnumber.setError("Enter Account Number")
            } else if (confirmaccountnumber!!.text.toString().isEmpty()) {
                confirmaccountnumber.setError("Confirm Account Number")
            } else if (accountname!!.text.toString().isEmpty()) {
                accountname.setError("Enter Account Holder Number")
            } else if (accountifsccode!!.text.toString().isEmpty()) {
                accountifsccode.setError("Enter IFSC Code")
            } else if (bankname!!.text.toString().isEmpty()) {
                bankname.setError("Enter Bank Name")
            } else if (accountnumber.text.toString() == confirmaccountnumber.text.toString()) {
                // All four values are stored locally before the server call; the confirmation
                // field is not stored.
                setBankAccountNumber(this, accountnumber.text.toString())
                setBankAccountHolderName(this, accountname.text.toString())
                setBankAccountIFSCCode(this, accountifsccode.text.toString())
                setBankAccountName(this, bankname.text.toString())
                // Only the account number is shown on the main screen.
                savedbankdetails.text = getBankAccountNumber(this@Withdraw_Cash)
                if (getBankAccountNumber(this@Withdraw_Cash) == "") {
                    bankupdate.text = "Update"
                } else {
                    bankupdate.text = "Edit"
                }

                // The sheet's current text is sent and the sheet closes without waiting for the
                // reply.
                BankUpdate(
                    "" + accountnumber.text,
                    "" + accountname.text,
                    "" + accountifsccode.text,
                    "" + bankname.text
                )
                bottomsheet_addbankdetails.dismiss()
            } else {
                // Both calls run in sequence, so focus ends on the confirmation field.
                accountname.requestFocus()
                confirmaccountnumber.requestFocus()
                Toast.makeText(this, "Account Number Not matching", Toast.LENGTH_SHORT).show()
            }
        }
        bottomsheet_addbankdetails.show()
    }

    /**
     * Loads the account: it fills in the minimum withdrawal, stores the withdraw window and
     * labels, shows the balance, and sends demo users to DemoDashboard.
     */
    fun CheckUserAccount() {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        // ApiPlaceHolder defines the endpoints; the base URL is read from preferences on each
        // call.
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this))
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("userid", getUserid(this))

        val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
        // Retrofit on Android delivers this callback on the main thread, which is why views are
        // updated directly here.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // The body is read as a string once; it cannot be read again
                            // afterwards.
                            val responseOk = response.body()!!.string()
                            val responseJson = JSONObject(responseOk)
                            if (responseJson.getString("status") == "success") {
                                // Expects data to be an object with a "0" key holding the user and
                                // an "appsetting" key whose own "0" holds the settings. Example:
                                // {"status":"success","data":{"0":{"walletbalance":"500","user_demo":"0"},"appsetting":{"0":{...}}}}.
                                val data = responseJson.get("data").toString()
                                val dataJson = JSONObject(data)
                                val data1 = dataJson.get("0").toString()
                                val userJson = JSONObject(data1)

                                val appsetting = dataJson.get("appsetting").toString()
                                val appsetting1 = JSONObject(appsetting)
                                val appsetting2 = appsetting1.get("0").toString()
                                val appsetting3 = JSONObject(appsetting2)

                                // With min_withdrawal "100", the text reads "Minimum Withdrawal
                                // Amount" followed by a line with "100 Rs".
                                minwithdrawal.text = "Minimum Withdrawal Amount\n"+appsetting3.getString("min_withdrawal")+" Rs"

                                // These stored times are what onCreate compares against the next
                                // time the screen is created.
                                setWithdrawOpenTime(this@Withdraw_Cash,appsetting3.getString("withdraw_opentime"))
                                setWithdrawCloseTime(this@Withdraw_Cash,appsetting3.getString("withdraw_closetime"))
                                opentimelable = appsetting3.getString("opentime_label")
                                closetimelable = appsetting3.getString("closetime_label")

                                // The warning shows the human-readable labels, not the HH:mm:ss
                                // values used for the check.
                                withdrawtimewarning.text = "Withdraw Point request can be placed between\n"+opentimelable+" to "+closetimelable

                                // The balance is prefixed with the currency string resource and a
                                // space.
                                walletbalance.text =
                                    resources.getString(R.string.Rs) + " " + userJson.getString("walletbalance")

                                val user_demo = userJson.getString("user_demo")
                                // Only the exact string "1" counts as a demo user; the screen is
                                // then replaced by DemoDashboard and finished.
                                if (user_demo == "1") {
                                    val intent =
                                        Intent(this@Withdraw_Cash, DemoDashboard::class.java)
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
     * Posts a withdrawal of the given amount. The target comes from the stored payment type, so
     * callers must set it first, as submit does.
     */
    fun WithdrawPayment(amount: String) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this@Withdraw_Cash) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this@Withdraw_Cash))
        jsonObject.addProperty("appkey", getAppKey(this@Withdraw_Cash))
        jsonObject.addProperty("mid", getMid(this@Withdraw_Cash))
        jsonObject.addProperty("userid", getUserid(this@Withdraw_Cash))
        // The target is read from preferences at call time, not passed in as a parameter.
        jsonObject.addProperty("target", getPaymentType(this@Withdraw_Cash))
        jsonObject.addProperty("amount", amount)
        jsonObject.addProperty("securitypin", "0000")


        val call: Call<ResponseBody> = retrofitAPI.walletwithdraw(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val responseOk = response.body()!!.string()
                            val responseJson = JSONObject(responseOk)
                            // On success the server message and its data value are shown together,
                            // separated by a space. The balance and history are not reloaded here.
                            if (responseJson.getString("status") == "success") {
                                showSnackBarGreen(
                                    responseJson.getString("message") + " " + responseJson.getString("data")
                                )
                            } else {
                                showSnackBarRed(responseJson.getString("message"))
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
     * Sends a payout method to the server. The type is "upi" from the UPI sheet or the app name
     * from the phone sheet; the number is the ID or phone entered.
     */
    fun PaymentUpdate(type: String, number: String) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this))
        jsonObject.addProperty("appkey", getAppKey(this))
        jsonObject.addProperty("mid", getMid(this))
        jsonObject.addProperty("userid", getUserid(this))
        jsonObject.addProperty("type", type)
        jsonObject.addProperty("number", number)


        val call: Call<ResponseBody> = retrofitAPI.userpaymentupdate(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val responseOk = response.body()!!.string()
                            val responseJson = JSONObject(responseOk)
                            // The server's own message is shown for both success and failure.
                            if (responseJson.getString("status") == "success") {
                                showSnackBarGreen(responseJson.getString("message"))
                            } else {
                                showSnackBarRed(responseJson.getString("message"))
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
     * Sends bank details to the server. The caller has already stored them in preferences.
     */
    fun BankUpdate(
        accountnumber: String,
        accountname: String,
        ifsccode: String,
        bankname: String
    ) {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this))
        jsonObject.addProperty("appkey", getAppKey(this))
        // The body holds the credentials plus the four bank fields, in the names the endpoint
        // expects.
        jsonObject.addProperty("userid", getUserid(this))
        jsonObject.addProperty("account_number", accountnumber)
        jsonObject.addProperty("account_name", accountname)
        jsonObject.addProperty("ifsc_code", ifsccode)
        jsonObject.addProperty("bank_name", bankname)

        val call: Call<ResponseBody> = retrofitAPI.getBankDetailsUpdate(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val responseOk = response.body()!!.string()
                            val responseJson = JSONObject(responseOk)
                            if (responseJson.getString("status") == "success") {
                                // On success a fixed text is shown instead of the server message.
                                showSnackBarGreen("Bank Details Updated Successfully")
                            } else {
                                showSnackBarRed(responseJson.getString("message"))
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
     * Fetches the withdrawal history, rebuilds withdrawallist from the data array and attaches a
     * new adapter.
     */
    fun getWithdrawalListData() {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this@Withdraw_Cash) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this@Withdraw_Cash))
        jsonObject.addProperty("appkey", getAppKey(this@Withdraw_Cash))
        jsonObject.addProperty("mid", getMid(this@Withdraw_Cash))
        jsonObject.addProperty("userid", getUserid(this@Withdraw_Cash))

        val call: Call<ResponseBody> = retrofitAPI.getWalletList(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val responseOk = response.body()!!.string()
                            val responseJson = JSONObject(responseOk)
                            if (responseJson.getString("status") == "success") {
                                // data must be a JSON array; any other shape throws and is
                                // reported as "Error4".
                                val mainjsonArray: JSONArray = responseJson.getJSONArray("data")
                                // Clearing first keeps a reload from appending duplicates to the
                                // earlier rows.
                                withdrawallist.clear()
                                // For an empty array the range 0..-1 is empty, so the list stays
                                // empty.
                                for (j in 0..mainjsonArray.length() - 1) {
                                    val subjsonObject: JSONObject = mainjsonArray.getJSONObject(j)
                                    // Each field is turned into a string by concatenating it with
                                    // "". A JSON null becomes the text "null", and a missing key
                                    // throws.
                                    val id: String = "" + subjsonObject.get("id")
                                    val withdrawal_id: String = "" + subjsonObject.get("withdrawal_id")
                                    val withdraw_amount: String =
                                        "" + subjsonObject.get("withdraw_amount")
                                    val withdraw_status: String =
                                        "" + subjsonObject.get("withdraw_status")
                                    val payment_note: String =
                                        "" + subjsonObject.get("payment_note")
                                    val withdraw_date: String =
                                        "" + subjsonObject.get("withdraw_date")
                                    val withdraw_time: String =
                                        "" + subjsonObject.get("withdraw_time")
                                    // Rows are added in the order the server sends them.
                                    withdrawallist.add(
                                        WithdrawalListModel(
                                            id,
                                            withdrawal_id,
                                            withdraw_amount,
                                            withdraw_status,
                                            payment_note,
                                            withdraw_date,
                                            withdraw_time
                                        )
                                    )
                                    if (withdrawallist.size.equals("")) {
                                        withdrawheadertxt.visibility
                                    }

                                }
                                // A new layout manager and adapter are attached after every
                                // successful load, in place of any earlier ones.
                                withdrawrv.layoutManager = LinearLayoutManager(this@Withdraw_Cash)
                                withdrawalListAdapter = WithdrawalListAdapter(withdrawallist)
                                withdrawrv.adapter = withdrawalListAdapter

                            } else {
                                showSnackBarRed("Error")
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Error4")
                        }
                    } else {
                        showSnackBarRed("Error3")
                    }
                } else {
                    showSnackBarRed("Error2")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                showSnackBarRed("Error1")
            }
        })

    }

    /**
     * Loads the saved payout details from the server, writes all seven fields to preferences, then
     * updates the labels and saved-value views.
     */
    fun getPaymentDetails() {
        val retrofit = Retrofit.Builder().baseUrl(getBaseUrl(this@Withdraw_Cash) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", getApikey(this@Withdraw_Cash))
        jsonObject.addProperty("appkey", getAppKey(this@Withdraw_Cash))
        jsonObject.addProperty("mid", getMid(this@Withdraw_Cash))
        jsonObject.addProperty("userid", getUserid(this@Withdraw_Cash))

        val call: Call<ResponseBody> = retrofitAPI.paymentdetails(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val responseOk = response.body()!!.string()
                            val responseJson = JSONObject(responseOk)
                            if (responseJson.getString("status") == "success") {
                                // data arrives as a nested object and is parsed again from its
                                // string form.
                                val data: String = responseJson.getString("data")
                                val subjsonObject: JSONObject = JSONObject(data)

                                // Every field is written before any check, so a JSON null is
                                // stored as the string "null".
                                setPhoneWithdrtype(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("phone_apptype")
                                )
                                setPhoneWithdraw(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("phone")
                                )
                                setUpiId(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("upi_id")
                                )
                                setBankAccountNumber(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("account_number")
                                )
                                setBankAccountHolderName(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("account_name")
                                )
                                setBankAccountIFSCCode(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("bank_ifsccode")
                                )
                                setBankAccountName(
                                    this@Withdraw_Cash,
                                    subjsonObject.getString("bank_name")
                                )


                                // A value counts as present only if it is neither "null" nor
                                // empty. When absent, the label becomes "Update" but the saved
                                // view keeps its earlier text.
                                if (!subjsonObject.getString("upi_id").equals("null") && !subjsonObject.getString("upi_id").equals("")
                                ) {
                                    upiupdate.text = "Edit"
                                    savedupiid.text = getUpiId(this@Withdraw_Cash)
                                } else {
                                    upiupdate.text = "Update"
                                }

                                // The same presence rule applies to the phone number.
                                if (!subjsonObject.getString("phone").equals("null") && !subjsonObject.getString("phone").equals("")
                                ) {
                                    phoneupdate.text = "Edit"
                                    savedphone.text = getPhoneWithdraw(this@Withdraw_Cash)
                                } else {
                                    phoneupdate.text = "Update"
                                }

                                // The same presence rule applies to the account number; only that
                                // number is shown.
                                if (!subjsonObject.getString("account_number").equals("null") && !subjsonObject.getString("account_number").equals("")
                                ) {
                                    bankupdate.text = "Edit"
                                    savedbankdetails.text = getBankAccountNumber(this@Withdraw_Cash)
                                } else {
                                    bankupdate.text = "Update"
                                }


                            } else {
                                showSnackBarRed("status error")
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
     * A member extension that hides the soft keyboard using the window token of the view it is
     * called on.
     */
    fun View.hideKeyboard() {
        val inputMethodManager =
            context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }


    /**
     * Runs on every return to the screen, refreshing balance, settings and payout details. The
     * window visibility set in onCreate is not re-evaluated here.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
        getPaymentDetails()
    }

}
