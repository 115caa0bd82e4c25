/*
 * Lets the user build up a list of bids for one game type and send them to the server in one
 * request. Each bid is an accepted value plus a point amount. onCreate reads the game name, title
 * and tag from the Intent, fills paymentname with the values accepted for that tag, and wires the
 * add-bid button. That button checks the typed points and value against minbid, maxbid and
 * wallet_amt; if they pass, addView appends a row to the list layout and adds the points to the
 * running total in amt. CheckUserAccount runs on create and again on every onStart, and its reply
 * fills wallet_amt, minbid and maxbid; until then the add-bid handlers do nothing. The submit
 * handler reads the rows back out of the list as digit and point pairs and, when the wallet covers
 * amt, hands them to AddMultipleBid, which posts them and on success clears the rows and stores
 * the new balance.
 */
package com.fenvanor.bhm.Starline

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
 * Screen state is kept in fields that several callbacks share: the UI thread handlers read min,
 * max, amount, count and amt, and the network replies write wallet_amt, minbid and maxbid.
 */
class StarlineAddBid : BaseActivity() {

    private lateinit var backbtn: ImageView
    private lateinit var gamename: TextView
    private lateinit var submit: Button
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
    /**
     * Holds the GameName extra; only used to build the header text in onCreate.
     */
    private lateinit var gametitle: String
    private lateinit var title: String
    /**
     * Chooses which of the four setup blocks in onCreate runs, and is sent as game_type with the
     * bids. Any other value leaves addbid with no click listener and paymentname empty.
     */
    private lateinit var tag: String
    /**
     * Set only from the CheckUserAccount reply, as a decimal string. The add-bid handlers check
     * isInitialized on this field to ignore taps that come before the first reply.
     */
    private lateinit var minbid: String
    private lateinit var maxbid: String
    /**
     * Wallet balance as the server's string. Set by CheckUserAccount and replaced after a
     * successful submit. Both the add-bid checks and the submit check parse it with toInt, so it
     * must hold an integer string once set.
     */
    private lateinit var wallet_amt: String
    private lateinit var addpoint: TextView
    /**
     * Accepted values for the current tag. It feeds the autocomplete adapter, and it is also the
     * list the typed value must exactly match before addView is called.
     */
    var paymentname = ArrayList<String>()
    /**
     * amount, min and max are parsed again on each add-bid tap whenever the points field is
     * non-empty, so new limits from a later CheckUserAccount reply take effect on the next tap.
     */
    var amount = 0
    var min = 0
    /**
     * Number of bid rows now in list. addView raises it, a row's cross lowers it, and a successful
     * submit resets it to zero.
     */
    var count = 0
    var max = 0
    /**
     * Running total of the points in all rows, kept as a decimal string. addView first assigns it
     * when count reaches 1, so it is unset until a row has been added.
     */
    lateinit var amt: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_add_bid)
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
        addpoint=findViewById(R.id.text2)

        // TextView selection is what lets marquee ellipsizing scroll, if the layout sets it for
        // this view.
        gamename.isSelected = true
        // Concatenating with an empty string turns a missing extra into the text "null" rather
        // than a null value, so these lateinit strings are always assigned. The same holds for
        // title and tag.
        gametitle = "" + intent.getStringExtra("GameName")
        title = "" + intent.getStringExtra("Title")
        tag = "" + intent.getStringExtra("Tag")
        // Header is game name, separator, title, then padding spaces. addView copies this whole
        // text into each row's game_type view.
        gamename.setText(gametitle + "   >  " + title + "                        ")
        // Android calls onStart right after onCreate, and onStart calls this too, so two account
        // requests go out when the screen first opens.
        CheckUserAccount()


        backbtn.setOnClickListener { finish() }
        // Today's date is shown as the first three characters of the weekday name in the default
        // locale, then the date as day, short month and four-digit year. substring(0, 3) needs the
        // weekday name to have at least three characters.
        val c = Calendar.getInstance().time
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val outFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        val goal = outFormat.format(c)
        val formatedate = df.format(c)
        val s = goal.substring(0, 3)
        currentdate.setText("$s $formatedate")

        // Each of the four tag blocks follows the same pattern: fill paymentname, attach the
        // autocomplete adapter, then install an add-bid listener with the same checks.
        if (tag == "singledigit") {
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
            // List plus String builds a new list with an empty string appended. The adapter shows
            // that copy, while paymentname is left unchanged, so the extra empty entry never
            // passes the contains check.
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            // Suggestions appear after one typed character.
            etdigit.setThreshold(1)
            addbid.setOnClickListener(View.OnClickListener {
                // minbid and maxbid are assigned together in CheckUserAccount, and wallet_amt just
                // before them. So once minbid is set, the other two are also set for the checks
                // below.
                if (!::minbid.isInitialized) return@OnClickListener
                // Parsing runs only when the points field has text. When it is empty, the first
                // branch below reports the error before amount, min or max are looked at.
                if (etpoint.text.toString().length!=0) {
                    min = minbid.toInt()
                    max = maxbid.toInt()
                    Log.e("min$min $max", "")
                    amount = etpoint.text.toString().toInt()
                }
                // Checks run in this order: points empty, below min, above max, value empty, then
                // wallet. The first failure shows its message and stops. For example, with min_bid
                // "10" and points 5, the text reads "Minimum bid point10".
                if (etpoint.text.toString().length==0) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Minimum bid point$min")
                } else if (amount > max) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Maximum bid point$max")
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.visibility = View.VISIBLE
                    digiterror.setText("Enter digit")
                } else {
                    // The wallet check only passes if the balance is non-empty, above zero and at
                    // least this entry's points. The total in amt is checked again at submit time.
                    if (wallet_amt != "") {
                        if (wallet_amt.toInt() > 0) {

                            val walletamt = wallet_amt.toInt()
                            // Example: a wallet of 50 with 60 points entered goes to the
                            // insufficient branch. A wallet of 50 with 50 points passes, because
                            // the comparison is greater-or-equal.
                            if (walletamt >= etpoint.getText().toString().toInt()) {
                                submit.setEnabled(true)
                                // Matching is exact string equality against paymentname. For
                                // single digits, a typed "05" is refused even though "5" is in the
                                // list.
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView()
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.visibility = View.VISIBLE
                                    digiterror.setText("Please enter valid digit")
                                }

                            } else {

                                // On a shortage, addpoint becomes visible and opens Add_Cash. The
                                // listener is replaced on each failed tap. Disabling submit also
                                // blocks sending rows added earlier, until a later valid add calls
                                // addView and turns it back on.
                                val intent=Intent(this,Add_Cash::class.java)
                                addpoint.visibility=View.VISIBLE
                                showSnackBarRed("Wallet doesn't have sufficient points")
                                addpoint.setOnClickListener(View.OnClickListener {
                                    startActivity(intent)
                                })
                                submit.setEnabled(false)
                            }
                        } else {
                            val intent=Intent(this,Add_Cash::class.java)
                            addpoint.visibility=View.VISIBLE
                            showSnackBarRed("No sufficiet balance in wallet")
                            addpoint.setOnClickListener(View.OnClickListener {
                                startActivity(intent)
                            })
                            submit.setEnabled(false)
                        }
                    } else {
                        val intent=Intent(this,Add_Cash::class.java)
                        addpoint.visibility=View.VISIBLE
                        showSnackBarRed("No sufficiet balance in wallet")
                        addpoint.setOnClickListener(View.OnClickListener {
                            startActivity(intent)
                        })
                        submit.setEnabled(false)
                    }
                }
            })
        }
        // Same flow as the single-digit block. The label and hint switch to the pana wording, and
        // only the exact strings listed here are accepted.
        if (tag == "singlepana") {
            etdigit.setHint("Enter Pana")
            tvdigit.setText("Enter Pana")
            paymentname.add("120")
            paymentname.add("123")
            paymentname.add("124")
            paymentname.add("125")
            paymentname.add("126")
            paymentname.add("127")
            paymentname.add("128")
            paymentname.add("129")
            paymentname.add("130")
            paymentname.add("134")
            paymentname.add("135")
            paymentname.add("136")
            paymentname.add("137")
            paymentname.add("138")
            paymentname.add("139")
            paymentname.add("140")
            paymentname.add("145")
            paymentname.add("146")
            paymentname.add("147")
            paymentname.add("148")
            paymentname.add("149")
            paymentname.add("150")
            paymentname.add("156")
            paymentname.add("157")
            paymentname.add("158")
            paymentname.add("159")
            paymentname.add("160")
            paymentname.add("167")
            paymentname.add("168")
            paymentname.add("169")
            paymentname.add("170")
            paymentname.add("178")
            paymentname.add("179")
            paymentname.add("180")
            paymentname.add("189")
            paymentname.add("190")
            paymentname.add("230")
            paymentname.add("234")
            paymentname.add("235")
            paymentname.add("236")
            paymentname.add("237")
            paymentname.add("238")
            paymentname.add("239")
            paymentname.add("240")
            paymentname.add("245")
            paymentname.add("246")
            paymentname.add("247")
            paymentname.add("248")
            paymentname.add("249")
            paymentname.add("250")
            paymentname.add("256")
            paymentname.add("257")
            paymentname.add("258")
            paymentname.add("259")
            paymentname.add("260")
            paymentname.add("267")
            paymentname.add("268")
            paymentname.add("269")
            paymentname.add("270")
            paymentname.add("278")
            paymentname.add("279")
            paymentname.add("280")
            paymentname.add("289")
            paymentname.add("290")
            paymentname.add("340")
            paymentname.add("345")
            paymentname.add("346")
            paymentname.add("347")
            paymentname.add("348")
            paymentname.add("349")
            paymentname.add("350")
            paymentname.add("356")
            paymentname.add("357")
            paymentname.add("358")
            paymentname.add("359")
            paymentname.add("360")
            paymentname.add("367")
            paymentname.add("368")
            paymentname.add("369")
            paymentname.add("370")
            paymentname.add("378")
            paymentname.add("379")
            paymentname.add("380")
            paymentname.add("389")
            paymentname.add("390")
            paymentname.add("450")
            paymentname.add("456")
            paymentname.add("457")
            paymentname.add("458")
            paymentname.add("459")
            paymentname.add("460")
            paymentname.add("467")
            paymentname.add("468")
            paymentname.add("469")
            paymentname.add("470")
            paymentname.add("478")
            paymentname.add("479")
            paymentname.add("480")
            paymentname.add("489")
            paymentname.add("490")
            paymentname.add("560")
            paymentname.add("567")
            paymentname.add("568")
            paymentname.add("569")
            paymentname.add("570")
            paymentname.add("578")
            paymentname.add("579")
            paymentname.add("580")
            paymentname.add("589")
            paymentname.add("590")
            paymentname.add("670")
            paymentname.add("678")
            paymentname.add("679")
            paymentname.add("680")
            paymentname.add("689")
            paymentname.add("690")
            paymentname.add("780")
            paymentname.add("789")
            paymentname.add("790")
            paymentname.add("890")
            // Same adapter setup as above: the adapter gets a copy with an empty entry appended,
            // and paymentname itself stays unchanged.
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            etdigit.setThreshold(1)

            // This listener has the same checks and order as the single-digit one. It differs only
            // in the empty-value message and in which insufficient-balance text each wallet branch
            // shows.
            addbid.setOnClickListener(View.OnClickListener {
                if (!::minbid.isInitialized) return@OnClickListener

                if(etpoint.text.toString().length!=0)
                {

                    min = minbid.toInt()
                    max = maxbid.toInt()
                    Log.e("min$min $max", "")
                    amount = etpoint.text.toString().toInt()

                }


                if (etpoint.text.toString().length==0) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Minimum bid point$min")
                } else if (amount > max) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Maximum bid point$max")
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.visibility = View.VISIBLE
                    digiterror.setText("Enter Paana")
                } else {
                    if (wallet_amt != "") {
                        if (wallet_amt.toInt() > 0) {

                            val walletamt = wallet_amt.toInt()
                            if (walletamt >= etpoint.getText().toString().toInt()) {
                                submit.setEnabled(true)
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView()
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.visibility = View.VISIBLE
                                    digiterror.setText("Please enter valid digit")
                                }

                            } else {

                                val intent=Intent(this,Add_Cash::class.java)
                                addpoint.visibility=View.VISIBLE
                                showSnackBarRed("No sufficiet balance in wallet")
                                addpoint.setOnClickListener(View.OnClickListener {
                                    startActivity(intent)
                                })
                                submit.setEnabled(false)

                            }
                        } else {
                            val intent=Intent(this,Add_Cash::class.java)
                            addpoint.visibility=View.VISIBLE
                            showSnackBarRed("Wallet doesn't have sufficient points")
                            addpoint.setOnClickListener(View.OnClickListener {
                                startActivity(intent)
                            })
                            submit.setEnabled(false)
                        }
                    } else {
                        val intent=Intent(this,Add_Cash::class.java)
                        addpoint.visibility=View.VISIBLE
                        showSnackBarRed("Wallet doesn't have sufficient points")
                        addpoint.setOnClickListener(View.OnClickListener {
                            startActivity(intent)
                        })
                        submit.setEnabled(false)
                    }
                }
            })
        }

        // Same flow again, with ten accepted strings.
        if (tag == "triplepana") {
            etdigit.setHint("Enter Pana")
            tvdigit.setText("Enter Pana")
            paymentname.add("000")
            paymentname.add("111")
            paymentname.add("222")
            paymentname.add("333")
            paymentname.add("444")
            paymentname.add("555")
            paymentname.add("666")
            paymentname.add("777")
            paymentname.add("888")
            paymentname.add("999")
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            etdigit.setThreshold(1)

            // This listener is the same as the single-pana one, including the message texts,
            // except for which insufficient-balance text each wallet branch shows.
            addbid.setOnClickListener(View.OnClickListener {
                if (!::minbid.isInitialized) return@OnClickListener
                if(etpoint.text.toString().length!=0)
                {

                    min = minbid.toInt()
                    max = maxbid.toInt()

                    Log.e("min$min $max", "")
                    amount = etpoint.text.toString().toInt()

                }


                if (etpoint.text.toString().length==0) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Minimum bid point$min")
                } else if (amount > max) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Maximum bid point$max")
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.visibility = View.VISIBLE
                    digiterror.setText("Enter Paana")
                } else {
                    if (wallet_amt != "") {
                        if (wallet_amt.toInt() > 0) {
                            val walletamt = wallet_amt.toInt()
                            if (walletamt >= etpoint.getText().toString().toInt()) {
                                submit.setEnabled(true)
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView()
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.visibility = View.VISIBLE
                                    digiterror.setText("Please enter valid digit")
                                }

                            } else {
                                val intent=Intent(this,Add_Cash::class.java)
                                addpoint.visibility=View.VISIBLE
                                showSnackBarRed("Wallet doesn't have sufficient points")
                                addpoint.setOnClickListener(View.OnClickListener {
                                    startActivity(intent)
                                })
                                submit.setEnabled(false)
                            }
                        } else {
                            val intent=Intent(this,Add_Cash::class.java)
                            addpoint.visibility=View.VISIBLE
                            showSnackBarRed("No sufficiet balance in wallet")
                            addpoint.setOnClickListener(View.OnClickListener {
                                startActivity(intent)
                            })
                            submit.setEnabled(false)
                        }
                    } else {
                        val intent=Intent(this,Add_Cash::class.java)
                        addpoint.visibility=View.VISIBLE
                        showSnackBarRed("No sufficiet balance in wallet")
                        addpoint.setOnClickListener(View.OnClickListener {
                            startActivity(intent)
                        })
                        submit.setEnabled(false)
                    }
                }
            })
        }

        // Same flow again, with the list of accepted strings for this tag.
        if (tag == "doublepana") {
            etdigit.setHint("Enter Pana")
            tvdigit.setText("Enter Pana")

            paymentname.add("100")
            paymentname.add("110")
            paymentname.add("112")
            paymentname.add("113")
            paymentname.add("114")
            paymentname.add("115")
            paymentname.add("116")
            paymentname.add("117")
            paymentname.add("118")
            paymentname.add("119")
            paymentname.add("122")
            paymentname.add("133")
            paymentname.add("144")
            paymentname.add("155")
            paymentname.add("166")
            paymentname.add("177")
            paymentname.add("188")
            paymentname.add("199")
            paymentname.add("200")
            paymentname.add("220")
            paymentname.add("223")
            paymentname.add("224")
            paymentname.add("225")
            paymentname.add("226")
            paymentname.add("227")
            paymentname.add("228")
            paymentname.add("229")
            paymentname.add("233")
            paymentname.add("244")
            paymentname.add("255")
            paymentname.add("266")
            paymentname.add("277")
            paymentname.add("288")
            paymentname.add("299")
            paymentname.add("300")
            paymentname.add("330")
            paymentname.add("334")
            paymentname.add("335")
            paymentname.add("336")
            paymentname.add("337")
            paymentname.add("338")
            paymentname.add("339")
            paymentname.add("344")
            paymentname.add("355")
            paymentname.add("366")
            paymentname.add("377")
            paymentname.add("388")
            paymentname.add("399")
            paymentname.add("400")
            paymentname.add("440")
            paymentname.add("445")
            paymentname.add("446")
            paymentname.add("447")
            paymentname.add("448")
            paymentname.add("449")
            paymentname.add("449")
            paymentname.add("455")
            paymentname.add("466")
            paymentname.add("477")
            paymentname.add("488")
            paymentname.add("499")
            paymentname.add("500")
            paymentname.add("550")
            paymentname.add("556")
            paymentname.add("557")
            paymentname.add("558")
            paymentname.add("559")
            paymentname.add("566")
            paymentname.add("577")
            paymentname.add("588")
            paymentname.add("599")
            paymentname.add("600")
            paymentname.add("660")
            paymentname.add("667")
            paymentname.add("668")
            paymentname.add("669")
            paymentname.add("677")
            paymentname.add("688")
            paymentname.add("699")
            paymentname.add("700")
            paymentname.add("770")
            paymentname.add("778")
            paymentname.add("779")
            paymentname.add("788")
            paymentname.add("799")
            paymentname.add("800")
            paymentname.add("880")
            paymentname.add("889")
            paymentname.add("899")
            paymentname.add("900")
            paymentname.add("990")
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, paymentname + "")
            etdigit.setAdapter(adapter)
            etdigit.setThreshold(1)

            // This listener has the same checks, order and messages as the single-pana listener.
            addbid.setOnClickListener(View.OnClickListener {
                if (!::minbid.isInitialized) return@OnClickListener
                if(etpoint.text.toString().length!=0)
                {

                    min = minbid.toInt()
                    max = maxbid.toInt()

                    Log.e("min$min $max", "")
                    amount = etpoint.text.toString().toInt()

                }


                if (etpoint.text.toString().length==0) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Enter points")
                } else if (amount < min) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Minimum bid point$min")
                } else if (amount > max) {
                    pointerror.visibility = View.VISIBLE
                    pointerror.setText("Maximum bid point$max")
                } else if (etdigit.text.toString().length == 0) {
                    digiterror.visibility = View.VISIBLE
                    digiterror.setText("Enter Paana")
                } else {
                    if (wallet_amt != "") {
                        if (wallet_amt.toInt() > 0) {
                            val walletamt = wallet_amt.toInt()
                            if (walletamt >= etpoint.getText().toString().toInt()) {
                                submit.setEnabled(true)
                                if (paymentname.contains(etdigit.text.toString())) {
                                    addView()
                                    submit.setVisibility(View.VISIBLE)
                                } else {
                                    digiterror.visibility = View.VISIBLE
                                    digiterror.setText("Please enter valid digit")
                                }

                            } else {

                                val intent=Intent(this,Add_Cash::class.java)
                                addpoint.visibility=View.VISIBLE
                                showSnackBarRed("No sufficiet balance in wallet")
                                addpoint.setOnClickListener(View.OnClickListener {
                                    startActivity(intent)
                                })
                                submit.setEnabled(false)
                            }
                        } else {
                            val intent=Intent(this,Add_Cash::class.java)
                            addpoint.visibility=View.VISIBLE
                            showSnackBarRed("Wallet doesn't have sufficient points")
                            addpoint.setOnClickListener(View.OnClickListener {
                                startActivity(intent)
                            })
                            submit.setEnabled(false)
                        }
                    } else {

                        val intent=Intent(this,Add_Cash::class.java)
                        addpoint.visibility=View.VISIBLE
                        showSnackBarRed("Wallet doesn't have sufficient points")
                        addpoint.setOnClickListener(View.OnClickListener {
                            startActivity(intent)
                        })
                        submit.setEnabled(false)
                    }
                }
            })
        }

        // Submit rebuilds the bid array from the views rather than from a separate list. The rows
        // in list are the only record of what was added.
        submit.setOnClickListener(View.OnClickListener {

            val jsonarray = JsonArray()

            val itemCount = list.childCount
            // Only direct children of list that are LinearLayoutCompat are read. Within each, only
            // direct TextView children with the id points or digit supply values.
            for (v in 0 until itemCount) {
                var jsonobject = JsonObject()
                if (list.getChildAt(v) is LinearLayoutCompat) {
                    val main = list.getChildAt(v) as LinearLayoutCompat
                    var point: String = ""
                    var digit1: String = ""
                    val childCount = main.childCount
                    for (j in 0 until childCount) {
                        if (main.getChildAt(j) is TextView) {
                            val points = main.getChildAt(j) as TextView
                            var digit = main.getChildAt(j) as TextView
                            if (points.id == R.id.points) {
                                point = points.text.toString()
                            } else if (digit.id == R.id.digit) {
                                digit1 = digit.text.toString()
                            }
                            // Both properties are written again after each TextView, and adding an
                            // existing key to a Gson JsonObject replaces its value. So the object
                            // ends up with the last values found. For example, a row showing digit
                            // 5 and points 20 yields digit "5" and point "20". A value whose view
                            // was not found stays an empty string.
                            jsonobject.addProperty("digit", digit1)
                            jsonobject.addProperty("point", point)
                        }
                    }
                    // One object is added for every LinearLayoutCompat child. A child with no
                    // TextView children adds an empty object.
                    jsonarray.add(jsonobject)
                }
            }
            // This compares the wallet with amt, the sum of every row's points. amt is assigned
            // only after addView has run at least once.
            if (Integer.parseInt(wallet_amt) >= Integer.parseInt(amt)) {
                AddMultipleBid(jsonarray)
            } else {
                showSnackBarRed("Wallet doesn't have sufficient points")
            }
        })

    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    /**
     * Builds a new Retrofit client on every call. The base URL comes from preferences with the api
     * path appended. Submit and both inputs are locked while the request is in flight, and every
     * exit path below re-enables submit.
     */
    private fun AddMultipleBid(jsonarray: JsonArray) {

        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        submit.setEnabled(false)
        etdigit.setFocusableInTouchMode(false)
        etpoint.setFocusableInTouchMode(false)

        if (isNetworkConnected()) {
            // The request carries the stored credentials, the game id, tag as game_type, and the
            // rows collected by the submit handler under the bid key.
            val jsonObject = JsonObject()

            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
            jsonObject.addProperty("gameid", SharedPrefUtils.getGameId(this))
            jsonObject.addProperty("game_type", tag)
            jsonObject.add("bid", jsonarray)


            val call: Call<ResponseBody> = retrofitAPI.submitStarlineMultipleBid(jsonObject)
            // On Android, Retrofit delivers enqueue callbacks on the main thread, which is why
            // these methods can change views directly.
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            // These views are hidden as soon as a 200 reply with a body arrives,
                            // before the status field is read.
                            submit.setBackgroundDrawable(getDrawable(R.drawable.circular_border_shape))
                            submit.visibility = View.GONE
                            list.visibility = View.GONE
                            bids.visibility = View.GONE
                            total.visibility = View.GONE
                            try {
                                // A ResponseBody can be read only once, so the text is kept in s
                                // and parsed from there.
                                val s = response.body()!!.string()
                                val json = JSONObject(s)
                                if (json.getString("status") == "success") {
                                    Log.e("json res$json", "")
                                    val string = json.getString("message")
                                    showSnackBarGreen(string)
                                    // The new balance is shown, copied into wallet_amt so later
                                    // checks use it, and saved under walletbalance in the gameapp
                                    // preferences.
                                    wallet_amount.setText(json.getString("walletbalance"))
                                    wallet_amt = json.getString("walletbalance")
                                    val sharedPreferences = getSharedPreferences("gameapp", MODE_PRIVATE)
                                    val editor = sharedPreferences.edit()
                                    editor.putString("walletbalance", json.getString("walletbalance"))
                                    editor.apply()
                                    submit.setEnabled(true)
                                    // Clearing the rows and resetting count to zero is enough for
                                    // the total too. amt is not cleared here, but the next addView
                                    // overwrites it when count becomes 1.
                                    list.removeAllViews()
                                    count = 0
                                    etdigit.setText(null)
                                    etpoint.setText(null)
                                    etdigit.setFocusableInTouchMode(true)
                                    etpoint.setFocusableInTouchMode(true)
                                } else {
                                    // For a non-success status, the server's message is shown and
                                    // the rows stay in list.
                                    val string = json.getString("message")
                                    showSnackBarRed(string)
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

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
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
     * Asks the server for the user's account and settings. The reply's data holds an object under
     * key "0" with walletbalance and user_demo. Beside it, appsetting holds an object under key
     * "0" with min_bid and max_bid. Any missing key throws JSONException, which shows the Catch
     * message.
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
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val s = response.body()!!.string()
                            val json = JSONObject(s)
                            if (json.getString("status") == "success") {
                                // Each nested value is turned back into text and parsed as its own
                                // JSONObject. This works whether the server sends a nested object
                                // or a string holding JSON.
                                val data = json["data"].toString()
                                val json1 = JSONObject(data)
                                val game = json1["0"].toString()
                                val jsongame = JSONObject(game)
                                val setting = json1["appsetting"].toString()
                                val jsonsetting = JSONObject(setting)
                                val setting2 = jsonsetting["0"].toString()
                                val jsonsetting2 = JSONObject(setting2)
                                // wallet_amt is assigned before minbid. If a later key is missing,
                                // minbid stays unset and the add-bid handlers keep ignoring taps.
                                wallet_amt = jsongame.getString("walletbalance")
                                wallet_amount.setText(jsongame.getString("walletbalance"))
                                minbid = jsonsetting2.getString("min_bid")
                                maxbid = jsonsetting2.getString("max_bid")
                                // A demo account is sent to DemoDashboard and this screen is
                                // closed.
                                if (jsongame.getString("user_demo") == "1") {
                                    val intent = Intent(this@StarlineAddBid, DemoDashboard::class.java)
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
     * Called only after the add-bid checks pass. It turns the current inputs into one row in list,
     * updates count and amt, then clears both inputs for the next entry.
     */
    private fun addView() {
        pointerror.setVisibility(View.GONE)
        digiterror.setVisibility(View.GONE)
        submit.setEnabled(true)
        submit.setVisibility(View.VISIBLE)
        submit.setBackgroundDrawable(getDrawable(R.drawable.circular_border_shape))
        // Inflating with a null parent means list.addView gives the row default layout parameters
        // rather than the ones set on the row's root.
        val row = layoutInflater.inflate(R.layout.bid_value_list_item, null, false)
        val type = row.findViewById<TextView>(R.id.game_type)
        // Each row repeats the header text, title included, from gamename.
        type.setText(gamename.text)


        count++
        bids.visibility = View.VISIBLE
        list.visibility = View.VISIBLE
        bids.setText("$count Bids")
        val digit = row.findViewById<TextView>(R.id.digit)
        digit.setText(etdigit.getText().toString())
        val point1 = row.findViewById<TextView>(R.id.points)
        point1.setText(etpoint.getText().toString())
        val cross = row.findViewById<ImageView>(R.id.cross2)
        cross.visibility = View.VISIBLE
        val line = row.findViewById<LinearLayoutCompat>(R.id.main_layout)
        line.visibility = View.VISIBLE
        // Example: adding rows of 20 and then 30 points sets amt to "20" and then "50". Removing
        // the 20 row later brings it to "30".
        if (count == 1) {
            amt = etpoint.getText().toString()
        } else if (count > 1) {
            // point1 was just filled from etpoint, so this adds the new row's points to the
            // earlier total.
            amt= (amt.toInt() + point1.text.toString().toInt()).toString()
        }

        total.visibility = View.VISIBLE
        total.setText("$amt Points use")

        etdigit.setText(null)
        etpoint.setText(null)
        etdigit.setFocusableInTouchMode(true)
        etpoint.setFocusableInTouchMode(true)
        // The cross removes its own row and subtracts that row's points. point1 is captured by
        // this closure, so each cross uses its own row's value.
        cross.setOnClickListener(View.OnClickListener {
            removeView(row)
            addpoint.visibility = View.GONE
            count--
            bids.setText("$count Bids")
            amt = (amt.toInt() - point1.text.toString().toInt()).toString()
            total.visibility = View.VISIBLE
            total.setText("$amt Points use")
            // When the last row goes, the count, submit button and total are hidden. The second
            // removeView finds nothing left to remove.
            if (count == 0) {
                bids.visibility = View.GONE
                submit.visibility = View.GONE
                total.visibility = View.GONE
                removeView(row)
            }
        })
        list.addView(row)
    }

    /**
     * Removing a view that is not a child of list does nothing.
     */
    private fun removeView(view: View) {
        list.removeView(view)
    }

    /**
     * Runs each time the screen becomes visible again, for example after returning from Add_Cash,
     * so wallet_amt and the shown balance pick up the new amount.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }
}
