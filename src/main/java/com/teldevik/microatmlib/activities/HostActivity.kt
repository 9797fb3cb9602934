/*
 * Runs one micro-ATM transaction for a calling app and hands the outcome back as extras on the
 * activity result. The caller's extras are read into fields, the merchant is authenticated, an
 * init request matching the transaction type "BE" or "CW" is sent, and its reply is used to launch
 * the device SDK's MicroAtmLoginScreen for a result. When that screen returns, its extras are
 * forwarded to the matching commit request, and the server's reply becomes the result. Each
 * network call runs on the io scheduler and calls back on the main thread, and each step starts
 * only from the previous step's success callback. Every result set here uses RESULT_OK, so the
 * caller has to read the status extra to tell success from failure.
 */
package com.teldevik.microatmlib.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fingpay.microatmsdk.MicroAtmLoginScreen
import com.teldevik.microatmlib.R
import com.teldevik.microatmlib.appvitals.ApplicationConstants
import com.teldevik.microatmlib.interfaces.DataInterface
import com.teldevik.microatmlib.models.CommitBalanceEnquiryResult
import com.teldevik.microatmlib.models.CommitCashWithdrawResult
import com.teldevik.microatmlib.models.InitBalanceEnquiryResult
import com.teldevik.microatmlib.models.InitCashWithdrawResult
import com.teldevik.microatmlib.models.MidAuthResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HostActivity : AppCompatActivity() {

    /**
     * Built on first use, which is the authenticateMerchant call, so a recreated activity that
     * skips authentication creates it only when a commit is sent.
     */
    val dataInterface: DataInterface by lazy { DataInterface.create() }
    /**
     * Holds only the latest subscription, because each step of the chain overwrites it; onDestroy
     * can therefore dispose only the request started last.
     */
    var disposable: Disposable? = null

    /**
     * The lateinit strings below are all filled by allocateValues and read by the network calls;
     * reading one before allocateValues has run throws UninitializedPropertyAccessException.
     */
    lateinit var partnerId: String
    lateinit var apiKey: String
    lateinit var transactionType: String
    lateinit var amount: String
    lateinit var remarks: String
    lateinit var mobileNumber: String
    lateinit var referenceNumber: String
    lateinit var latitude: String
    lateinit var longitude: String
    lateinit var subMerchantId: String
    lateinit var merchantCode: String

    /**
     * Set from the init response just before the device screen is launched, and kept in the saved
     * state. It is read back in onActivityResult so the commit refers to the same server transaction.
     */
    private lateinit var transactionId: String
    /**
     * Taken from the caller's extras rather than the init reply, and passed to the device screen
     * as IMEI.
     */
    private lateinit var imei: String

    /**
     * These codes route the device screen's result in onActivityResult; any other request code
     * ends the activity with "Transaction aborted.".
     */
    var balanceEnquiryRequestCode = 9000
    var cashWithdrawRequestCode = 9001

    /**
     * Stays 0 when the caller sends no deviceManufacturerId, and is forwarded unchanged as
     * MICROATM_MANUFACTURER.
     */
    var deviceManufacturerId: Int = 0

    /**
     * allocateValues must run before authenticateMerchant, which reads the lateinit fields it
     * fills. An activity recreated while the device screen is open takes back its transaction id
     * and waits for the device's result instead of starting again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent()
        allocateValues()
        // The key must match the one written in onSaveInstanceState; a null here means either a
        // first start or a recreation before any init reply arrived.
        val savedTransactionId = savedInstanceState?.getString("transactionId")
        // On the restore path allocateValues has still run, so the other fields are refilled from
        // the same launching intent, and only the server transaction id comes from the saved
        // state.
        if (savedTransactionId == null) authenticateMerchant() else transactionId = savedTransactionId
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Before an init reply the field is unset, so nothing is saved and a recreation at that
        // point starts again from authentication.
        if (::transactionId.isInitialized) outState.putString("transactionId", transactionId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches pull the same extras from the device screen; they differ only in request
        // code, the default TYPE, the default TRANS_TYPE and which commit method is called.
        if (requestCode == balanceEnquiryRequestCode) {
            // A result other than RESULT_OK, such as a cancelled device screen, skips the commit
            // and reports "Transaction aborted." to the caller.
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    // The Boolean TRANS_STATUS is sent to commit as "true" or "false" (txnstatus).
                    val transStatus = data.getBooleanExtra("TRANS_STATUS", false)
                    val bankRespMsg = data.getStringExtra("MESSAGE")
                    // Missing amounts default to 0.0 and are later sent as the text "0.0"; a value
                    // of 500.0 is sent as "500.0".
                    val tranAmount = data.getDoubleExtra("TRANS_AMOUNT", 0.0)
                    val balAmount = data.getDoubleExtra("BALANCE_AMOUNT", 0.0)
                    // String extras that are absent stay null here and turn into the text "null"
                    // when toString is called on them for the commit.
                    val bankRrn = data.getStringExtra("RRN")
                    var txntype = data.getStringExtra("TRANS_TYPE")
                    // The default 4 is the same TYPE value put on the launch intent in
                    // callBalanceEnquiry, so a missing TYPE still commits as a balance enquiry.
                    val requesttype = data.getIntExtra("TYPE", 4)
                    val cardno = data.getStringExtra("CARD_NAME")
                    val bankname = data.getStringExtra("BANK_NAME")
                    val cardtype = data.getStringExtra("CARD_TYPE")
                    val terminalid = data.getStringExtra("TERMINAL_ID")
                    val fptxnid = data.getStringExtra("FP_TRANS_ID")
                    val txnid = data.getStringExtra("TRANS_ID")

                    if (txntype == null) {
                        txntype = "BAL"
                    }

                    // A missing MESSAGE is taken to mean the device step did not complete, so
                    // nothing is committed to the server and the caller gets an abort instead.
                    if (bankRespMsg != null) {
                        commitBalanceEnquiry(
                            transactionId,
                            requesttype.toString(),
                            txntype,
                            tranAmount.toString(),
                            balAmount.toString(),
                            bankRrn.toString(),
                            transStatus.toString(),
                            bankRespMsg,
                            cardno.toString(),
                            bankname.toString(),
                            cardtype.toString(),
                            terminalid.toString(),
                            fptxnid.toString(),
                            txnid.toString()
                        )
                    } else {
                        // This is the activity's own launching intent, not a new one, so the
                        // result also still carries every extra the caller sent in.
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", "Transaction aborted.")
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    }

                } else {
                    val bundle = intent
                    bundle.putExtra("status", "false")
                    bundle.putExtra("response", "0")
                    bundle.putExtra("message", "Transaction aborted.")
                    setResult(Activity.RESULT_OK, bundle)
                    finish()
                }
            } else {
                val bundle = intent
                bundle.putExtra("status", "false")
                bundle.putExtra("response", "0")
                bundle.putExtra("message", "Transaction aborted.")
                setResult(Activity.RESULT_OK, bundle)
                finish()
            }
        } else if (requestCode == cashWithdrawRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    val transStatus = data.getBooleanExtra("TRANS_STATUS", false)
                    val bankRespMsg = data.getStringExtra("MESSAGE")
                    val tranAmount = data.getDoubleExtra("TRANS_AMOUNT", 0.0)
                    val balAmount = data.getDoubleExtra("BALANCE_AMOUNT", 0.0)
                    val bankRrn = data.getStringExtra("RRN")
                    var txntype = data.getStringExtra("TRANS_TYPE")
                    // The default 2 matches the TYPE put on the launch intent in callCashWithdraw.
                    val requesttype = data.getIntExtra("TYPE", 2)
                    val cardno = data.getStringExtra("CARD_NAME")
                    val bankname = data.getStringExtra("BANK_NAME")
                    val cardtype = data.getStringExtra("CARD_TYPE")
                    val terminalid = data.getStringExtra("TERMINAL_ID")
                    val fptxnid = data.getStringExtra("FP_TRANS_ID")
                    val txnid = data.getStringExtra("TRANS_ID")

                    if (txntype == null) {
                        // Mirrors the "BAL" default of the balance branch, so the commit always
                        // receives a non-null transaction type.
                        txntype = "WDLS"
                    }
                    if (bankRespMsg != null) {
                        commitCashWithdraw(
                            transactionId,
                            requesttype.toString(),
                            txntype,
                            tranAmount.toString(),
                            balAmount.toString(),
                            bankRrn.toString(),
                            transStatus.toString(),
                            bankRespMsg,
                            cardno.toString(),
                            bankname.toString(),
                            cardtype.toString(),
                            terminalid.toString(),
                            fptxnid.toString(),
                            txnid.toString()
                        )
                    } else {
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", "Transaction aborted.")
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    }

                } else {
                    val bundle = intent
                    bundle.putExtra("status", "false")
                    bundle.putExtra("response", "0")
                    bundle.putExtra("message", "Transaction aborted.")
                    setResult(Activity.RESULT_OK, bundle)
                    finish()
                }
            } else {
                val bundle = intent
                bundle.putExtra("status", "false")
                bundle.putExtra("response", "0")
                bundle.putExtra("message", "Transaction aborted.")
                setResult(Activity.RESULT_OK, bundle)
                finish()
            }
        } else {
            // Reached for any request code other than the two defined above.
            val bundle = intent
            bundle.putExtra("status", "false")
            bundle.putExtra("response", "0")
            bundle.putExtra("message", "Transaction aborted.")
            setResult(Activity.RESULT_OK, bundle)
            finish()
        }
    }

    private fun setContent() {
        setContentView(R.layout.activity_host)
    }

    /**
     * Kotlin's toString on a null String gives "null", so every field is set even when its extra
     * is missing, and a missing value travels on as that text.
     */
    private fun allocateValues() {
        if (intent != null) {
            partnerId = intent.getStringExtra("partnerId").toString()
            apiKey = intent.getStringExtra("apiKey").toString()
            merchantCode = intent.getStringExtra("merchantCode").toString()
            transactionType = intent.getStringExtra("transactionType").toString()
            amount = intent.getStringExtra("amount").toString()
            remarks = intent.getStringExtra("remarks").toString()
            mobileNumber = intent.getStringExtra("mobileNumber").toString()
            referenceNumber = intent.getStringExtra("referenceNumber").toString()
            latitude = intent.getStringExtra("latitude").toString()
            longitude = intent.getStringExtra("longitude").toString()
            subMerchantId = intent.getStringExtra("subMerchantId").toString()
            deviceManufacturerId = intent.getIntExtra("deviceManufacturerId", 0)
            imei = intent.getStringExtra("imei").toString()

        }
    }

    /**
     * Proceeds to processTransaction only when the reply has response 1 and status true; a reply
     * with response 1 but status false finishes with the server's own message.
     */
    private fun authenticateMerchant() {
        disposable =
            dataInterface.authenticateMerchant(ApplicationConstants.staticToken, partnerId, apiKey, merchantCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<MidAuthResult> {
                    override fun accept(result: MidAuthResult?) {
                        if (result!!.response == 1 && result.status) {
                            processTransaction()
                        } else {
                            val bundle = intent
                            bundle.putExtra("status", "false")
                            bundle.putExtra("response", "0")
                            bundle.putExtra("message", result.message)
                            setResult(Activity.RESULT_OK, bundle)
                            finish()
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Any failure of the call itself, such as a network error, ends the activity
                    // with the fixed message "Runtime error".
                    override fun accept(error: Throwable) {
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", "Runtime error")
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    }
                })
    }

    /**
     * The match is exact and case sensitive: "be", "Cw" or the text "null" from a missing extra
     * all end with "Invalid transaction type.".
     */
    private fun processTransaction() {
        if (transactionType == "BE") {
            initBalanceEnquiry()
        } else if (transactionType == "CW") {
            initCashWithdraw()
        } else {
            val bundle = intent
            bundle.putExtra("status", "false")
            bundle.putExtra("response", "0")
            bundle.putExtra("message", "Invalid transaction type.")
            setResult(Activity.RESULT_OK, bundle)
            finish()
        }
    }

    /**
     * Fills in transactionId before launching, since onActivityResult depends on it.
     */
    private fun callBalanceEnquiry(balanceEnquiryResult: InitBalanceEnquiryResult?) {
        transactionId = balanceEnquiryResult!!.data.transactionId
        // The intent is built from the application context, but it is started from this activity,
        // so the device screen's result comes back to onActivityResult here.
        val intent = Intent(applicationContext, MicroAtmLoginScreen::class.java)
        intent.putExtra("MERCHANT_USERID", balanceEnquiryResult.data.merchantId)
        intent.putExtra("MERCHANT_PASSWORD", balanceEnquiryResult.data.password)
        intent.putExtra("AMOUNT", balanceEnquiryResult.data.amount)
        intent.putExtra("REMARKS", balanceEnquiryResult.data.remarks)
        intent.putExtra("MOBILE_NUMBER", balanceEnquiryResult.data.mobile)
        // Amount, remarks, mobile and coordinates come from the init reply rather than from the
        // caller's extras, and the amount is passed as not editable.
        intent.putExtra("AMOUNT_EDITABLE", false)
        intent.putExtra("TXN_ID", balanceEnquiryResult.data.transactionId)
        intent.putExtra("SUPER_MERCHANTID", balanceEnquiryResult.data.supermerchantId)
        intent.putExtra("IMEI", imei)
        intent.putExtra("LATITUDE", balanceEnquiryResult.data.latitude.toDouble())
        intent.putExtra("LONGITUDE", balanceEnquiryResult.data.longitude.toDouble())
        // Read back as TYPE in onActivityResult, with the same value as the fallback there.
        intent.putExtra("TYPE", 4)

        intent.putExtra("MICROATM_MANUFACTURER", deviceManufacturerId)

        startActivityForResult(intent, balanceEnquiryRequestCode)
    }

    /**
     * Works like callBalanceEnquiry, but sends TYPE 2 and uses cashWithdrawRequestCode, so the
     * result is routed to the cash withdraw branch.
     */
    private fun callCashWithdraw(cashWithdrawResult: InitCashWithdrawResult?) {
        transactionId = cashWithdrawResult!!.data.transactionId
        val intent = Intent(applicationContext, MicroAtmLoginScreen::class.java)
        intent.putExtra("MERCHANT_USERID", cashWithdrawResult.data.merchantId)
        intent.putExtra("MERCHANT_PASSWORD", cashWithdrawResult.data.password)
        intent.putExtra("AMOUNT", cashWithdrawResult.data.amount)
        intent.putExtra("REMARKS", cashWithdrawResult.data.remarks)
        intent.putExtra("MOBILE_NUMBER", cashWithdrawResult.data.mobile)
        intent.putExtra("AMOUNT_EDITABLE", false)
        intent.putExtra("TXN_ID", cashWithdrawResult.data.transactionId)
        intent.putExtra("SUPER_MERCHANTID", cashWithdrawResult.data.supermerchantId)
        intent.putExtra("IMEI", imei)
        intent.putExtra("LATITUDE", cashWithdrawResult.data.latitude.toDouble())
        intent.putExtra("LONGITUDE", cashWithdrawResult.data.longitude.toDouble())
        intent.putExtra("TYPE", 2)

        intent.putExtra("MICROATM_MANUFACTURER", deviceManufacturerId)
        startActivityForResult(intent, cashWithdrawRequestCode)
    }

    /**
     * Sends the caller's values together with the balance enquiry type constant. The reply has
     * three outcomes: success launches the device screen, response_code 12 reports a transaction
     * already running, and anything else forwards the server's message.
     */
    private fun initBalanceEnquiry() {
        disposable = dataInterface.initBalanceEnquiry(
            ApplicationConstants.staticToken,
            partnerId,
            apiKey,
            mobileNumber,
            amount,
            remarks,
            latitude,
            longitude,
            referenceNumber,
            subMerchantId,
            ApplicationConstants.transactionTypeBE
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<InitBalanceEnquiryResult> {
                override fun accept(result: InitBalanceEnquiryResult?) {
                    if (result!!.response == 1 && result.status) {
                        callBalanceEnquiry(result)
                    } else if (result.response_code == 12) {
                        // The toast uses the application context, so it can still show after
                        // finish closes this activity.
                        Toast.makeText(applicationContext, "Transaction already in process...", Toast.LENGTH_SHORT)
                            .show()
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", "Transaction already in process...")
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    } else {
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", result.message)
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(error: Throwable) {
                    val bundle = intent
                    bundle.putExtra("status", "false")
                    bundle.putExtra("response", "0")
                    bundle.putExtra("message", "Runtime error")
                    setResult(Activity.RESULT_OK, bundle)
                    finish()
                }
            })
    }

    /**
     * Every argument arrives as text; the transactionId and transactionType parameters hide the
     * fields of the same name, and here transactionType holds the device's TRANS_TYPE, such as
     * "BAL", while the balance enquiry constant is sent as a separate argument.
     */
    private fun commitBalanceEnquiry(
        transactionId: String,
        type: String,
        transactionType: String,
        transactionAmount: String,
        balAmount: String,
        bankRrn: String,
        txnstatus: String,
        response: String,
        cardNum: String,
        bankName: String,
        cardType: String,
        terminalId: String,
        fpId: String,
        transId: String
    ) {
        disposable = dataInterface.commitBalanceEnquiry(
            ApplicationConstants.staticToken,
            partnerId,
            apiKey,
            transactionId,
            ApplicationConstants.transactionTypeBE,
            type,
            transactionType,
            transactionAmount,
            balAmount,
            bankRrn,
            txnstatus,
            response,
            cardNum,
            bankName,
            cardType,
            terminalId,
            fpId,
            transId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CommitBalanceEnquiryResult> {
                // Any reply finishes the activity, whatever its status; the server's status,
                // response and message are copied as they are, and the data fields are given keys
                // starting with "data:".
                override fun accept(result: CommitBalanceEnquiryResult?) {
                    val res = intent
                    res.putExtra("status", result!!.status)
                    res.putExtra("response", result.response)
                    res.putExtra("message", result.message)
                    res.putExtra("data:response", result.data.response)
                    res.putExtra("data:transAmount", result.data.transAmount)
                    res.putExtra("data:balAmount", result.data.balAmount)
                    res.putExtra("data:bankRrn", result.data.bankRrn)
                    res.putExtra("data:txnid", result.data.txnid)
                    res.putExtra("data:transType", result.data.transType)
                    res.putExtra("data:type", result.data.type)
                    res.putExtra("data:cardNumber", result.data.cardNumber)
                    res.putExtra("data:cardType", result.data.cardType)
                    res.putExtra("data:terminalId", result.data.terminalId)
                    res.putExtra("data:bankName", result.data.bankName)
                    setResult(Activity.RESULT_OK, res)
                    finish()
                }
            }, object : Consumer<Throwable> {
                // A failed commit comes after the device screen has already run, and the caller is
                // told "Transaction is in process." rather than "Runtime error".
                override fun accept(error: Throwable) {
                    val bundle = intent
                    bundle.putExtra("status", "false")
                    bundle.putExtra("response", "0")
                    bundle.putExtra("message", "Transaction is in process.")
                    setResult(Activity.RESULT_OK, bundle)
                    finish()
                }
            })
    }


    /**
     * Same flow as initBalanceEnquiry with the cash withdraw type constant; success leads to
     * callCashWithdraw and the same response_code 12 handling applies.
     */
    private fun initCashWithdraw() {
        disposable = dataInterface.initCashWithdraw(
            ApplicationConstants.staticToken,
            partnerId,
            apiKey,
            mobileNumber,
            amount,
            remarks,
            latitude,
            longitude,
            referenceNumber,
            subMerchantId,
            ApplicationConstants.transactionTypeCW
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<InitCashWithdrawResult> {
                override fun accept(result: InitCashWithdrawResult?) {
                    if (result!!.response == 1 && result.status) {
                        callCashWithdraw(result)
                    } else if (result.response_code == 12) {
                        Toast.makeText(applicationContext, "Transaction already in process...", Toast.LENGTH_SHORT)
                            .show()
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", "Transaction already in process...")
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    } else {
                        val bundle = intent
                        bundle.putExtra("status", "false")
                        bundle.putExtra("response", "0")
                        bundle.putExtra("message", result.message)
                        setResult(Activity.RESULT_OK, bundle)
                        finish()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(error: Throwable) {
                    val bundle = intent
                    bundle.putExtra("status", "false")
                    bundle.putExtra("response", "0")
                    bundle.putExtra("message", "Runtime error")
                    setResult(Activity.RESULT_OK, bundle)
                    finish()
                }
            })
    }

    /**
     * Takes the same fourteen text values as commitBalanceEnquiry; the differences are the cash
     * withdraw type constant and the commitCashWithdraw endpoint.
     */
    private fun commitCashWithdraw(
        transactionId: String,
        type: String,
        transactionType: String,
        transactionAmount: String,
        balAmount: String,
        bankRrn: String,
        txnstatus: String,
        response: String,
        cardNum: String,
        bankName: String,
        cardType: String,
        terminalId: String,
        fpId: String,
        transId: String
    ) {
        disposable = dataInterface.commitCashWithdraw(
            ApplicationConstants.staticToken,
            partnerId,
            apiKey,
            transactionId,
            ApplicationConstants.transactionTypeCW,
            type,
            transactionType,
            transactionAmount,
            balAmount,
            bankRrn,
            txnstatus,
            response,
            cardNum,
            bankName,
            cardType,
            terminalId,
            fpId,
            transId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CommitCashWithdrawResult> {
                // Copies the same set of reply fields under the same keys as the balance commit,
                // so the caller can read both kinds of result in one way.
                override fun accept(result: CommitCashWithdrawResult?) {
                    val res = intent
                    res.putExtra("status", result!!.status)
                    res.putExtra("response", result.response)
                    res.putExtra("message", result.message)
                    res.putExtra("data:response", result.data.response)
                    res.putExtra("data:transAmount", result.data.transAmount)
                    res.putExtra("data:balAmount", result.data.balAmount)
                    res.putExtra("data:bankRrn", result.data.bankRrn)
                    res.putExtra("data:txnid", result.data.txnid)
                    res.putExtra("data:transType", result.data.transType)
                    res.putExtra("data:type", result.data.type)
                    res.putExtra("data:cardNumber", result.data.cardNumber)
                    res.putExtra("data:cardType", result.data.cardType)
                    res.putExtra("data:terminalId", result.data.terminalId)
                    res.putExtra("data:bankName", result.data.bankName)
                    setResult(Activity.RESULT_OK, res)
                    finish()
                }
            }, object : Consumer<Throwable> {
                // Uses the same "Transaction is in process." wording as a failed balance commit.
                override fun accept(error: Throwable) {
                    val bundle = intent
                    bundle.putExtra("status", "false")
                    bundle.putExtra("response", "0")
                    bundle.putExtra("message", "Transaction is in process.")
                    setResult(Activity.RESULT_OK, bundle)
                    finish()
                }
            })
    }

    /**
     * A request still running when the activity is destroyed is disposed, and its callbacks then
     * never run. One running while it is only paused or stopped goes on and finishes it.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The field is null if no request was ever started, for example when the activity is
        // recreated and no commit has begun yet.
        if (disposable != null)
            disposable!!.dispose()
    }

}
