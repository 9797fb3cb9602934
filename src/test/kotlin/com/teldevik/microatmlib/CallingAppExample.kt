/*
 * Runs one transaction against a live server through CallingApp and prints the result code, any
 * toast, and each result extra in key order.
 */
package com.teldevik.microatmlib

import com.teldevik.microatmlib.appvitals.ApplicationConstants
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs HostActivity as a calling app does, against the running merchant server, with the
 * extras given as -D properties (and -DbaseUrl for another server), and prints what it returns. It is
 * outside the default test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner::class)
class CallingAppExample {

    @Test
    fun run() {
        // This is set before CallingApp.run, so the host reaches the chosen server.
        System.getProperty("baseUrl")?.let { ApplicationConstants.baseUrl = it }
        // Unset properties are left out of the extras. Only deviceManufacturerId is turned into an
        // Int, so a non-numeric value throws NumberFormatException before the host starts.
        val extras = listOf(
            "partnerId", "apiKey", "merchantCode", "transactionType", "amount", "remarks", "mobileNumber",
            "referenceNumber", "latitude", "longitude", "subMerchantId", "imei", "deviceManufacturerId"
        ).mapNotNull { name ->
            System.getProperty(name)?.let { name to if (name == "deviceManufacturerId") it.toInt() else it }
        }.toMap()
        val outcome = CallingApp.run(extras)
        println("result code: ${outcome.resultCode}")
        outcome.toast?.let { println("toast: $it") }
        outcome.extras?.keySet()?.sorted()?.forEach { println("$it = ${outcome.extras.get(it)}") }
    }
}
