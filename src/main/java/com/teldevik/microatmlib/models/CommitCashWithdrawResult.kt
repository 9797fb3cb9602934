/*
 * The reply to commitCashWithdraw, shaped like the balance-enquiry commit reply.
 */
package com.teldevik.microatmlib.models

data class CommitCashWithdrawResult(
    val status: Boolean,
    val response: Int,
    val message: String,
    val data: CommitData
)
