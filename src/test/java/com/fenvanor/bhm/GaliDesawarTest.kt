package com.fenvanor.bhm

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.GaliDesawar.GaliDesawarAddBid
import com.fenvanor.bhm.GaliDesawar.GaliDesawarBidHistory
import com.fenvanor.bhm.GaliDesawar.GaliDesawarGame
import com.fenvanor.bhm.GaliDesawar.GaliDesawarWinHistory
import com.fenvanor.bhm.Utils.WebViewActivity
import com.fenvanor.bhm.Wallet.Add_Cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GaliDesawarTest : AppTest() {
    /** From the start, logged in: the dashboard's Gali Desawar button opens the market list. */
    private fun gali(): Activity {
        val d = login()
        click(d, R.id.ll_galidesawar)
        val s = follow(d)
        waitFor("markets") { s.findViewById<RecyclerView>(R.id.galidesawarrv).childCount == 3 }
        return s
    }

    private fun game(button: Int): GaliDesawarAddBid {
        val s = gali()
        s.findViewById<RecyclerView>(R.id.galidesawarrv).getChildAt(0).performClick()
        val g = follow(s) as GaliDesawarGame
        click(g, button)
        val a = follow(g) as GaliDesawarAddBid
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
        val s = gali()
        val rv = s.findViewById<RecyclerView>(R.id.galidesawarrv)
        assertTrue(texts(s).contains("Desawar"))
        rv.getChildAt(1).performClick()
        assertNotNull(rv.getChildAt(1).animation)
        rv.getChildAt(2).performClick()
        assertEquals("Open result is declared, no bidding allowed", ShadowToast.getTextOfLatestToast())
        rv.getChildAt(0).performClick()
        val g = follow(s)
        assertTrue(texts(g).contains("Desawar"))
    }

    @Test
    fun chartOpensTheGaliDesawarChart() {
        val s = gali()
        click(s, R.id.gamechart)
        val chart = shadowOf(s).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, chart.component!!.className)
        assertEquals(backend.url + "/chart/gali", chart.getStringExtra("chart_url"))
    }

    @Test
    fun eachTypeBidsThenHistoryAndWins() {
        val inputs = mapOf(R.id.left_digit to listOf("4", "5", "6"), R.id.right_digit to listOf("1", "2"),
            R.id.jodi_digit to listOf("45", "09"))
        var placed = 0
        for ((button, digits) in inputs) {
            val a = game(button)
            digits.forEach { add(a, it) }
            val list = a.findViewById<LinearLayout>(R.id.list)
            assertTrue(texts(list).contains("Desawar"))
            list.getChildAt(0).findViewById<View>(R.id.cross2).performClick()
            click(a, R.id.bid_submit)
            waitForText(a, "Bid placed successfully")
            placed += digits.size - 1
            assertEquals("${5000 - 10 * placed}", a.findViewById<TextView>(R.id.wallet_amount).text.toString())
            assertEquals(0, list.childCount)
            com.fenvanor.bhm.Utils.SharedPrefUtils.setUserid(app, "")
        }
        login()
        val bids = launch(GaliDesawarBidHistory::class.java)
        click(bids, R.id.submit_win_history)
        waitFor("the bids") { bids.findViewById<RecyclerView>(R.id.bidhistoryrv).adapter?.itemCount == placed }
        backend.declareResult("gali", "21", "leftdigit", "open", "5")
        val wins = launch(GaliDesawarWinHistory::class.java)
        click(wins, R.id.submit_win_history)
        waitFor("the win") { wins.findViewById<RecyclerView>(R.id.winhistoryrv).adapter?.itemCount == 1 }
        assertEquals(5000 - 10 * placed + 90, backend.user("9876543210")!!.wallet)
    }

    @Test
    fun mistakesAreShown() {
        backend.user("9876543210")!!.wallet = 50
        val a = game(R.id.jodi_digit)
        add(a, "12", "")
        assertTrue(texts(a).contains("Enter points"))
        add(a, "12", "5")
        assertTrue(texts(a).contains("Minimum bid point10"))
        add(a, "12", "5000")
        assertTrue(texts(a).contains("Maximum bid point1000"))
        add(a, "123", "10")
        assertTrue(texts(a).contains("Please enter valid digit"))
        add(a, "12", "100")
        waitForText(a, "No sufficiet balance in wallet")
        click(a, R.id.text2)
        assertEquals(Add_Cash::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
