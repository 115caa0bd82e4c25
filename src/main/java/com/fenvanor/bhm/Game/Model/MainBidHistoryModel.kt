/*
 * One bid-history record, all strings; MainBidHistoryAdapter shows refid, text, amount, date and
 * time.
 */
package com.fenvanor.bhm.Game.Model

class MainBidHistoryModel(
    val bid_id: String,
    val bid_text: String,
    val bid_amount: String,
    val bid_refid: String,
    val bid_date: String,
    val bid_time: String,
    val bid_datetime: String
)
