/*
 * Covers the demo account, which logs in to DemoDashboard instead of MainDashboard. The tests
 * follow its market list to DemoMainBazar and the chart, check each bid type's help dialog, and
 * walk the drawer actions. They also cover account deletion and the redirects that keep each kind
 * of user on its own dashboard. As in the main tests, started pages are read from Robolectric's
 * queue. The stored user id is cleared before a second login within one test.
 */
package com.fenvanor.bhm

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.Dashboard.MainDashboard
import com.fenvanor.bhm.Game.DemoMainBazar
import com.fenvanor.bhm.Login.LoginActivity
import com.fenvanor.bhm.SideBarActivity.Chang_Password
import com.fenvanor.bhm.SideBarActivity.Notice
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Utils.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DemoTest : AppTest() {
    /**
     * Mirrors the main dashboard helper but waits on demorv. The cast fails if the demo
     * credentials lead to any other screen.
     */
    private fun demo(): DemoDashboard {
        val d = login("9999999999", "demo123") as DemoDashboard
        waitFor("markets") { d.findViewById<RecyclerView>(R.id.demorv).childCount == 3 }
        return d
    }

    @Test
    fun demoMarketOpensItsBazarAndChart() {
        val d = demo()
        assertTrue(texts(d).contains("Milan Night"))
        // Demo rows are tapped on the row view itself, not on an inner listitem_cl view as on the
        // main dashboard.
        d.findViewById<RecyclerView>(R.id.demorv).getChildAt(1).performClick()
        val bazar = follow(d) as DemoMainBazar
        assertTrue(texts(bazar).contains("Milan Night"))
        click(bazar, R.id.chart)
        val chart = shadowOf(bazar).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, chart.component!!.className)
        // Milan Night is the second market and has game id 2, so its chart path ends in 2.
        assertEquals(backend.url + "/chart/main/2", chart.getStringExtra("chart_url"))
    }

    @Test
    fun eachBidTypeShowsItsHelpWithItsIcon() {
        // Started directly with only the Title extra, so this test runs without logging in.
        val bazar = launch(DemoMainBazar::class.java, Intent().putExtra("Title", "Milan Night"))
        val icons = mapOf(R.id.single_digit to R.drawable.icon_single_digit, R.id.jodi_digit to R.drawable.icon_jodi_digit,
            R.id.single_pana to R.drawable.icon_single_pana, R.id.double_pana to R.drawable.icon_double_pana,
            R.id.triple_pana to R.drawable.icon_triple_pana, R.id.sangam_half to R.drawable.icon_sangam_half,
            R.id.sangam_full to R.drawable.icon_sangam_full)
        for ((button, icon) in icons) {
            click(bazar, button)
            val popup = ShadowDialog.getLatestDialog()
            assertTrue(popup.findViewById<TextView>(R.id.text).text.isNotEmpty())
            // createdFromResId confirms the dialog's image came from the expected drawable, not
            // merely that some image is shown.
            assertEquals(icon, shadowOf(popup.findViewById<ImageView>(R.id.image).drawable).createdFromResId)
            popup.dismiss()
        }
    }

    @Test
    fun demoDrawer() {
        val d = demo()
        click(d, R.id.profile_cl)
        val profile = follow(d)
        waitForText(profile, "demo@bhm.example")
        // An empty email must produce the error text, and a changed address must then produce the
        // success text.
        type(profile, R.id.email, "")
        click(profile, R.id.submit)
        waitForText(profile, "Enter email Id")
        type(profile, R.id.email, "demo2@bhm.example")
        click(profile, R.id.submit)
        waitForText(profile, "Profile updated")
        click(d, R.id.sharefrind_cl)
        assertEquals("Play with us: ", shadowOf(d).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        click(d, R.id.rateapp_cl)
        assertEquals("http://127.0.0.1/app", shadowOf(d).nextStartedActivity.dataString)
        click(d, R.id.changepass_cl)
        val change = follow(d) as Chang_Password
        // For the demo user, opening Chang_Password starts DemoDashboard.
        assertEquals(DemoDashboard::class.java.name, nextStarted(change).component!!.className)
        click(d, R.id.logout_cl)
        clickInDialog(R.id.yesButton)
        assertEquals(LoginActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertEquals("", SharedPrefUtils.getUserid(app))
    }

    @Test
    fun shareAndRateWaitForTheAccount() {
        login("9999999999", "demo123")
        synchronized(backend) {
            // Same check as the main dashboard's, using the demo drawer's own share view id.
            val d = launch(DemoDashboard::class.java)
            click(d, R.id.sharefrind_cl)
            click(d, R.id.rateapp_cl)
            assertEquals(null, shadowOf(d).nextStartedActivity)
        }
    }

    @Test
    fun demoDeleteAccount() {
        val d = demo()
        click(d, R.id.delacc_cl)
        clickInDialog(R.id.yesButton)
        assertEquals(LoginActivity::class.java.name, nextStarted(d).component!!.className)
        // The deleted demo credentials must no longer log in.
        waitForText(submitLogin("9999999999", "demo123"), "Invalid phone number or password")
    }

    @Test
    fun eachKindOfUserIsSentToItsOwnDashboard() {
        login("9999999999", "demo123")
        val notice = launch(Notice::class.java)
        // A demo user opening Notice is sent to DemoDashboard.
        assertEquals(DemoDashboard::class.java.name, nextStarted(notice).component!!.className)
        // Clearing the stored id lets login() go through the login form again rather than being
        // routed by the saved session.
        SharedPrefUtils.setUserid(app, "")
        login()
        val demo = launch(DemoDashboard::class.java)
        // A main user opening DemoDashboard is likewise sent to MainDashboard.
        assertEquals(MainDashboard::class.java.name, nextStarted(demo).component!!.className)
    }
}
