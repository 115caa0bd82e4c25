/*
 * Contract for red and green snackbar messages, implemented by BaseActivity.
 */
package com.fenvanor.bhm.Utils

interface BaseView {
    fun showSnackBarRed(msg: String)
    fun showSnackBarGreen(msg: String)
}
