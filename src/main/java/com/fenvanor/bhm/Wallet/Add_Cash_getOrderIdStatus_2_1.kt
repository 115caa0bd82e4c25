package com.fenvanor.bhm.Wallet

import android.view.View

private fun Add_Cash.onOrderIdStatusSuccess() {
    webViewPayment.visibility = View.GONE
    addPoint(txnid, approval, addamount.text.toString(), "success")
    popupsuccess()
    webViewOpenCLose = "0"
}
