/*
 * Tests HostActivity end to end. Each test starts a fresh merchant server on a free loopback port,
 * points ApplicationConstants.baseUrl at it, and runs the host through CallingApp. Several tests
 * change the device step to act mid-flow: pausing or recreating the host, stopping the server,
 * backing out, or nesting a second run.
 */
package com.teldevik.microatmlib

import android.app.Activity
import com.teldevik.merchantserver.MerchantServer
import com.teldevik.microatmlib.activities.HostActivity
import com.teldevik.microatmlib.appvitals.ApplicationConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HostActivityTest {

    /**
     * Defaults to a balance enquiry of amount 0. Tests override entries with +, whose right-hand
     * pairs replace those of the left map.
     */
    private val extras = mapOf(
        "partnerId" to "PARTNER01", "apiKey" to "key-0a1b2c3d", "merchantCode" to "MC1001",
        "transactionType" to "BE", "amount" to "0", "remarks" to "test", "mobileNumber" to "9876543210",
        "referenceNumber" to "REF1", "latitude" to "12.97", "longitude" to "77.59", "subMerchantId" to "S1",
        "imei" to "356938035643809", "deviceManufacturerId" to 2
    )

    private lateinit var server: MerchantServer

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which is read back through server.port.
        server = MerchantServer(File("stubs/server/merchants.json"), 0)
        ApplicationConstants.baseUrl = "http://127.0.0.1:${server.port}/"
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun balanceEnquiryReturnsTheCommittedEnquiry() {
        val outcome = CallingApp.run(extras)
        assertEquals(Activity.RESULT_OK, outcome.resultCode)
        assertEquals(true, outcome.extras!!.getBoolean("status"))
        assertEquals(1, outcome.extras.getInt("response"))
        assertEquals("Transaction committed", outcome.extras.getString("message"))
        assertEquals("BAL", outcome.extras.getString("data:transType"))
        assertEquals("4", outcome.extras.getString("data:type"))
        // An enquiry takes nothing, so the balance is the device's full CARD_BALANCE, 10000.0,
        // written as the string of a Double.
        assertEquals("10000.0", outcome.extras.getString("data:balAmount"))
        assertEquals("Request Completed", outcome.extras.getString("data:response"))
    }

    @Test
    fun cashWithdrawalReturnsTheCommittedWithdrawal() {
        val outcome = CallingApp.run(extras + mapOf("transactionType" to "CW", "amount" to "500"))
        assertEquals(true, outcome.extras!!.getBoolean("status"))
        assertEquals(1, outcome.extras.getInt("response"))
        assertEquals("WDLS", outcome.extras.getString("data:transType"))
        assertEquals("2", outcome.extras.getString("data:type"))
        // 500 is within the 10000.0 card balance, so the device approves it, and 10000.0 − 500.0
        // leaves 9500.0.
        assertEquals("500.0", outcome.extras.getString("data:transAmount"))
        assertEquals("9500.0", outcome.extras.getString("data:balAmount"))
    }

    @Test
    fun refusedMerchantGivesTheServersMessage() {
        val outcome = CallingApp.run(extras + ("merchantCode" to "MC2002"))
        assertFailure("Merchant code does not match the partner", outcome)
    }

    @Test
    fun secondInitOfAnOpenReferenceToastsAndGivesInProcess() {
        var second: CallingApp.Outcome? = null
        // The outer device step starts a second run while the first init, with the same
        // referenceNumber REF1, is still open, then backs out.
        CallingApp.run(extras) {
            second = CallingApp.run(extras + ("transactionType" to "CW"))
            Activity.RESULT_CANCELED to null
        }
        assertEquals("Transaction already in process...", second!!.toast)
        assertFailure("Transaction already in process...", second!!)
    }

    @Test
    fun requestGoesOnWhenTheActivityPauses() {
        val outcome = CallingApp.run(extras, onStart = { it.pause().resume() })
        assertEquals(true, outcome.extras!!.getBoolean("status"))
    }

    @Test
    fun activityRecreatedWhileTheDeviceScreenIsOpenCommitsItsResult() {
        lateinit var host: ActivityController<HostActivity>
        // onStart runs before the device step, so host is set by the time the step recreates it.
        // CallingApp reads controller.get() afresh, so the result reaches the new instance.
        val outcome = CallingApp.run(extras, onStart = { host = it }) {
            host.recreate()
            CallingApp.deviceScreen(it)
        }
        assertEquals(true, outcome.extras!!.getBoolean("status"))
        assertEquals("Transaction committed", outcome.extras.getString("message"))
    }

    @Test
    fun deviceScreenBackedOutOfGivesAborted() {
        assertFailure("Transaction aborted.", CallingApp.run(extras) { Activity.RESULT_CANCELED to null })
    }

    @Test
    fun failedCommitCallGivesInProcess() {
        // The device screen is open by now, so stopping the server here makes the commit call fail
        // while the device still approves.
        val outcome = CallingApp.run(extras + ("transactionType" to "CW")) {
            server.stop()
            CallingApp.deviceScreen(it)
        }
        assertFailure("Transaction is in process.", outcome)
    }

    @Test
    fun serverUnreachableGivesRuntimeError() {
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there
        // and every call is refused.
        ApplicationConstants.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        assertFailure("Runtime error", CallingApp.run(extras))
    }

    /**
     * Failures expect status and response as the strings "false" and "0", whereas success cases
     * read a Boolean and an Int.
     */
    private fun assertFailure(message: String, outcome: CallingApp.Outcome) {
        assertEquals(Activity.RESULT_OK, outcome.resultCode)
        assertEquals("false", outcome.extras!!.getString("status"))
        assertEquals("0", outcome.extras.getString("response"))
        assertEquals(message, outcome.extras.getString("message"))
    }
}
