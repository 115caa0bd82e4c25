/*
 * Declares the server API as Retrofit calls. Each method POSTs a Gson JsonObject body to a path
 * relative to the base URL that the caller passes to its Retrofit builder. Each returns the raw
 * ResponseBody, which the caller parses as JSON itself. The paths group by prefix into user
 * account and wallet, main market, profile and contact, payment, starline and gali-desawar; the
 * last two each have list, wins, bids, detail and multiple-bid submit. The callers shown build the
 * body from the apikey, appkey, mid and userid that SharedPrefUtils stores, then enqueue the call.
 */
package com.fenvanor.bhm.Utils;

import com.google.gson.JsonObject;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiPlaceHolder {

    @POST("user-login")
    Call<ResponseBody> Login(@Body JsonObject body);

    @POST("user-register")
    Call<ResponseBody> Register(@Body JsonObject body);

    @POST("user-create-acc")
    Call<ResponseBody> Register1(@Body JsonObject body);

    @POST("user-new-reg")
    Call<ResponseBody> Register2(@Body JsonObject body);

    @POST("user-reg-acc")
    Call<ResponseBody> Register3(@Body JsonObject body);

    @POST("user-otpverify")
    Call<ResponseBody> VerifyOTP(@Body JsonObject body);

    @POST("user-resendotp")
    Call<ResponseBody> ResendOTP(@Body JsonObject body);

    @POST("user-resetpass")
    Call<ResponseBody> ResetPass(@Body JsonObject body);

    /**
     * AddMarketBid reads this answer's walletbalance and user_demo from data key "0", and min_bid
     * and max_bid from data.appsetting key "0".
     */
    @POST("user-checkaccount")
    Call<ResponseBody> checkUserAccount(@Body JsonObject body);

    @POST("user-changepass")
    Call<ResponseBody> changePassword(@Body JsonObject body);

    /**
     * Posts to the same path as changePassword.
     */
    @POST("user-changepass")
    Call<ResponseBody> ChangePass(@Body JsonObject body);

    @POST("market-getgames")
    Call<ResponseBody> GameList(@Body JsonObject body);

    @POST("market-getwins")
    Call<ResponseBody> marketGetWins(@Body JsonObject body);

    @POST("market-getbids")
    Call<ResponseBody> marketGetBids(@Body JsonObject body);

    @POST("market-getbanners")
    Call<ResponseBody> marketBanners(@Body JsonObject body);

    /**
     * AddMarketBid sends game_type, session and a bid array of digit and point pairs here. It
     * reads status, message and the new walletbalance back.
     */
    @POST("market-submitbid-mutiple")
    Call<ResponseBody> marketSubmitBidMultiple(@Body JsonObject body);

    @POST("user-get-notice")
    Call<ResponseBody> getNotice(@Body JsonObject body);

    @POST("profile-get-list")
    Call<ResponseBody> profileGetList(@Body JsonObject body);

    @POST("profile-update")
    Call<ResponseBody> updateProfile(@Body JsonObject body);

    /**
     * SplashScreen reads a whatsapp value from each object under data in this answer.
     */
    @POST("contact-get-list")
    Call<ResponseBody> contactList(@Body JsonObject body);

    @POST("user-get-contactdata")
    Call<ResponseBody> contactList2(@Body JsonObject body);

    @POST("user-get-appcontact")
    Call<ResponseBody> contactList3(@Body JsonObject body);

    @POST("user-contact-getdata")
    Call<ResponseBody> contactList1(@Body JsonObject body);

    @POST("user-wallet-getdata")
    Call<ResponseBody> walletHistory(@Body JsonObject body);

    @POST("user-wallet-withdraw")
    Call<ResponseBody> walletwithdraw(@Body JsonObject body);

    @POST("user-wallet-addpoint")
    Call<ResponseBody> addPoint(@Body JsonObject body);

    @POST("addpoint-suggestpoints")
    Call<ResponseBody> suggestPoints(@Body JsonObject body);

    @POST("user-wallet-get-withdrawal-list")
    Call<ResponseBody> getWalletList(@Body JsonObject body);

    @POST("user-bankacc-update")
    Call<ResponseBody> getBankDetailsUpdate(@Body JsonObject body);

    @POST("user-deleteacc")
    Call<ResponseBody> deleteUserAccount(@Body JsonObject body);

    @POST("user-getorderid")
    Call<ResponseBody> getUserOrderID(@Body JsonObject body);

    @POST("user-payment-update-new")
    Call<ResponseBody> userpaymentupdate(@Body JsonObject body);

    @POST("user-payment-get-list-new")
    Call<ResponseBody> paymentdetails(@Body JsonObject body);

    @POST("user-getorderid-status")
    Call<ResponseBody> getUserOrderIDStatus(@Body JsonObject body);

    @POST("payment-getofflinemessage")
    Call<ResponseBody> paymentofflinemsg(@Body JsonObject body);

    @POST("get-appkey")
    Call<ResponseBody> getAppKey(@Body JsonObject body);

    @POST("set-fcm-token")
    Call<ResponseBody> setFCMToken(@Body JsonObject body);

    @POST("starline-getgames")
    Call<ResponseBody> StarlineList(@Body JsonObject body);

    @POST("starline-getwins")
    Call<ResponseBody> getStarlineWinList(@Body JsonObject body);

    @POST("starline-getbids")
    Call<ResponseBody> getStarlineBidList(@Body JsonObject body);

    @POST("starline-detail")
    Call<ResponseBody> getStarlineDetail(@Body JsonObject body);

    @POST("starline-submitbid-multiple")
    Call<ResponseBody> submitStarlineMultipleBid(@Body JsonObject body);


    @POST("gali-desawar-getgames")
    Call<ResponseBody> GalidesawarList(@Body JsonObject body);

    @POST("gali-desawar-getwins")
    Call<ResponseBody> getGalidesawarWinList(@Body JsonObject body);

    @POST("gali-desawar-getbids")
    Call<ResponseBody> getGalidesawarBidsList(@Body JsonObject body);

    @POST("gali-desawar-detail")
    Call<ResponseBody> getGalidesawarDetail(@Body JsonObject body);

    @POST("gali-desawar-submitbid-multiple")
    Call<ResponseBody> submitGalidesawarMultipleBid(@Body JsonObject body);

}
