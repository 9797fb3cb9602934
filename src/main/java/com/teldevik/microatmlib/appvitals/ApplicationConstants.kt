/*
 * Holds the values every server call shares: the token sent as a header, the two transaction-type
 * codes, and a base URL that code can change at run time.
 */
package com.teldevik.microatmlib.appvitals

/**
 * Values that go with every call to the merchant server.
 */
object ApplicationConstants {

    /**
     * Sent as the "token" header of every call; the server refuses a call without it.
     */
    const val staticToken = "mATM-7f3c91d2e4b8"

    const val transactionTypeBE = "BE"
    const val transactionTypeCW = "CW"

    /**
     * The merchant server. A calling app, a run or a test may point it at another server before
     * HostActivity starts; by default it is this machine's loopback.
     */
    var baseUrl = "http://127.0.0.1:8090/"
}
