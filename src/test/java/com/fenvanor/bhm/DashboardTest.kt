/*
 * Exercises the logged-in main dashboard with Robolectric against the stub backend. It covers the
 * market list, the pages its buttons start, the banners, refresh, logout, account deletion and
 * push notifications. Most tests begin with dashboard(), which logs in and waits until the list
 * shows its three market rows. Rows are then reached through row(). Started pages are checked by
 * reading Robolectric's queue of started intents, not by running them, so each read takes one
 * intent off the queue. Several tests edit backend.data before the screen under test fetches it,
 * so the order of edit and launch matters.
 */
package com.fenvanor.bhm

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenvanor.bhm.Dashboard.MainDashboard
import com.fenvanor.bhm.Game.MainBazar
import com.fenvanor.bhm.Login.LoginActivity
import com.fenvanor.bhm.Utils.MyFirebaseMessagingService
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Utils.WebViewActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalTime
import stubs.Backend

class DashboardTest : AppTest() {
    /**
     * Returns only after all three backend markets are bound as children of GameRV. The cast
     * assumes this user's login ends on MainDashboard.
     */
    private fun dashboard(): MainDashboard {
        val d = login() as MainDashboard
        waitFor("markets") { d.findViewById<RecyclerView>(R.id.GameRV).childCount == 3 }
        return d
    }

    /**
     * The child index follows the backend's market order: 0 is Kalyan Day, 1 is Milan Night, and 2
     * is the market whose tap starts nothing.
     */
    private fun row(d: Activity, i: Int): View = d.findViewById<RecyclerView>(R.id.GameRV).getChildAt(i)

    @Test
    fun marketsAreListedAndAnOpenOneOpensMainBazar() {
        val d = dashboard()
        val shown = texts(d)
        // The screen text is also passed as the failure message, so a failed check shows what was
        // actually rendered.
        assertTrue(shown, shown.contains("Kalyan Day") && shown.contains("123-68-468") && shown.contains("Bids Close 23:59:59"))
        // Tapping an open market both starts MainBazar and writes its open time, game id and
        // open-result flag through SharedPrefUtils. The assertions below check both effects.
        row(d, 1).findViewById<View>(R.id.listitem_cl).performClick()
        val bazar = shadowOf(d).nextStartedActivity
        assertEquals(MainBazar::class.java.name, bazar.component!!.className)
        assertEquals("Milan Night", bazar.getStringExtra("GameName"))
        assertEquals("00:00:01", SharedPrefUtils.getOpenTime(app))
        assertEquals("2", SharedPrefUtils.getGameId(app))
        assertEquals("false", SharedPrefUtils.getOpen_Result_Status(app))
        // Tapping the third market starts nothing and instead attaches an animation to its row,
        // which assertNotNull detects.
        row(d, 2).findViewById<View>(R.id.listitem_cl).performClick()
        assertEquals(null, shadowOf(d).nextStartedActivity)
        assertNotNull(row(d, 2).animation)
    }

    @Test
    fun aMarketThatClosesWhileListedRefusesBids() {
        // login() runs first so the edit below lands before the newly launched dashboard fetches
        // its list. Because closes is three seconds ahead, formatted with Backend.TIME, the row
        // still reads as open when listed.
        login()
        val closes = LocalTime.now().plusSeconds(3)
        backend.data.getAsJsonArray("markets")[1].asJsonObject.addProperty("close_time", closes.format(Backend.TIME))
        val d = launch(MainDashboard::class.java)
        waitFor("markets") { d.findViewById<RecyclerView>(R.id.GameRV).childCount == 3 }
        assertTrue(texts(row(d, 1)).contains("Market is Open"))
        // Waits on the real clock, the same one used to set close_time. The tap therefore comes
        // after closing, while the row still shows the market as open.
        while (!LocalTime.now().isAfter(closes)) Thread.sleep(100)
        row(d, 1).findViewById<View>(R.id.listitem_cl).performClick()
        assertEquals(null, shadowOf(d).nextStartedActivity)
    }

    @Test
    fun shareAndRateWaitForTheAccount() {
        login()
        // Share and rate are tapped while this test holds backend's monitor, before any account
        // reply has been handled. The assertion expects neither tap to start a page.
        synchronized(backend) {
            val d = launch(MainDashboard::class.java)
            click(d, R.id.sharefriends_cl)
            click(d, R.id.rateapp_cl)
            assertEquals(null, shadowOf(d).nextStartedActivity)
        }
    }

    @Test
    fun chartOpensTheMarketsChartPage() {
        val d = dashboard()
        row(d, 0).findViewById<View>(R.id.imgchart).performClick()
        val chart = shadowOf(d).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, chart.component!!.className)
        // Row 0 has game id 1, so its chart is the main chart page numbered 1 under the backend's
        // URL.
        assertEquals(backend.url + "/chart/main/1", chart.getStringExtra("chart_url"))
    }

    @Test
    fun balanceAndBannersThatCycle() {
        val d = dashboard()
        // 5000 is the starting wallet balance, shown once the account reply has been handled.
        waitForText(d, "5000")
        val slider = d.findViewById<SliderView>(R.id.image_slider)
        // Waits until the slider is both visible and populated before its position is sampled.
        waitFor("banners") { slider.visibility == View.VISIBLE && slider.childCount == 1 }
        val page = slider.currentPagePosition
        // Advances the main looper by three seconds of virtual time, so the slider's automatic
        // cycling runs without a real wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // 1 - page expects the slider to alternate between two positions. From page 0 it must now
        // be on 1; from page 1 it must be back on 0.
        assertEquals(1 - page, slider.currentPagePosition)
    }

    @Test
    fun pullToRefreshReloadsTheList() {
        val d = dashboard()
        // The name is changed only after the first load, so the new text can appear only through a
        // second fetch.
        backend.data.getAsJsonArray("markets")[0].asJsonObject.addProperty("name", "Kalyan Morning")
        val swipe = d.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling that
        // listener directly runs the same reload a pull gesture would, without simulating the
        // touch.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitForText(d, "Kalyan Morning")
    }

    @Test
    fun drawerItemsAndQuickButtonsOpenTheirPages() {
        val d = dashboard()
        // Maps each drawer entry and quick button to the simple class name of the page it must
        // start. Add_Cash and Withdraw_Cash are each reached from two buttons, so they appear
        // twice as values.
        val pages = mapOf(
            R.id.profile_cl to "MyProfile", R.id.wallet_cl to "Wallet", R.id.addpoint_cl to "Add_Cash",
            R.id.withdrawpoint_cl to "Withdraw_Cash", R.id.winhistory_cl to "MainWinHistory", R.id.bidhistory_cl to "MainBidHistory",
            R.id.gamerate_cl to "GameRates", R.id.notice_cl to "Notice", R.id.howtoplay_cl to "HowToPlay",
            R.id.contacctus_cl to "ContactUs", R.id.enquiry_cl to "Enquiry", R.id.changepass_cl to "Chang_Password",
            R.id.ll_Add_fund to "Add_Cash", R.id.ll_withdraw to "Withdraw_Cash", R.id.ll_galidesawar to "GaliDesawar", R.id.ll_starline to "Starline")
        for ((id, page) in pages) {
            click(d, id)
            // Each check takes the intent from the click just before it off the queue. A click
            // that starts nothing fails here on the null intent rather than shifting later checks.
            assertEquals(page, shadowOf(d).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        }
        click(d, R.id.sharefriends_cl)
        // Share sends a text intent, so it is checked through EXTRA_TEXT. Rate and WhatsApp send
        // view intents, so they are checked through their data URI.
        assertEquals("Play with us: ", shadowOf(d).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        click(d, R.id.rateapp_cl)
        assertEquals("http://127.0.0.1/app", shadowOf(d).nextStartedActivity.dataString)
        click(d, R.id.ll_whatsapp)
        assertEquals("http://api.whatsapp.com/send?phone=9000022222", shadowOf(d).nextStartedActivity.dataString)
    }

    @Test
    fun logoutClearsTheUserAndTheStartOpensLogin() {
        val d = dashboard()
        // Logout goes through a confirmation dialog, and its yes button must be pressed before the
        // login page is started.
        click(d, R.id.logout_cl)
        clickInDialog(R.id.yesButton)
        assertEquals(LoginActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        // Both the user id and the app key are emptied. With no stored user id, startApp then
        // lands on LoginActivity.
        assertEquals("", SharedPrefUtils.getUserid(app))
        assertEquals("", SharedPrefUtils.getAppKey(app))
        assertTrue(startApp() is LoginActivity)
    }

    @Test
    fun deleteAccountRemovesTheUser() {
        val d = dashboard()
        click(d, R.id.deleteacc_cl)
        clickInDialog(R.id.yesButton)
        assertEquals(LoginActivity::class.java.name, nextStarted(d).component!!.className)
        // Logging in again with the deleted user's credentials must fail. This shows the backend
        // account was removed, not only the local session.
        waitForText(submitLogin("9876543210", "ravi123"), "Invalid phone number or password")
    }

    @Test
    fun pushNotificationReopensTheDashboardRefreshed() {
        // The notification is received while no user id is stored. login() runs only afterwards,
        // before the tap intent is replayed.
        SharedPrefUtils.setUserid(app, "")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Builds an FCM message from raw bundle keys. gcm.n.title and gcm.n.body carry the
        // notification's title and body.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Result"); putString("gcm.n.body", "Kalyan Day declared")
        }))
        val manager = app.getSystemService(NotificationManager::class.java)
        // single() also fails unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("fcm_default_channel", posted.channelId)
        // The intent saved in the notification's PendingIntent is what a tap would deliver, so
        // launching the dashboard with it reproduces the tap.
        val tap = shadowOf(posted.contentIntent).savedIntent
        login()
        val reopened = launch(MainDashboard::class.java, tap)
        waitForText(reopened, "Refreshing Data...")
    }

    @Test
    fun aRefusedMarketListSendsTheUserToLogin() {
        login()
        // Emptying the backend's users after login leaves the stored session naming an account the
        // backend no longer knows. The dashboard's market request is refused and it starts
        // LoginActivity.
        backend.users.clear()
        val d = launch(MainDashboard::class.java)
        assertEquals(LoginActivity::class.java.name, nextStarted(d).component!!.className)
    }

    @Test
    fun noBannersHideTheSlider() {
        // Gson's add replaces the existing banners member with an empty array before the
        // dashboard's first load.
        backend.data.add("banners", JsonArray())
        val d = dashboard()
        waitFor("hidden slider") { d.findViewById<View>(R.id.image_slider).visibility == View.GONE }
    }
}
