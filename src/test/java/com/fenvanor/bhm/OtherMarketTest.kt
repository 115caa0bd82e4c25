/*
 * Runs one suite of checks against two secondary markets, Starline and Gali Desawar, each set up
 * by a subclass. Each subclass supplies the dashboard button, list id, backend data key, open
 * market name, bid inputs per type, a valid and invalid entry, and two history screens. markets()
 * opens the list, game() then opens the first market and a bid type and waits for the balance, and
 * add() types a digit and points. The tests cover the list's three states, a market closing while
 * listed, taps before replies, a failed submit, the chart, bidding with histories and payouts, and
 * validation.
 */
package com.fenvanor.bhm

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.GaliDesawar.GaliDesawarBidHistory
import com.fenvanor.bhm.GaliDesawar.GaliDesawarWinHistory
import com.fenvanor.bhm.Starline.StarlineBidHistory
import com.fenvanor.bhm.Starline.StarlineWinHistory
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.fenvanor.bhm.Utils.WebViewActivity
import com.fenvanor.bhm.Wallet.Add_Cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Backend
import java.time.LocalTime

/**
 * The first entry of each input list is removed before submitting, so single digit places 5 and 6.
 * For single pana, 123 is the valid entry and 321 the invalid one.
 */
class StarlineTest : OtherMarketTest(R.id.ll_starline, R.id.starlinerv, "starline", "Starline 10 PM",
    mapOf(R.id.single_digit to listOf("4", "5", "6"), R.id.single_pana to listOf("123", "140"),
        R.id.double_pana to listOf("112", "100"), R.id.triple_pana to listOf("555", "000")),
    R.id.single_pana to listOf("123", "321"), StarlineBidHistory::class.java, StarlineWinHistory::class.java)

/**
 * For Gali Desawar, a two-digit jodi is the valid entry and a three-digit one the invalid entry.
 */
class GaliDesawarTest : OtherMarketTest(R.id.ll_galidesawar, R.id.galidesawarrv, "gali", "Desawar",
    mapOf(R.id.left_digit to listOf("4", "5", "6"), R.id.right_digit to listOf("1", "2"), R.id.jodi_digit to listOf("45", "09")),
    R.id.jodi_digit to listOf("12", "123"), GaliDesawarBidHistory::class.java, GaliDesawarWinHistory::class.java)

/**
 * Starline and Gali Desawar, reached from the dashboard's button: a market list whose first market
 * is open, the second closed and the third declared; a game menu; bid screens; histories.
 */
abstract class OtherMarketTest(
    private val button: Int, private val listId: Int, private val kind: String, private val openMarket: String,
    private val inputs: Map<Int, List<String>>, private val validAndInvalid: Pair<Int, List<String>>,
    private val bidHistory: Class<out Activity>, private val winHistory: Class<out Activity>,
) : AppTest() {
    /**
     * Returns the market-list page started by the dashboard button, once its three rows are bound.
     */
    private fun markets(): Activity {
        val d = login()
        click(d, button)
        val s = follow(d)
        waitFor("markets") { s.findViewById<RecyclerView>(listId).childCount == 3 }
        return s
    }

    /**
     * Always bids on the first market. The balance wait means the bid screen has its account data
     * before add() is used.
     */
    private fun game(type: Int): Activity {
        val s = markets()
        s.findViewById<RecyclerView>(listId).getChildAt(0).performClick()
        val g = follow(s)
        click(g, type)
        val a = follow(g)
        waitFor("the balance") { a.findViewById<TextView>(R.id.wallet_amount).text.isNotEmpty() }
        return a
    }

    private fun add(a: Activity, digit: String, points: String = "10") {
        type(a, R.id.et_digit, digit)
        type(a, R.id.point, points)
        click(a, R.id.add_bid)
    }

    @Test
    fun marketsOpenClosedAndDeclared() {
        val s = markets()
        val rv = s.findViewById<RecyclerView>(listId)
        rv.getChildAt(1).performClick()
        // The closed row starts nothing and gets an animation, and the declared row shows a toast.
        // The open row leads to a game menu that names the market.
        assertNotNull(rv.getChildAt(1).animation)
        rv.getChildAt(2).performClick()
        assertEquals("Open result is declared, no bidding allowed", ShadowToast.getTextOfLatestToast())
        rv.getChildAt(0).performClick()
        assertTrue(texts(follow(s)).contains(openMarket))
    }

    @Test
    fun aMarketThatClosesWhileListedRefusesBids() {
        val d = login()
        val closes = LocalTime.now().plusSeconds(3)
        // Moving the first market's open time three seconds ahead makes it close just after
        // listing. For these markets it is open_time that ends bidding.
        backend.data.getAsJsonArray(kind)[0].asJsonObject.addProperty("open_time", closes.format(Backend.TIME))
        click(d, button)
        val s = follow(d)
        waitFor("markets") { s.findViewById<RecyclerView>(listId).childCount == 3 }
        val row = s.findViewById<RecyclerView>(listId).getChildAt(0)
        assertTrue(texts(row).contains("Market Open"))
        // Waits on the real clock, the same one used to set open_time, so the tap comes after
        // closing while the row still reads Market Open. The refusal shows as an animation.
        while (!LocalTime.now().isAfter(closes)) Thread.sleep(100)
        row.performClick()
        assertNotNull(row.animation)
    }

    @Test
    fun tapsBeforeTheRepliesArriveWait() {
        val d = login()
        // While this test holds backend's monitor, the market page is opened and its chart tap is
        // expected to start nothing. The block returns that page so it can be used after the lock
        // is released.
        val s = synchronized(backend) {
            click(d, button)
            follow(d).also { click(it, R.id.gamechart); assertEquals(null, shadowOf(it).nextStartedActivity) }
        }
        waitFor("markets") { s.findViewById<RecyclerView>(listId).childCount == 3 }
        s.findViewById<RecyclerView>(listId).getChildAt(0).performClick()
        val g = follow(s)
        // The lock is held again while a bid type is opened and a bid is added, and the bid list
        // is expected to stay empty.
        synchronized(backend) {
            click(g, inputs.keys.first())
            val a = follow(g)
            add(a, inputs.values.first()[0])
            assertEquals(0, a.findViewById<LinearLayout>(R.id.list).childCount)
        }
    }

    @Test
    fun aFailedSubmitCanBeSentAgain() {
        val a = game(inputs.keys.first())
        add(a, inputs.values.first()[0])
        val url = SharedPrefUtils.getBaseUrl(app)
        // Points the stored base URL at a local address the submit cannot reach. After the
        // failure, the submit button must stay enabled and the digit field editable so the bid can
        // be resent.
        SharedPrefUtils.setBaseUrl(app, "http://127.0.0.1:1")
        click(a, R.id.bid_submit)
        waitForText(a, "Fail")
        assertTrue(a.findViewById<View>(R.id.bid_submit).isEnabled && a.findViewById<View>(R.id.et_digit).isFocusableInTouchMode)
        // With the saved URL restored, the same submit must now succeed.
        SharedPrefUtils.setBaseUrl(app, url)
        click(a, R.id.bid_submit)
        waitForText(a, "Bid placed successfully")
    }

    @Test
    fun chartOpensTheMarketsChart() {
        val s = markets()
        click(s, R.id.gamechart)
        val chart = shadowOf(s).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, chart.component!!.className)
        // The chart path uses the kind key, so Starline opens /chart/starline and Gali Desawar
        // opens /chart/gali.
        assertEquals("${backend.url}/chart/$kind", chart.getStringExtra("chart_url"))
    }

    @Test
    fun eachTypeBidsThenHistoryAndWins() {
        // placed counts submitted bids across all types. Starline places 2+1+1+1 = 5 and leaves
        // 4950; Gali Desawar places 2+1+1 = 4 and leaves 4960.
        var placed = 0
        for ((type, digits) in inputs) {
            val a = game(type)
            digits.forEach { add(a, it) }
            val list = a.findViewById<LinearLayout>(R.id.list)
            assertTrue(texts(list).contains(openMarket))
            list.getChildAt(0).findViewById<View>(R.id.cross2).performClick()
            click(a, R.id.bid_submit)
            waitForText(a, "Bid placed successfully")
            placed += digits.size - 1
            assertEquals("${5000 - 10 * placed}", a.findViewById<TextView>(R.id.wallet_amount).text.toString())
            assertEquals(0, list.childCount)
            // Clearing the user id makes the next game(), and the login() after the loop, go
            // through the form again.
            SharedPrefUtils.setUserid(app, "")
        }
        login()
        val bids = launch(bidHistory)
        click(bids, R.id.submit_win_history)
        waitFor("the bids") { bids.findViewById<RecyclerView>(R.id.bidhistoryrv).adapter?.itemCount == placed }
        // Gson keeps the rates keys in insertion order, so the first key is the first bid type.
        // That type's first entry, 4, was removed, so the declared open result 5 matches exactly
        // one placed bid.
        val (gameid, firstType) = backend.data.getAsJsonArray(kind)[0].asJsonObject.get("gameid").asString to
            backend.data.getAsJsonObject("rates").getAsJsonObject(kind).keySet().first()
        backend.declareResult(kind, gameid, firstType, "open", "5")
        val wins = launch(winHistory)
        click(wins, R.id.submit_win_history)
        waitFor("the win") { wins.findViewById<RecyclerView>(R.id.winhistoryrv).adapter?.itemCount == 1 }
        // That 10-point bid pays 90, so Starline's wallet ends at 4950 + 90 = 5040.
        assertEquals(5000 - 10 * placed + 90, backend.user("9876543210")!!.wallet)
    }

    @Test
    fun mistakesAreShown() {
        // A 50-point wallet means the final 100-point bid passes the range checks and reaches the
        // balance check.
        backend.user("9876543210")!!.wallet = 50
        val (type, values) = validAndInvalid
        val a = game(type)
        add(a, values[0], "")
        assertTrue(texts(a).contains("Enter points"))
        add(a, values[0], "5")
        assertTrue(texts(a).contains("Minimum bid point10"))
        add(a, values[0], "5000")
        assertTrue(texts(a).contains("Maximum bid point1000"))
        // values[1] is the entry this market must reject for the chosen bid type.
        add(a, values[1], "10")
        assertTrue(texts(a).contains("Please enter valid digit"))
        add(a, values[0], "100")
        waitForText(a, "No sufficiet balance in wallet")
        // After the insufficient-balance message, tapping text2 must start Add_Cash.
        click(a, R.id.text2)
        assertEquals(Add_Cash::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
