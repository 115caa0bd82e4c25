/*
 * Lists the signed-in user's wallet transactions in a RecyclerView. onCreateView inflates the
 * layout, starts with an empty historylist and calls AllHistoryList, which posts the stored
 * credentials through Retrofit. On a successful reply the callback rebuilds historylist from the
 * data array and attaches a new AllHistoryAdapter with a vertical LinearLayoutManager. Failures,
 * non-200 codes, non-success statuses and malformed JSON change nothing on screen.
 */
package com.fenvanor.bhm.Wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.ApiPlaceHolder
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Wallet.Adapter.AllHistoryAdapter
import com.fenvanor.bhm.Wallet.Model.HistoryModel
import com.google.gson.JsonObject

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Wallet_All_History : Fragment() {

    private lateinit var allrv : RecyclerView
    private lateinit var allHistoryAdapter: AllHistoryAdapter
    /**
     * Filled only by the request callback and then passed to AllHistoryAdapter.
     */
    private lateinit var historylist: ArrayList<HistoryModel>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wallet__all__history, container, false)

        allrv = view.findViewById(R.id.allrv)

        // Recreated on every onCreateView, so a rebuilt view starts from an empty list until the
        // request returns.
        historylist = ArrayList()
        AllHistoryList()

        return view
    }

    /**
     * Builds its own Retrofit client from the stored base URL plus "/appapi/api/" and sends
     * apikey, appkey, mid and userid as one JSON body. requireContext() is read while building the
     * request, so this must run while the fragment is attached.
     */
    fun AllHistoryList() {
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(requireContext()) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

        val gsonObject = JsonObject()
        gsonObject.addProperty("apikey", SharedPrefUtils.getApikey(requireContext()))
        gsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(requireContext()))
        gsonObject.addProperty("mid", SharedPrefUtils.getMid(requireContext()))
        gsonObject.addProperty("userid", SharedPrefUtils.getUserid(requireContext()))

        val call: Call<ResponseBody> = retrofitAPI.walletHistory(gsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val s = response.body()!!.string()
                            val Jobject = JSONObject(s)
                            if (Jobject.getString("status").equals("success")) {
                                val mainjsonArray = Jobject.getJSONArray("data")
                                // Clearing first keeps a repeated call from appending a second
                                // copy of every row.
                                historylist.clear()
                                // Each array element becomes one row in server order: a data array
                                // of 3 objects yields 3 HistoryModel entries. One element missing
                                // any of the eight keys aborts the load into the catch before the
                                // adapter is set.
                                for (j in 0 until mainjsonArray.length()){
                                    val dbstring = mainjsonArray.getJSONObject(j)
                                    val id = dbstring.getString("id")
                                    val amount = dbstring.getString("amount")
                                    val type = dbstring.getString("trxn_type")
                                    val status = dbstring.getString("trxn_status")
                                    val remark = dbstring.getString("trxn_note")
                                    val orderid = dbstring.getString("txn_ref")
                                    val date = dbstring.getString("bid_date")
                                    val time = dbstring.getString("bid_time")
                                    // Values are passed by position, so they must follow
                                    // HistoryModel's constructor order: id, amount, trxn_type,
                                    // trxn_status, trxn_note, txn_ref, bid_date, bid_time.
                                    historylist.add(HistoryModel(id, amount,type,status,remark,orderid,date,time))
                                }

                                // A new layout manager and adapter are set on every successful
                                // load, rather than notifying an existing adapter.
                                allrv.layoutManager = LinearLayoutManager(allrv.context)
                                allHistoryAdapter = AllHistoryAdapter(historylist)
                                allrv.adapter = allHistoryAdapter

                            }
                        } catch (e: JSONException) {
                        }
                    }
                }
            }

            // Network failures are ignored, leaving whatever the RecyclerView already showed.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            }
        })
    }

}
