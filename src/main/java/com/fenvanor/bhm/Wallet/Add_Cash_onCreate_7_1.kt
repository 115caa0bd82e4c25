package com.fenvanor.bhm.Wallet

private suspend fun Add_Cash.onCreateOrderStatusCheck() {
    val status = getOrderIdStatus()
    if (!status) popupfail()
    webViewOpenCLose = "0"
}
