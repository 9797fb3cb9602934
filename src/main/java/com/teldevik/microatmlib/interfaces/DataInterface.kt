/*
 * Declares the merchant server's calls as a Retrofit service whose methods return RxJava 2
 * Observables. A request is sent only when a caller subscribes, and again on each further
 * subscription. Gson turns each JSON reply into the model class the method names. A balance
 * enquiry or a cash withdrawal takes two calls in order: an init, whose reply data carries a
 * transactionId, and then a commit that sends that id back with the device's outcome. create reads
 * ApplicationConstants.baseUrl at the moment it runs, so the URL must be set before the client is
 * built; a client built earlier keeps the old server.
 */
package com.teldevik.microatmlib.interfaces

import com.teldevik.microatmlib.appvitals.ApplicationConstants
import com.teldevik.microatmlib.models.CommitBalanceEnquiryResult
import com.teldevik.microatmlib.models.CommitCashWithdrawResult
import com.teldevik.microatmlib.models.InitBalanceEnquiryResult
import com.teldevik.microatmlib.models.InitCashWithdrawResult
import com.teldevik.microatmlib.models.MidAuthResult

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The merchant server's calls, each a form POST that carries the static token in its "token" header.
 */
interface DataInterface {

    /**
     * The reply, a MidAuthResult, has no data part, so only its status, response and message tell
     * the outcome.
     */
    @FormUrlEncoded
    @POST("authenticateMerchant")
    fun authenticateMerchant(
        @Header("token") token: String,
        @Field("partnerId") partnerId: String,
        @Field("apiKey") apiKey: String,
        @Field("merchantCode") merchantCode: String
    ): Observable<MidAuthResult>

    /**
     * Every field is sent form-encoded as a string, amount included, and the reply's data holds
     * the transactionId that commitBalanceEnquiry sends back.
     */
    @FormUrlEncoded
    @POST("initBalanceEnquiry")
    fun initBalanceEnquiry(
        @Header("token") token: String,
        @Field("partnerId") partnerId: String,
        @Field("apiKey") apiKey: String,
        @Field("mobileNumber") mobileNumber: String,
        @Field("amount") amount: String,
        @Field("remarks") remarks: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String,
        @Field("referenceNumber") referenceNumber: String,
        @Field("subMerchantId") subMerchantId: String,
        @Field("transactionType") transactionType: String
    ): Observable<InitBalanceEnquiryResult>

    /**
     * Takes the same fields as initBalanceEnquiry; here amount is the sum to withdraw, and the
     * reply's transactionId is the one that commitCashWithdraw sends back.
     */
    @FormUrlEncoded
    @POST("initCashWithdraw")
    fun initCashWithdraw(
        @Header("token") token: String,
        @Field("partnerId") partnerId: String,
        @Field("apiKey") apiKey: String,
        @Field("mobileNumber") mobileNumber: String,
        @Field("amount") amount: String,
        @Field("remarks") remarks: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String,
        @Field("referenceNumber") referenceNumber: String,
        @Field("subMerchantId") subMerchantId: String,
        @Field("transactionType") transactionType: String
    ): Observable<InitCashWithdrawResult>

    /**
     * Reports what the device screen returned for a transaction that initBalanceEnquiry opened;
     * transactionId is the id from that init's reply, and the other fields carry the device's
     * outcome, each as a string.
     */
    @FormUrlEncoded
    @POST("commitBalanceEnquiry")
    fun commitBalanceEnquiry(
        @Header("token") token: String,
        @Field("partnerId") partnerId: String,
        @Field("apiKey") apiKey: String,
        @Field("transactionId") transactionId: String,
        @Field("transactionType") transactionType: String,
        @Field("type") type: String,
        @Field("transType") transType: String,
        @Field("transactionAmount") transactionAmount: String,
        @Field("balAmount") balAmount: String,
        @Field("bankRrn") bankRrn: String,
        @Field("txnstatus") txnstatus: String,
        @Field("response") response: String,
        @Field("cardNum") cardNum: String,
        @Field("bankName") bankName: String,
        @Field("cardType") cardType: String,
        @Field("terminalId") terminalId: String,
        @Field("fpId") fpId: String,
        @Field("transId") transId: String
    ): Observable<CommitBalanceEnquiryResult>

    /**
     * Takes the same fields as commitBalanceEnquiry, for a transaction that initCashWithdraw
     * opened.
     */
    @FormUrlEncoded
    @POST("commitCashWithdraw")
    fun commitCashWithdraw(
        @Header("token") token: String,
        @Field("partnerId") partnerId: String,
        @Field("apiKey") apiKey: String,
        @Field("transactionId") transactionId: String,
        @Field("transactionType") transactionType: String,
        @Field("type") type: String,
        @Field("transType") transType: String,
        @Field("transactionAmount") transactionAmount: String,
        @Field("balAmount") balAmount: String,
        @Field("bankRrn") bankRrn: String,
        @Field("txnstatus") txnstatus: String,
        @Field("response") response: String,
        @Field("cardNum") cardNum: String,
        @Field("bankName") bankName: String,
        @Field("cardType") cardType: String,
        @Field("terminalId") terminalId: String,
        @Field("fpId") fpId: String,
        @Field("transId") transId: String
    ): Observable<CommitCashWithdrawResult>

    companion object {
        // Builds a new client on every call. Retrofit's baseUrl throws IllegalArgumentException
        // for a URL it cannot parse or whose path does not end in a slash, so a bad
        // ApplicationConstants.baseUrl fails here, not at the first request.
        fun create(): DataInterface = Retrofit.Builder()
            .baseUrl(ApplicationConstants.baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DataInterface::class.java)
    }
}
