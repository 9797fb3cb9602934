/*
 * Models the commit replies: a status flag, a numeric response and a message, plus a CommitData
 * that Gson fills from the reply's data object and that both commit results share.
 */
package com.teldevik.microatmlib.models

data class CommitBalanceEnquiryResult(
    val status: Boolean,
    val response: Int,
    val message: String,
    val data: CommitData
)

/**
 * What the server recorded of the device's outcome.
 */
data class CommitData(
    val response: String,
    val transAmount: String,
    val balAmount: String,
    val bankRrn: String,
    val txnid: String,
    val transType: String,
    val type: String,
    val cardNumber: String,
    val cardType: String,
    val terminalId: String,
    val bankName: String
)
