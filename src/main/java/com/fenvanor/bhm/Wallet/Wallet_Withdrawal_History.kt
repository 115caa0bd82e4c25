/*
 * Requests the user's wallet history and shows the returned entries in a RecyclerView, using
 * WithdrawHistoryAdapter. The fragment sends the same request as the deposits tab: the same
 * walletHistory call with the same four SharedPrefUtils fields. The list starts empty when the
 * view is created and is filled only when the enqueued call returns. A reply is used only when the
 * HTTP code is 200, the body is non-null and "status" equals "success".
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
import com.fenvanor.bhm.Wallet.Adapter.WithdrawHistoryAdapter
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

class Wallet_Withdrawal_History : Fragment() {
    /**
     * Holds the parsed rows. It is reset in onResponse before being filled, so a repeated request
     * replaces the contents instead of appending to them.
     */
    private lateinit var historylist: ArrayList<HistoryModel>
    private lateinit var withdrawHistoryAdapter: WithdrawHistoryAdapter
    private lateinit var allrv: RecyclerView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wallet_withdrawal_history, container, false)
        allrv = view.findViewById(R.id.allrv)
        historylist = ArrayList()
        // The call runs asynchronously after onCreateView returns the view, and it relies on allrv
        // already being assigned.
        WithdrawalHistoryList()
        return view
    }
    fun WithdrawalHistoryList() {
        // A new Retrofit instance is built on every call. The base URL always ends in
        // "/appapi/api/".
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(requireContext()) + "/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(requireContext()))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(requireContext()))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(requireContext()))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(requireContext()))
        // walletHistory receives the Gson JsonObject as its body, and the reply comes back as a
        // raw ResponseBody for manual parsing.
        val call: Call<ResponseBody> = retrofitAPI.walletHistory(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any other status code is ignored, so whatever the list showed before stays on
                // screen.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val res = response.body()!!.string()
                            val jsonObj = JSONObject(res)
                            // getString throws if "status" is absent, and the catch below then
                            // ends the handling.
                            if (jsonObj.getString("status") == "success") {
                                val mainjsonArray = jsonObj.getJSONArray("data")
                                historylist.clear()
                                // Eight string fields are read from each element. getString
                                // converts numbers to text but throws when a key is missing.
                                for (i in 0 until mainjsonArray.length()) {
                                    val mainjsonObject = mainjsonArray.getJSONObject(i)
                                    historylist.add(
                                        HistoryModel(
                                            mainjsonObject.getString("id"),
                                            mainjsonObject.getString("amount"),
                                            mainjsonObject.getString("trxn_type"),
                                            mainjsonObject.getString("trxn_status"),
                                            mainjsonObject.getString("trxn_note"),
                                            mainjsonObject.getString("txn_ref"),
                                            mainjsonObject.getString("bid_date"),
                                            mainjsonObject.getString("bid_time")
                                        )
                                    )
                                }
                                // Both are set only on success, so an empty "data" array still
                                // attaches an adapter that has no rows.
                                allrv.layoutManager = LinearLayoutManager(allrv.context)
                                withdrawHistoryAdapter = WithdrawHistoryAdapter(historylist)
                                allrv.adapter = withdrawHistoryAdapter
                            }
                        } catch (e: JSONException) {
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }
}
