/*
 * One win-history record, all strings; MainWinHistoryAdapter shows referenceno, message, amount,
 * date and time.
 */
package com.fenvanor.bhm.Game.Model

class MainWinHistoryModel(
    val win_id: String,
    val win_message: String,
    val win_amount: String,
    val win_referenceno: String,
    val win_date: String,
    val win_time: String,
    val win_datetime: String
)
