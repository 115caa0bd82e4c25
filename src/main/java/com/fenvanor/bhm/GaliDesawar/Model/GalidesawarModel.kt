/*
 * Holds one game entry: names, open time, status flags and result, each kept as a plain String.
 */
package com.fenvanor.bhm.GaliDesawar.Model

class GalidesawarModel(
    val gameid: String,
    val gamename: String,
    val name_hindi: String,
    val open_time: String,
    val opentime_label: String,
    val game_status: String,
    val market_status: String,
    val open_result_status: String,
    val result: String
)
