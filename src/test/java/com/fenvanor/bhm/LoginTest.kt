/*
 * Checks the login screen. It covers the WhatsApp number shown and opened there, the routing of
 * main and demo users to their own dashboards, field and credential errors, and the splash screen
 * skipping login when a user id is already stored.
 */
package com.fenvanor.bhm

import android.content.Intent
import android.widget.EditText
import com.fenvanor.bhm.Dashboard.DemoDashboard
import com.fenvanor.bhm.Dashboard.MainDashboard
import com.fenvanor.bhm.Login.LoginActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    @Test
    fun startShowsLoginWithTheWhatsappNumberThatOpensItsLink() {
        val login = startApp()
        assertTrue(login is LoginActivity)
        waitForText(login, "9000022222")
        // Tapping the phone view must open the WhatsApp link as an ACTION_VIEW intent.
        click(login, R.id.phone)
        val link = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://api.whatsapp.com/send?phone=9000022222", link.dataString)
    }

    @Test
    fun mainAndDemoUsersReachTheirDashboards() {
        assertEquals(MainDashboard::class.java.name, nextStarted(submitLogin("9876543210", "ravi123")).component!!.className)
        // Clearing the stored user id lets the second submitLogin reach the form instead of being
        // routed by the first user's session.
        SharedPrefUtils.setUserid(app, "")
        assertEquals(DemoDashboard::class.java.name, nextStarted(submitLogin("9999999999", "demo123")).component!!.className)
    }

    @Test
    fun mistakesAreShown() {
        val login = submitLogin("", "x")
        // Empty fields are reported as errors on the EditText itself. A wrong password is instead
        // reported as text on the screen.
        assertEquals("Enter Phone No", login.findViewById<EditText>(R.id.userephone).error)
        type(login, R.id.userephone, "9876543210")
        type(login, R.id.userpassword, "")
        click(login, R.id.btn_login)
        assertEquals("Enter Password", login.findViewById<EditText>(R.id.userpassword).error)
        type(login, R.id.userpassword, "wrong")
        click(login, R.id.btn_login)
        waitForText(login, "Invalid phone number or password")
    }

    @Test
    fun aStoredUserIdOpensTheDashboardDirectly() {
        // With a user id stored, the splash screen starts MainDashboard without showing the login
        // form.
        SharedPrefUtils.setUserid(app, "1")
        val splash = launch(com.fenvanor.bhm.Login.SplashScreen::class.java)
        assertEquals(MainDashboard::class.java.name, nextStarted(splash).component!!.className)
    }
}
