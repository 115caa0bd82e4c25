/*
 * Pairs an id with a points value; both are kept as strings.
 */
package com.fenvanor.bhm.Wallet.Model

class SuggestPointModel(

    val id: String,
    val points:String

)
