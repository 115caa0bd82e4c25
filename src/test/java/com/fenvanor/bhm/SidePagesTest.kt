/*
 * Logs in, opens each page from the dashboard drawer and checks what it shows from the backend
 * data. Depending on the page, it also checks what the page sends back or which intent it starts.
 */
package com.fenvanor.bhm

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.fenvanor.bhm.Login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SidePagesTest : AppTest() {
    /** Logs in as the main user and opens a page from the dashboard's drawer. */
    private fun page(item: Int): Activity {
        val d = login()
        click(d, item)
        return follow(d)
    }

    @Test
    fun profileShowsAndUpdatesTheUser() {
        val p = page(R.id.profile_cl)
        // Waiting for the email first makes sure the profile request has answered before the name
        // and number fields are read.
        waitForText(p, "ravi@bhm.example")
        assertEquals("Ravi", p.findViewById<EditText>(R.id.name).text.toString())
        assertEquals("9876543210", p.findViewById<EditText>(R.id.number).text.toString())
        // An empty email is expected to be refused with a message before any update.
        type(p, R.id.email, "")
        click(p, R.id.submit)
        waitForText(p, "Enter email Id")
        type(p, R.id.name, "Ravi K")
        type(p, R.id.email, "ravik@bhm.example")
        click(p, R.id.submit)
        waitForText(p, "Profile updated")
        // A fresh instance of the page reloads the profile from the backend, so matching values
        // prove the update was stored and not just left in the fields.
        val again = launch(p.javaClass)
        waitFor("the new values") { again.findViewById<EditText>(R.id.email).text.toString() == "ravik@bhm.example" }
        assertEquals("Ravi K", again.findViewById<EditText>(R.id.name).text.toString())
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        val p = page(R.id.changepass_cl)
        type(p, R.id.oldpass, "ravi12")
        click(p, R.id.submit)
        // With the new password left empty, the form sets an error on that field.
        assertEquals("Enter new password", p.findViewById<EditText>(R.id.newpass).error)
        type(p, R.id.newpass, "new1")
        type(p, R.id.confpass, "new2")
        click(p, R.id.submit)
        waitForText(p, "Password does not match")
        type(p, R.id.confpass, "new1")
        click(p, R.id.submit)
        // The backend checks the old password because no OTP proof is set, and the stored password
        // is left unchanged.
        waitForText(p, "Old password is wrong")
        assertEquals("ravi123", backend.user("9876543210")!!.pass)
        type(p, R.id.oldpass, "ravi123")
        click(p, R.id.submit)
        waitForText(p, "Password changed successfully")
        // The yes button of the success dialog is expected to send the user back to the login
        // screen.
        clickInDialog(R.id.yesButton)
        assertEquals(LoginActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)
        // Blanks the saved user id before logging in again with the new password.
        com.fenvanor.bhm.Utils.SharedPrefUtils.setUserid(app, "")
        assertEquals("com.fenvanor.bhm.Dashboard.MainDashboard", nextStarted(submitLogin("9876543210", "new1")).component!!.className)
    }

    @Test
    fun noticesAreListed() {
        val p = page(R.id.notice_cl)
        waitForText(p, "Withdrawals are paid within the withdraw hours.")
        // Besides the body text, each notice's title and timestamp must be on the page.
        assertTrue(texts(p).contains("Welcome") && texts(p).contains("18-12-2026 09:00:00"))
    }

    @Test
    fun contactUsShowsTheContactsAndStartsTheirIntents() {
        val p = page(R.id.contacctus_cl)
        waitForText(p, "Call us at 9000011111")
        assertTrue(texts(p).contains("Whatsapp us at  9000022222") && texts(p).contains("Email us at help@bhm.example"))
        click(p, R.id.call)
        assertEquals("tel:9000011111", shadowOf(p).nextStartedActivity.dataString)
        click(p, R.id.whatsapp)
        assertEquals("http://api.whatsapp.com/send?phone=9000022222", shadowOf(p).nextStartedActivity.dataString)
        click(p, R.id.email)
        // The email button's intent carries the mail intent under EXTRA_INTENT, as a chooser does,
        // so the address is read from that inner intent.
        val mail = shadowOf(p).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("help@bhm.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun enquiryNeedsAMessage() {
        val p = page(R.id.enquiry_cl)
        // Submitting with the message empty must be refused first.
        click(p, R.id.submit)
        waitForText(p, "Enter Message")
        type(p, R.id.enquiry, "When is the next result?")
        click(p, R.id.submit)
        waitForText(p, "Success")
    }

    @Test
    fun gameRatesAndHowToPlayShowTheirPagesAndGoBack() {
        val rates = page(R.id.gamerate_cl)
        assertTrue(texts(rates).contains("Single Digit: 10 ka 90"))
        click(rates, R.id.backbtn)
        // The back button is expected to finish the page rather than start another.
        assertTrue(rates.isFinishing)
        val how = launch(com.fenvanor.bhm.SideBarActivity.HowToPlay::class.java)
        assertTrue(texts(how).contains("Tap Add Bid for each bid, then Submit."))
        click(how, R.id.backbtn)
        assertTrue(how.isFinishing)
    }
}
