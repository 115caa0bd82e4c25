package com.fenvanor.bhm

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.Login.SplashScreen
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Backend

/** Starts the stand-in backend, points the app at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = Backend()
        SharedPrefUtils.setBaseUrl(app, backend.url)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fenvanor.bhm.com.squareup.picasso")
    }

    /** Lets the calls still under way answer here first, so that no reply reaches the next test's screens. */
    @After
    fun stopBackend() {
        val end = System.currentTimeMillis() + 3000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") } && System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
    }

    /** Runs the main looper a frame at a time until the condition holds, failing after a few seconds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** Waits until the activity starts another and returns its intent. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        waitFor("a started activity") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** Waits until the activity starts another and launches that one. */
    @Suppress("UNCHECKED_CAST")
    fun follow(from: Activity): Activity = nextStarted(from).let { launch(Class.forName(it.component!!.className) as Class<Activity>, it) }

    fun startApp(): Activity = follow(launch(SplashScreen::class.java))

    /** Logs in from the start's login screen; the dashboard it opens is launched. */
    fun login(phone: String = "9876543210", pass: String = "ravi123"): Activity = follow(submitLogin(phone, pass))

    fun submitLogin(phone: String, pass: String): Activity {
        val login = startApp()
        type(login, R.id.userephone, phone)
        type(login, R.id.userpassword, pass)
        click(login, R.id.btn_login)
        return login
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun clickInDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every visible text on the activity's window, one a line. */
    fun texts(a: Activity): String = texts(a.window.decorView)

    /** The texts of every row of a list, shown or not. */
    fun rowTexts(list: RecyclerView): String {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).joinToString("") { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView.let { texts(it) }
        }
    }

    fun texts(root: View): String {
        val out = StringBuilder()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.append(v.text).append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out.toString()
    }

    fun waitForText(a: Activity, text: String) = waitFor("'$text' on screen") { texts(a).contains(text) }
}
