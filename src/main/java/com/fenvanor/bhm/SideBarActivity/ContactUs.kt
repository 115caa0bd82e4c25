/*
 * Shows the support contact details fetched from the server and turns them into tap actions for
 * dialing, opening a WhatsApp chat link and composing an email. onCreate binds the views, starts
 * getContactUs and wires the click listeners. The contact request chain runs getContactUs, then
 * getContactUs1, getContactUs2 and getContactUs3, each sending the same request and moving to the
 * next on a transport failure, a non-200 code, a null body or a JSONException. A parsed response
 * whose status is not "success" stops the chain with a snackbar instead. A successful parse fills
 * both the TextViews and the three string fields that the click listeners read later.
 */
package com.fenvanor.bhm.SideBarActivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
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

/**
 * Activity holding the fetched contact values in fields so the click listeners, created before any
 * response arrives, read whatever the latest successful parse stored.
 */
class ContactUs : BaseActivity() {
    private lateinit var backbtn: ImageView
    private lateinit var whatsapp : TextView
    private lateinit var email : TextView
    private lateinit var callno : TextView
    /**
     * scall, swhatsapp and sgmail start as empty strings and change only when a response parses,
     * so a tap before then builds its intent around an empty value.
     */
    private var scall: String? = ""
    private var swhatsapp: String? = ""
    private var sgmail : String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        backbtn = findViewById(R.id.backbtn)
        callno = findViewById(R.id.call)
        whatsapp = findViewById(R.id.whatsapp)
        email = findViewById(R.id.email)


        // The request is asynchronous, so the listeners below are attached and usable before any
        // contact data arrives.
        getContactUs()


        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call, so no call permission is involved.
        callno.setOnClickListener {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:$scall")
            startActivity(callIntent)
        }

        // The number is appended to the query as stored, so an empty swhatsapp yields a link
        // ending in "phone=".
        whatsapp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone=$swhatsapp")
            startActivity(intent)
        }

        email.setOnClickListener{
            val intent = Intent(Intent.ACTION_SEND)
            // EXTRA_EMAIL expects a String array, so the single address is wrapped; toString()
            // turns a null into the text "null", though the parse path only assigns strings
            // returned by getString.
            val recipients = arrayOf(sgmail.toString())
            intent.putExtra(Intent.EXTRA_EMAIL, recipients)
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.putExtra(Intent.EXTRA_CC, "")
            intent.type = "text/html"
            // Restricting the intent to the Gmail package means the chooser lists only that app,
            // and it has nothing to show if Gmail is not installed.
            intent.setPackage("com.google.android.gm")
            startActivity(Intent.createChooser(intent, "Send mail"))
        }
        // finish() closes this screen and returns to the previous activity in the back stack.
        backbtn.setOnClickListener { finish() }

    }


    // Loads contact details; on any failure falls back to getContactUs1()
    fun getContactUs() {
        // A new Retrofit instance is built on every attempt, so a base URL changed in
        // SharedPrefUtils between attempts is picked up by the next one.
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val  retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        // The body carries four credentials read from SharedPrefUtils: apikey, appkey, mid and
        // userid, the same in every attempt.
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",  SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.contactList(jsonObject)

        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread, which is why the callbacks can set TextView
        // text directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {


                // Only code 200 is handled; any other code, including other 2xx values, goes
                // straight to the next attempt.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            // string() consumes the body stream, so the body can be read only once
                            // per response.
                            val result = response.body()!!.string()
                            val objres = JSONObject(result)
                            // getString throws JSONException when "status" is missing, which is
                            // caught below and sends control to the next attempt, whereas a
                            // present but different status ends the chain.
                            if (objres.getString("status") == "success") {


                                    // "data" must be a JSON object keyed by arbitrary names, each
                                    // value itself an object holding mobile1, whatsapp and email1;
                                    // an array or string here throws JSONException and triggers
                                    // the next attempt.
                                    var listres = objres.get("data").toString()
                                    var jsonobject=JSONObject(listres)
                                    var keys = jsonobject.keys()

                                // Every entry overwrites the views and fields, so only the last
                                // entry the iterator yields remains. For example, with data {"a":
                                // {...mobile1 "X"...}, "b": {...mobile1 "Y"...}} the screen ends
                                // up showing and dialing "Y".
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    var contactString = jsonobject.get(key).toString()
                                    var contact = JSONObject(contactString)
                                    // The contact JSON is concatenated into the tag argument with
                                    // an empty message.
                                    Log.e("json2" + contact, "")
                                    // A missing mobile1, whatsapp or email1 key makes getString
                                    // throw partway through, so earlier entries may already have
                                    // updated the views before the next attempt runs.
                                    callno.text = "Call us at "+contact.getString("mobile1")
                                    whatsapp.text= "Whatsapp us at  "+contact.getString("whatsapp")
                                    email.text= "Email us at "+ contact.getString("email1")
                                    scall= contact.getString("mobile1")
                                    swhatsapp= contact.getString("whatsapp")
                                    sgmail= contact.getString("email1")
                                }

                            } else {
                                // A non-success status is not retried; the user sees this message
                                // and the fields stay at their previous values.
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            // The parse failed, so the same request is sent again through
                            // getContactUs1.
                            getContactUs1()
                        }
                    }
                    else
                    {
                        getContactUs1()
                    }
                }
                else
                {
                    getContactUs1()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network errors, timeouts and call cancellation all arrive here and move to the
                // next attempt.
                getContactUs1()
            }

        })

    }


    /**
     * Second attempt, identical to getContactUs in request and parsing; its own failures hand off
     * to getContactUs2.
     */
    fun getContactUs1() {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val  retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",  SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.contactList(jsonObject)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {


                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val result = response.body()!!.string()
                            val objres = JSONObject(result)
                            if (objres.getString("status") == "success") {


                                var listres = objres.get("data").toString()
                                var jsonobject=JSONObject(listres)
                                var keys = jsonobject.keys()

                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    var contactString = jsonobject.get(key).toString()
                                    var contact = JSONObject(contactString)
                                    Log.e("json2" + contact, "")
                                    callno.text = "Call us at "+contact.getString("mobile1")
                                    whatsapp.text= "Whatsapp us at  "+contact.getString("whatsapp")
                                    email.text= "Email us at "+ contact.getString("email1")
                                    scall= contact.getString("mobile1")
                                    swhatsapp= contact.getString("whatsapp")
                                    sgmail= contact.getString("email1")
                                }

                            } else {
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            // Any failure at this stage escalates to getContactUs2, keeping the
                            // total at four requests at most.
                            getContactUs2()
                        }
                    }
                    else
                    {
                        getContactUs2()
                    }
                }
                else
                {
                    getContactUs2()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                getContactUs2()
            }

        })

    }

    /**
     * Third attempt with the same request and parsing; failures hand off to getContactUs3.
     */
    fun getContactUs2() {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val  retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",  SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.contactList(jsonObject)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {


                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val result = response.body()!!.string()
                            val objres = JSONObject(result)
                            if (objres.getString("status") == "success") {


                                var listres = objres.get("data").toString()
                                var jsonobject=JSONObject(listres)
                                var keys = jsonobject.keys()

                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    var contactString = jsonobject.get(key).toString()
                                    var contact = JSONObject(contactString)
                                    Log.e("json2" + contact, "")
                                    callno.text = "Call us at "+contact.getString("mobile1")
                                    whatsapp.text= "Whatsapp us at  "+contact.getString("whatsapp")
                                    email.text= "Email us at "+ contact.getString("email1")
                                    scall= contact.getString("mobile1")
                                    swhatsapp= contact.getString("whatsapp")
                                    sgmail= contact.getString("email1")
                                }

                            } else {
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            // After three failed attempts the last one, getContactUs3, is the only
                            // one that reports errors rather than retrying.
                            getContactUs3()
                        }
                    }
                    else
                    {
                        getContactUs3()
                    }
                }
                else
                {
                    getContactUs3()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                getContactUs3()
            }

        })

    }

    // Last attempt: errors are shown to the user instead of retrying
    fun getContactUs3() {
        val retrofit= Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val  retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
        jsonObject.addProperty("mid",  SharedPrefUtils.getMid(this))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
        val call: Call<ResponseBody> = retrofitAPI.contactList(jsonObject)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {


                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val result = response.body()!!.string()
                            val objres = JSONObject(result)
                            // If the status is "success" here, the result is applied exactly as in
                            // the earlier attempts.
                            if (objres.getString("status") == "success") {


                                var listres = objres.get("data").toString()
                                var jsonobject=JSONObject(listres)
                                var keys = jsonobject.keys()

                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    var contactString = jsonobject.get(key).toString()
                                    var contact = JSONObject(contactString)
                                    Log.e("json2" + contact, "")
                                    callno.text = "Call us at "+contact.getString("mobile1")
                                    whatsapp.text= "Whatsapp us at  "+contact.getString("whatsapp")
                                    email.text= "Email us at "+ contact.getString("email1")
                                    scall= contact.getString("mobile1")
                                    swhatsapp= contact.getString("whatsapp")
                                    sgmail= contact.getString("email1")
                                }

                            } else {
                                showSnackBarRed("User not Register")
                            }
                        }
                        catch (e: JSONException)
                        {
                            // Reached when the fourth response is not valid JSON or lacks status,
                            // data or one of the contact keys.
                            showSnackBarRed("Catch")

                        }
                    }
                    else
                    {
                         // The server answered 200 but Retrofit produced no body object.
                         showSnackBarRed("Response Body Error")

                    }
                }
                else
                {
                    // Despite its text, this message appears for any code other than 200.
                    showSnackBarRed("Response 200 Error")
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                 // A transport failure on the fourth attempt ends the chain; nothing calls
                 // getContactUs again after this.
                 showSnackBarRed("Fail")

            }

        })

    }
}
