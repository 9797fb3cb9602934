/*
 * Stand-in for the screen of the micro-ATM device's SDK, which no registry serves. No card is read:
 * the screen answers at once from the extras it is given, as the device would after a card read, for
 * a card that holds CARD_BALANCE.
 */
package com.fingpay.microatmsdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class MicroAtmLoginScreen : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra("TYPE", 4)
        val withdrawal = type == 2
        val amount = if (withdrawal) intent.getStringExtra("AMOUNT")?.toDoubleOrNull() ?: 0.0 else 0.0
        val approved = amount <= CARD_BALANCE
        val txnId = intent.getStringExtra("TXN_ID").toString()
        val terminalId = "T" + intent.getStringExtra("MERCHANT_USERID")
        val result = Intent()
            .putExtra("TRANS_STATUS", approved)
            .putExtra("MESSAGE", if (approved) "Request Completed" else "Insufficient funds")
            .putExtra("TRANS_AMOUNT", if (approved) amount else 0.0)
            .putExtra("BALANCE_AMOUNT", if (approved) CARD_BALANCE - amount else CARD_BALANCE)
            .putExtra("RRN", (txnId.hashCode().toLong() and 0xffffffffL).toString().padStart(12, '0'))
            .putExtra("TRANS_TYPE", if (withdrawal) "WDLS" else "BAL")
            .putExtra("TYPE", type)
            .putExtra("CARD_NAME", "XXXXXXXXXXXX4321")
            .putExtra("BANK_NAME", "Stand-in Bank")
            .putExtra("CARD_TYPE", "RUPAY")
            .putExtra("TERMINAL_ID", terminalId)
            .putExtra("FP_TRANS_ID", terminalId + txnId)
            .putExtra("TRANS_ID", txnId)
        setResult(RESULT_OK, result)
        finish()
    }

    companion object {
        const val CARD_BALANCE = 10000.0
    }
}
