/*
 * Opens a screen that pages between three history fragments, titled ALL, DEPOSITS and WITHDRAWALS,
 * through a ViewPager with linked tabs. The back button closes the activity.
 */
package com.fenvanor.bhm.Wallet

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toolbar

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.fenvanor.bhm.R
import com.google.android.material.tabs.TabLayout

class Wallet_History : AppCompatActivity() {
    private lateinit var backbtn: ImageView
    private var bar: Toolbar?=null
    private lateinit var tab: TabLayout
    private lateinit var pager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_history)

        backbtn=findViewById(R.id.backbtn)
        pager=findViewById(R.id.viewpager)
        tab=findViewById(R.id.tab)

        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(Wallet_All_History(), "ALL")
        adapter.addFragment(Wallet_Deposits_History(), "DEPOSITS")
        adapter.addFragment(Wallet_Withdrawal_History(), "WITHDRAWALS")

        // The adapter must be set before setupWithViewPager, because TabLayout builds its tabs
        // from the pager's current adapter.
        pager.adapter = adapter
        tab.setupWithViewPager(pager)

        // finish() closes only this activity and returns to the one beneath it.
        backbtn.setOnClickListener {
            finish()
        }
    }
}
