/*
 * Holds one bid-history record; amount, reference and timestamps are all kept as Strings.
 */
package com.fenvanor.bhm.GaliDesawar.Model

class GalidwsawarBidHistoryModel(val bid_id: String, val bid_text: String, val bid_amount: String, val bid_refid: String, val bid_date: String, val bid_time: String, val bid_datetime: String)
