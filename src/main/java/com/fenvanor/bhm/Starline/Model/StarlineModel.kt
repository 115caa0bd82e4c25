/*
 * Holds one game's id, name, open time, statuses and result, all kept as read-only strings.
 */
package com.fenvanor.bhm.Starline.Model

class StarlineModel (
    val gameid: String,
    val gamename: String,
    val open_time: String,
    val game_status: String,
    val market_status: String,
    val result: String,
    val open_result_status: String
)
