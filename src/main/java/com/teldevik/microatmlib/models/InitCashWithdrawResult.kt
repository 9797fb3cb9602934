/*
 * The reply to initCashWithdraw, with the same fields and InitData as the balance-enquiry init
 * reply.
 */
package com.teldevik.microatmlib.models

data class InitCashWithdrawResult(
    val status: Boolean,
    val response: Int,
    val response_code: Int,
    val message: String,
    val data: InitData
)
