/*
 * The reply to authenticateMerchant: a status flag, a numeric response and a message, with no
 * data.
 */
package com.teldevik.microatmlib.models

data class MidAuthResult(val status: Boolean, val response: Int, val message: String)
