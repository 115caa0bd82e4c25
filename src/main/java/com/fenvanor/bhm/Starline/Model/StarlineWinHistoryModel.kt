/*
 * Holds one win history record as seven read-only strings, laid out like the bid history model.
 */
package com.fenvanor.bhm.Starline.Model

class StarlineWinHistoryModel(
    val win_id: String,
    val win_message: String,
    val win_amount: String,
    val win_referenceno: String,
    val win_date: String,
    val win_time: String,
    val win_datetime: String
)
