package com.fenvanor.bhm.Wallet

import android.view.View
import android.widget.EditText

class WithdrawCashLambda2(
    val edit0: EditText,
    val edit1: EditText,
    val edit2: EditText,
    val edit3: EditText,
    val edit4: EditText,
    val cash: Withdraw_Cash
) : View.OnClickListener {
    override fun onClick(view: View) {
        Withdraw_Cash.onFormSubmitClick(
            edit0, edit1, edit2, edit3, edit4,
            cash, view
        )
    }
}
