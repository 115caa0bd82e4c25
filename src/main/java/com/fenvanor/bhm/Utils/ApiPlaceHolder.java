package com.fenvanor.bhm.Utils;

import com.google.gson.JsonObject;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiPlaceHolder {

    @POST("user-login")
    Call<ResponseBody> Login(@Body JsonObject register);

    @POST("user-register")
    Call<ResponseBody> Register(@Body JsonObject register);

    @POST("user-create-acc")
    Call<ResponseBody> Register1(@Body JsonObject register);

    @POST("user-new-reg")
    Call<ResponseBody> Register2(@Body JsonObject register);

    @POST("user-reg-acc")
    Call<ResponseBody> Register3(@Body JsonObject register);

    @POST("user-otpverify")
    Call<ResponseBody> VerifyOTP(@Body JsonObject register);

    @POST("user-resendotp")
    Call<ResponseBody> ResendOTP(@Body JsonObject register);

    @POST("user-resetpass")
    Call<ResponseBody> ResetPass(@Body JsonObject register);

    @POST("user-checkaccount")
    Call<ResponseBody> checkUserAccount(@Body JsonObject register);

    @POST("user-changepass")
    Call<ResponseBody> changePassword(@Body JsonObject register);

    @POST("user-changepass")
    Call<ResponseBody> ChangePass(@Body JsonObject register);

    @POST("market-getgames")
    Call<ResponseBody> GameList(@Body JsonObject register);

    @POST("market-getwins")
    Call<ResponseBody> marketGetWins(@Body JsonObject register);

    @POST("market-getbids")
    Call<ResponseBody> marketGetBids(@Body JsonObject register);

    @POST("market-getbanners")
    Call<ResponseBody> marketBanners(@Body JsonObject register);

    @POST("market-submitbid-mutiple")
    Call<ResponseBody> marketSubmitBidMultiple(@Body JsonObject register);

    @POST("user-get-notice")
    Call<ResponseBody> getNotice(@Body JsonObject register);

    @POST("profile-get-list")
    Call<ResponseBody> profileGetList(@Body JsonObject register);

    @POST("profile-update")
    Call<ResponseBody> updateProfile(@Body JsonObject register);

    @POST("contact-get-list")
    Call<ResponseBody> contactList(@Body JsonObject register);

    @POST("user-get-contactdata")
    Call<ResponseBody> contactList2(@Body JsonObject jsonObject);

    @POST("user-get-appcontact")
    Call<ResponseBody> contactList3(@Body JsonObject jsonObject);

    @POST("user-contact-getdata")
    Call<ResponseBody> contactList1(@Body JsonObject jsonObject);

    @POST("user-wallet-getdata")
    Call<ResponseBody> walletHistory(@Body JsonObject register);

    @POST("user-wallet-withdraw")
    Call<ResponseBody> walletwithdraw(@Body JsonObject register);

    @POST("user-wallet-addpoint")
    Call<ResponseBody> addPoint(@Body JsonObject register);

    @POST("addpoint-suggestpoints")
    Call<ResponseBody> suggestPoints(@Body JsonObject register);

    @POST("user-wallet-get-withdrawal-list")
    Call<ResponseBody> getWalletList(@Body JsonObject register);

    @POST("user-bankacc-update")
    Call<ResponseBody> getBankDetailsUpdate(@Body JsonObject register);

    @POST("user-deleteacc")
    Call<ResponseBody> deleteUserAccount(@Body JsonObject register);

    @POST("user-getorderid")
    Call<ResponseBody> getUserOrderID(@Body JsonObject register);

    @POST("user-payment-update-new")
    Call<ResponseBody> userpaymentupdate(@Body JsonObject register);

    @POST("user-payment-get-list-new")
    Call<ResponseBody> paymentdetails(@Body JsonObject register);

    @POST("user-getorderid-status")
    Call<ResponseBody> getUserOrderIDStatus(@Body JsonObject register);

    @POST("payment-getofflinemessage")
    Call<ResponseBody> paymentofflinemsg(@Body JsonObject register);

    @POST("get-appkey")
    Call<ResponseBody> getAppKey(@Body JsonObject register);

    @POST("set-fcm-token")
    Call<ResponseBody> setFCMToken(@Body JsonObject register);

    @POST("starline-getgames")
    Call<ResponseBody> StarlineList(@Body JsonObject register);

    @POST("starline-getwins")
    Call<ResponseBody> getStarlineWinList(@Body JsonObject register);

    @POST("starline-getbids")
    Call<ResponseBody> getStarlineBidList(@Body JsonObject register);

    @POST("starline-detail")
    Call<ResponseBody> getStarlineDetail(@Body JsonObject register);

    @POST("starline-submitbid-multiple")
    Call<ResponseBody> submitStarlineMultipleBid(@Body JsonObject register);


    @POST("gali-desawar-getgames")
    Call<ResponseBody> GalidesawarList(@Body JsonObject register);

    @POST("gali-desawar-getwins")
    Call<ResponseBody> getGalidesawarWinList(@Body JsonObject register);

    @POST("gali-desawar-getbids")
    Call<ResponseBody> getGalidesawarBidsList(@Body JsonObject register);

    @POST("gali-desawar-detail")
    Call<ResponseBody> getGalidesawarDetail(@Body JsonObject register);

    @POST("gali-desawar-submitbid-multiple")
    Call<ResponseBody> submitGalidesawarMultipleBid(@Body JsonObject register);

}
