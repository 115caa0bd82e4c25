package com.fenvanor.bhm.Utils

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiPlaceHolder {

    @POST("user-login")
    fun Login(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-register")
    fun Register(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-create-acc")
    fun Register1(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-new-reg")
    fun Register2(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-reg-acc")
    fun Register3(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-otpverify")
    fun VerifyOTP(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-resendotp")
    fun ResendOTP(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-resetpass")
    fun ResetPass(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-checkaccount")
    fun checkUserAccount(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-changepass")
    fun changePassword(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-changepass")
    fun ChangePass(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("market-getgames")
    fun GameList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("market-getwins")
    fun marketGetWins(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("market-getbids")
    fun marketGetBids(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("market-getbanners")
    fun marketBanners(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("market-submitbid-mutiple")
    fun marketSubmitBidMultiple(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-get-notice")
    fun getNotice(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("profile-get-list")
    fun profileGetList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("profile-update")
    fun updateProfile(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("contact-get-list")
    fun contactList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-get-contactdata")
    fun contactList2(@Body jsonObject: JsonObject?): Call<ResponseBody?>?

    @POST("user-get-appcontact")
    fun contactList3(@Body jsonObject: JsonObject?): Call<ResponseBody?>?

    @POST("user-contact-getdata")
    fun contactList1(@Body jsonObject: JsonObject?): Call<ResponseBody?>?

    @POST("user-wallet-getdata")
    fun walletHistory(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-wallet-withdraw")
    fun walletwithdraw(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-wallet-addpoint")
    fun addPoint(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("addpoint-suggestpoints")
    fun suggestPoints(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-wallet-get-withdrawal-list")
    fun getWalletList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-bankacc-update")
    fun getBankDetailsUpdate(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-deleteacc")
    fun deleteUserAccount(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-getorderid")
    fun getUserOrderID(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-payment-update-new")
    fun userpaymentupdate(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-payment-get-list-new")
    fun paymentdetails(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("user-getorderid-status")
    fun getUserOrderIDStatus(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("payment-getofflinemessage")
    fun paymentofflinemsg(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("get-appkey")
    fun getAppKey(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("set-fcm-token")
    fun setFCMToken(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("starline-getgames")
    fun StarlineList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("starline-getwins")
    fun getStarlineWinList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("starline-getbids")
    fun getStarlineBidList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("starline-detail")
    fun getStarlineDetail(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("starline-submitbid-multiple")
    fun submitStarlineMultipleBid(@Body register: JsonObject?): Call<ResponseBody?>?


    @POST("gali-desawar-getgames")
    fun GalidesawarList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("gali-desawar-getwins")
    fun getGalidesawarWinList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("gali-desawar-getbids")
    fun getGalidesawarBidsList(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("gali-desawar-detail")
    fun getGalidesawarDetail(@Body register: JsonObject?): Call<ResponseBody?>?

    @POST("gali-desawar-submitbid-multiple")
    fun submitGalidesawarMultipleBid(@Body register: JsonObject?): Call<ResponseBody?>?

}
