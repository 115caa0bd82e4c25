/*
 * Tests the wallet pages against the in-memory backend: balance, adding cash online and offline,
 * withdrawals and history. The backend's payment page never completes, and its withdraw hours and
 * limits come from its settings. Tests reach a page through the dashboard drawer and fill bottom
 * sheets through the latest dialog. They check both the screen and the wallet balance stored in
 * the backend. Some tests swap in a Backend subclass and must point the app's base URL at it,
 * because each instance listens on its own port.
 */
package com.fenvanor.bhm

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Wallet.Add_Cash
import com.fenvanor.bhm.Wallet.Wallet_History
import com.fenvanor.bhm.Wallet.Withdraw_Cash
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Backend

class WalletTest : AppTest() {
    /**
     * Logs in, clicks a drawer item on the dashboard and returns the activity that click started.
     */
    private fun page(item: Int): Activity {
        val d = login()
        click(d, item)
        return follow(d)
    }

    private fun addCash(): Add_Cash {
        val a = page(R.id.addpoint_cl) as Add_Cash
        // Waits until the suggestions list has drawn the five rows the tests expect; later tests
        // click row 1 and read the amount it fills in.
        waitFor("suggested points") { a.findViewById<RecyclerView>(R.id.SuggestPointRV).childCount == 5 }
        return a
    }

    private fun withdraw(): Withdraw_Cash {
        val w = page(R.id.withdrawpoint_cl) as Withdraw_Cash
        // This text appears only once the page's data has loaded, so the helper waits for it
        // before returning.
        waitForText(w, "Minimum Withdrawal Amount")
        return w
    }

    /** Fills and saves the bottom sheet that [button] opens. */
    private fun sheet(a: Activity, button: Int, vararg fields: Pair<Int, String>, save: Int) {
        click(a, button)
        // The sheet is found as the most recent dialog, so it must already be open when the click
        // returns; texts are set directly instead of typed.
        val d = ShadowDialog.getLatestDialog()
        for ((id, text) in fields) d.findViewById<EditText>(id).setText(text)
        d.findViewById<View>(save).performClick()
    }

    @Test
    fun walletShowsTheBalanceAndOpensItsPages() {
        val w = page(R.id.wallet_cl)
        // 5000 is the main user's starting balance in the backend data.
        waitForText(w, "5000")
        // The wallet page stays open between clicks, so after each click its next started activity
        // is compared by simple class name.
        for ((id, page) in listOf(R.id.add_cash to "Add_Cash", R.id.addcashbtn to "Add_Cash", R.id.withdraw_cash to "Withdraw_Cash", R.id.wallet_history to "Wallet_History")) {
            click(w, id)
            assertEquals(page, shadowOf(w).nextStartedActivity.component!!.className.substringAfterLast('.'))
        }
    }

    @Test
    fun onlinePaymentStaysUnpaidAndRetries() {
        val a = addCash()
        // Clicking row 1 of the suggestions must fill in 500.
        a.findViewById<RecyclerView>(R.id.SuggestPointRV).getChildAt(1).performClick()
        assertEquals("500", a.findViewById<EditText>(R.id.addamount).text.toString())
        click(a, R.id.addcash)
        val pay = a.findViewById<WebView>(R.id.webViewPayment)
        waitFor("the payment page") { pay.visibility == View.VISIBLE }
        // The order reply points payment_url at the backend's /pay/<order> page, which never
        // reports completion.
        assertTrue(shadowOf(pay).lastLoadedUrl.startsWith(backend.url + "/pay/"))
        // Leaving the payment page makes the app check the order; the stub's isPaid answers false
        // by default, so the status is pending and the fail popup with retry appears.
        click(a, R.id.backbtn)
        waitFor("the fail popup") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.retry) != null }
        assertEquals(View.GONE, pay.visibility)
        clickInDialog(R.id.retry)
        waitFor("the payment page again") { pay.visibility == View.VISIBLE }
        // Nothing was credited, so the balance is still 5000.
        assertEquals(5000, backend.user("9876543210")!!.wallet)
    }

    @Test
    fun aPaidOrderAddsThePoints() {
        backend.stop()
        // With isPaid answering true, the status check replies Paid, and the app is expected to
        // add the 700 entered: 5000 + 700 = 5700.
        backend = object : Backend() { override fun isPaid(orderId: String) = true }
        SharedPrefUtils.setBaseUrl(app, backend.url)
        val a = addCash()
        type(a, R.id.addamount, "700")
        click(a, R.id.addcash)
        waitFor("the payment page") { a.findViewById<View>(R.id.webViewPayment).visibility == View.VISIBLE }
        click(a, R.id.backbtn)
        waitFor("the success popup") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.done) != null }
        // The credit reaches the backend through a later user-wallet-addpoint request, so the test
        // polls the stored balance.
        waitFor("the points") { backend.user("9876543210")!!.wallet == 5700 }
    }

    @Test
    fun aPaymentPageLinkOpensAnAppOnlyAsABrowserWould() {
        val a = addCash()
        type(a, R.id.addamount, "500")
        click(a, R.id.addcash)
        val pay = a.findViewById<WebView>(R.id.webViewPayment)
        waitFor("the payment page") { pay.visibility == View.VISIBLE }
        val app = ComponentName("com.upi.app", "com.upi.app.Pay")
        // this.app is the test's application; the local val app hides the inherited name.
        shadowOf(this.app.packageManager).addActivityIfNotPresent(app)
        shadowOf(this.app.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("upi")
        })
        shadowOf(pay).webViewClient.shouldOverrideUrlLoading(pay, "intent://pay?pa=shop@upi&am=500#Intent;scheme=upi;package=com.upi.app;end")
        assertTrue(shadowOf(a).nextStartedActivity.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun offlineTabShowsTheMessage() {
        val a = addCash()
        click(a, R.id.offlinePaymentBtn)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.offlinePaymentCL).visibility)
        // lastLoadData holds the HTML passed to loadData, which must include the backend's offline
        // message.
        assertTrue(shadowOf(a.findViewById<WebView>(R.id.webview)).lastLoadData.data.contains("Offline payment"))
    }

    @Test
    fun addCashMistakes() {
        val a = addCash()
        // An empty amount sets a field error. 50 and 20000 then fall outside the 100 to 10000
        // range that the messages name.
        click(a, R.id.addcash)
        assertEquals("Enter Amount", a.findViewById<EditText>(R.id.addamount).error)
        type(a, R.id.addamount, "50")
        click(a, R.id.addcash)
        waitForText(a, "Minimum deposit is 100 points")
        type(a, R.id.addamount, "20000")
        click(a, R.id.addcash)
        waitForText(a, "Maximum deposit is 10000 points")
    }

    @Test
    fun withdrawWithSavedDetails() {
        val w = withdraw()
        // Saves UPI, phone and bank details through their sheets. Only the bank save is awaited,
        // by its message, and the bank button's label then reads Edit.
        sheet(w, R.id.upiupdate, R.id.upiid to "ravi@upi", save = R.id.saveupiid)
        sheet(w, R.id.phoneupdate, R.id.phonenumber to "9876500000", save = R.id.savephonenumber)
        sheet(w, R.id.bankupdate, R.id.accountnumber to "1234567890", R.id.confirmaccountnumber to "1234567890", R.id.accountname to "Ravi",
            R.id.accountifsccode to "BANK0001", R.id.bankname to "Bank", save = R.id.savebankdetails)
        waitForText(w, "Bank Details Updated Successfully")
        assertEquals("Edit", w.findViewById<TextView>(R.id.bankupdate).text.toString())
        // The backend checks the withdraw hours, the minimum and the balance before it debits:
        // 5000 - 600 = 4400.
        type(w, R.id.withdrawamount, "600")
        click(w, R.id.submitbtn)
        waitForText(w, "Withdraw request placed.")
        assertEquals(4400, backend.user("9876543210")!!.wallet)
        // A fresh page lists the request. Its payment note joins the target with the saved detail
        // for it, such as "upi ravi@upi", and the amount shows with a minus sign.
        val again = launch(Withdraw_Cash::class.java)
        waitFor("the withdrawal") { again.findViewById<RecyclerView>(R.id.withdrawrv).childCount == 1 }
        val shown = texts(again)
        assertTrue(shown, shown.contains("upi ravi@upi") && shown.contains("9876500000") && shown.contains("1234567890") && shown.contains("-600"))
    }

    @Test
    fun withdrawMistakes() {
        val w = withdraw()
        // The first submit is expected to ask for a UPI ID, before the amount is checked.
        click(w, R.id.submitbtn)
        waitForText(w, "Enter UPI ID")
        sheet(w, R.id.upiupdate, R.id.upiid to "ravi@upi", save = R.id.saveupiid)
        click(w, R.id.submitbtn)
        assertEquals("Enter Amount", w.findViewById<EditText>(R.id.withdrawamount).error)
        // With the phone option checked and no phone saved, a phone number is asked for.
        w.findViewById<RadioButton>(R.id.phonerb).isChecked = true
        click(w, R.id.submitbtn)
        waitForText(w, "Enter Phone Number")
        sheet(w, R.id.bankupdate, R.id.accountnumber to "111", R.id.confirmaccountnumber to "112", R.id.accountname to "Ravi",
            R.id.accountifsccode to "BANK0001", R.id.bankname to "Bank", save = R.id.savebankdetails)
        // Account numbers 111 and 112 differ, so the sheet refuses with a toast.
        assertEquals("Account Number Not matching", ShadowToast.getTextOfLatestToast())
        w.findViewById<RadioButton>(R.id.upirb).isChecked = true
        type(w, R.id.withdrawamount, "100")
        click(w, R.id.submitbtn)
        // 100 is below the backend's withdrawal minimum of 500.
        waitForText(w, "Minimum withdrawal is 500 points")
        type(w, R.id.withdrawamount, "9000")
        click(w, R.id.submitbtn)
        // 9000 is more than the 5000 balance.
        waitForText(w, "Insufficient balance")
    }

    @Test
    fun outsideTheHoursTheFormIsHidden() {
        // Each pair gives a withdraw window at most two seconds long, placed at midnight, so the
        // page is expected to hide the form.
        for ((open, close) in listOf("23:59:59" to "23:59:59", "00:00:00" to "00:00:01")) {
            backend.settings.addProperty("withdraw_opentime", open)
            backend.settings.addProperty("withdraw_closetime", close)
            // The settings reach the app in the user-checkaccount reply, so each round blanks the
            // user id, logs in afresh and waits for the balance before opening the page.
            SharedPrefUtils.setUserid(app, "")
            waitForText(login(), "5000")
            val w = launch(Withdraw_Cash::class.java)
            // The open time is the assertion message, to tell the two rounds apart.
            assertEquals(open, View.GONE, w.findViewById<View>(R.id.withdrawcl).visibility)
            waitForText(w, "Withdraw Point request can be placed between")
        }
    }

    @Test
    fun leavingTheHistoryBeforeItsListsArriveIsSafe() {
        login()
        // Holding the backend's lock blocks every request in answer, so none of the history's list
        // requests can be answered before the activity is destroyed.
        synchronized(backend) {
            val h = Robolectric.buildActivity(Wallet_History::class.java).setup()
            // Switching to tab 1 starts that tab's list request as well.
            h.get().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
            shadowOf(Looper.getMainLooper()).idle()
            h.destroy()
        }
        // Releases the held requests and gives them about one second (50 × 20 ms) to land on the
        // destroyed activity; the test passes if nothing throws.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
    }

    @Test
    fun historyTabsSplitCreditsAndDebits() {
        val u = backend.user("9876543210")!!
        // The user's id and apikey let handle accept these requests as that user; calling handle
        // directly skips HTTP.
        val auth = JsonObject().apply { addProperty("userid", u.id); addProperty("apikey", u.apikey) }
        login()
        // The credit of 100 and the withdrawal of 600 each write a wallet row, one credit and one
        // debit.
        backend.handle("user-wallet-addpoint", auth.deepCopy().apply { addProperty("amount", "100"); addProperty("trxn_status", "success") })
        backend.handle("user-wallet-withdraw", auth.deepCopy().apply { addProperty("amount", "600") })
        val h = launch(Wallet_History::class.java)
        val pager = h.findViewById<ViewPager>(R.id.viewpager)
        fun tab(i: Int): String {
            pager.currentItem = i
            // The list is looked up again on every poll because the fragment's view may not exist
            // yet.
            val list = { ((pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(i) as Fragment).view?.findViewById<RecyclerView>(R.id.allrv) }
            waitFor("tab $i") { list()?.adapter?.itemCount == 2 }
            return rowTexts(list()!!)
        }
        // The all tab shows both amounts with their signs.
        assertTrue(tab(0).let { it.contains("+ 100") && it.contains("- 600") })
        assertTrue(tab(1).let { it.contains("100") && !it.contains("600") })
        assertTrue(tab(2).let { it.contains("600") && !it.contains("100") })
    }
}
