package com.teldevik.microatmlib.models

/**
 * The server's answer to an init; response_code 12 means the reference number is already in process.
 */
data class InitBalanceEnquiryResult(
    val status: Boolean,
    val response: Int,
    val response_code: Int,
    val message: String,
    val data: InitData
)

/**
 * The transaction that an init opened, with the merchant's device credentials.
 */
data class InitData(
    val transactionId: String,
    val merchantId: String,
    val password: String,
    val supermerchantId: String,
    val amount: String,
    val remarks: String,
    val mobile: String,
    val latitude: String,
    val longitude: String
)
