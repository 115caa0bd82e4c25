package com.fenvanor.bhm.Wallet

import android.view.View
import android.widget.AdapterView

class WithdrawCashBottomsheetAddphonenumberClosure2 internal constructor() : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {}
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
