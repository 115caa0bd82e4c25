/*
 * Holds one win-history record as seven String fields, amount and dates included, with no parsing.
 */
package com.fenvanor.bhm.GaliDesawar.Model

class GaliWinHistoryModel(
    val win_id: String,
    val win_message: String,
    val win_amount: String,
    val win_referenceno: String,
    val win_date: String,
    val win_time: String,
    val win_datetime: String
)
