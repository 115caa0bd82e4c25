/*
 * Runs the sign-up, OTP and forgot-password screens end to end against the in-memory backend. The
 * register helper fills the sign-up form from the login screen. Each test then follows the
 * activity that was started, reads the OTP from what the backend stored for the phone, and checks
 * the next activity started, a toast or text shown, or the backend's user record.
 */
package com.fenvanor.bhm

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.fenvanor.bhm.Dashboard.MainDashboard
import com.fenvanor.bhm.Login.ChangePassword
import com.fenvanor.bhm.Login.ForgotPass_OTP
import com.fenvanor.bhm.Login.LoginActivity
import com.fenvanor.bhm.Login.OTP_Activity
import com.fenvanor.bhm.Login.RegisterActivity
import com.fenvanor.bhm.Utils.SharedPrefUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Backend
import stubs.Backend.Companion.obj

class RegisterTest : AppTest() {
    /**
     * Opens sign-up from the login screen's link and submits the three fields exactly as given,
     * empty ones included, so the validation test can reuse it; the caller follows whatever the
     * submit starts.
     */
    private fun register(name: String, phone: String, pass: String): RegisterActivity {
        val login = startApp()
        click(login, R.id.textView_reg)
        val reg = follow(login) as RegisterActivity
        type(reg, R.id.username, name)
        type(reg, R.id.userephone, phone)
        type(reg, R.id.userpassword, pass)
        click(reg, R.id.btn_register)
        return reg
    }

    /**
     * Blanks the saved user id, submits the login form, and returns the class name of the activity
     * that login started, for comparison with MainDashboard.
     */
    private fun loginOpens(phone: String, pass: String): String {
        SharedPrefUtils.setUserid(app, "")
        return nextStarted(submitLogin(phone, pass)).component!!.className
    }

    @Test
    fun registerWithTheOtpFromTheLogThenLogIn() {
        val otp = follow(register("Asha", "9123456789", "asha1")) as OTP_Activity
        // The backend stores the last code it sent for each phone, so the test types the real OTP
        // rather than reading it from the log.
        type(otp, R.id.otp, backend.otpOf("9123456789")!!)
        click(otp, R.id.verify_otp)
        assertEquals(MainDashboard::class.java.name, nextStarted(otp).component!!.className)
        // The new account's password must then work on the login form as well.
        assertEquals(MainDashboard::class.java.name, loginOpens("9123456789", "asha1"))
    }

    @Test
    fun registerVerifiesByItselfWhenTheServerSaysSo() {
        // The register reply passes this setting through as verify_otp; at "0" the app is expected
        // to confirm on its own and open the dashboard with no OTP screen.
        backend.settings.addProperty("verify_otp", "0")
        val reg = register("Asha", "9123456789", "asha1")
        waitForText(reg, "Verify Success")
        assertEquals(MainDashboard::class.java.name, nextStarted(reg).component!!.className)
    }

    @Test
    fun anOtpThatWasNotSentIsShown() {
        // Each Backend listens on its own free port, so after swapping in one whose sendOtp fails,
        // the app's base URL must be pointed at the new server.
        backend.stop()
        backend = object : Backend() { override fun sendOtp(phone: String) = obj("status" to "failed", "message" to "SMS gateway down") }
        SharedPrefUtils.setBaseUrl(app, backend.url)
        val reg = register("Asha", "9123456789", "asha1")
        waitForText(reg, "OTP not sent")
        // The loading view must be hidden again once the failure is shown.
        assertEquals(View.GONE, reg.findViewById<View>(R.id.loadingView).visibility)
    }

    @Test
    fun resendAfterTheCountdownReplacesTheOtp() {
        val otp = follow(register("Asha", "9123456789", "asha1")) as OTP_Activity
        val old = backend.otpOf("9123456789")!!
        // Advancing the main looper 61 seconds is expected to end the resend countdown and reveal
        // the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(View.VISIBLE, otp.findViewById<View>(R.id.resend_otp).visibility)
        click(otp, R.id.resend_otp)
        // A resend stores a fresh code for the phone, so the wait ends once the stored code
        // differs from the old one.
        waitFor("the new OTP") { backend.otpOf("9123456789") != old }
        // The old code no longer matches, so verification is refused and the app's toast is
        // expected to read "User not Register".
        type(otp, R.id.otp, old)
        click(otp, R.id.verify_otp)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "User not Register" }
    }

    @Test
    fun forgotPasswordSetsANewOne() {
        val login = startApp()
        click(login, R.id.textView_forgot)
        // Goes from login to forgot password, then the OTP screen, then change password. A
        // verified OTP sets otpProof in the backend, so the change needs no old password.
        val forgot = follow(login)
        type(forgot, R.id.phone, "9876543210")
        click(forgot, R.id.forgot_btn)
        val otp = follow(forgot) as ForgotPass_OTP
        type(otp, R.id.otp, backend.otpOf("9876543210")!!)
        click(otp, R.id.verify_otp)
        val change = follow(otp) as ChangePassword
        type(change, R.id.password, "new123")
        type(change, R.id.confirmpassword, "new123")
        click(change, R.id.changepass_btn)
        // A successful change returns to the login screen.
        assertTrue(follow(change) is LoginActivity)
        assertEquals(MainDashboard::class.java.name, loginOpens("9876543210", "new123"))
        // The password this user had before must now be refused.
        SharedPrefUtils.setUserid(app, "")
        val refused = submitLogin("9876543210", "ravi123")
        waitForText(refused, "Invalid phone number or password")
    }

    @Test
    fun mistakesAreShown() {
        val reg = register("", "9123456789", "asha1")
        assertEquals("Enter Username", reg.findViewById<EditText>(R.id.username).error)
        type(reg, R.id.username, "Asha")
        type(reg, R.id.userephone, "")
        click(reg, R.id.btn_register)
        assertEquals("Enter Phone No", reg.findViewById<EditText>(R.id.userephone).error)
        // 9876543210 is already a verified user in the backend data, so registration with it is
        // refused.
        type(reg, R.id.userephone, "9876543210")
        click(reg, R.id.btn_register)
        waitForText(reg, "Mobile number already registered")

        // Forgot_Password is launched directly here rather than reached through the login screen.
        val forgot = launch(com.fenvanor.bhm.Login.Forgot_Password::class.java)
        type(forgot, R.id.phone, "9000000000")
        click(forgot, R.id.forgot_btn)
        waitForText(forgot, "Mobile number not registered")

        val change = launch(ChangePassword::class.java)
        type(change, R.id.password, "a1")
        type(change, R.id.confirmpassword, "b2")
        click(change, R.id.changepass_btn)
        assertEquals("Password Not Match", ShadowToast.getTextOfLatestToast())
        // After the refused registration, the existing account must still be present.
        assertNotEquals(null, backend.user("9876543210"))
    }
}
