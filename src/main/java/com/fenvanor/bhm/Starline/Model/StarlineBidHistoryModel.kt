/*
 * Holds one bid history record as seven read-only strings; a plain class, so equality is by
 * identity.
 */
package com.fenvanor.bhm.Starline.Model

class StarlineBidHistoryModel (
    val bid_id: String,
    val bid_text: String,
    val bid_amount: String,
    val bid_refid: String,
    val bid_date: String,
    val bid_time: String,
    val bid_datetime: String
)
