package com.fenvanor.bhm.Wallet

import android.view.View

private fun Add_Cash.onOrderStatusCheckFailed() {
    webViewPayment.visibility = View.GONE
    popupfail()
    webViewOpenCLose = "0"
}
