/*
 * Drives the main-market flow from a dashboard row to MainBazar and its AddMarketBid screens. It
 * checks each bid type's tag, how entries expand into bid rows, validation messages, session
 * rules, late bids, payouts and the static pana lists. The helpers chain together: bazar() opens a
 * market, open() picks a bid type and waits for the balance, add() fills every input and taps add,
 * and rows() reads back each row's digit. Wallet amounts are tracked from the 5000-point starting
 * balance, so bids placed earlier in a test change later expectations.
 */
package com.fenvanor.bhm

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvanor.bhm.Game.AddMarketBid
import com.fenvanor.bhm.Game.MainBazar
import com.fenvanor.bhm.Game.MainBidHistory
import com.fenvanor.bhm.Game.MainWinHistory
import com.fenvanor.bhm.Wallet.Add_Cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainMarketTest : AppTest() {
    /**
     * Pairs each bid-type button with the Tag extra it must pass to AddMarketBid. The same order
     * decides the order in which the submit test spends the wallet.
     */
    private val types = listOf(R.id.single_digit to "singledigit", R.id.jodi_digit to "jodidigit", R.id.single_pana to "singlepana",
        R.id.double_pana to "doublepana", R.id.triple_pana to "triplepana", R.id.sangam_half to "halfsangam", R.id.sangam_full to "fullsangam",
        R.id.spmotor to "spmotor", R.id.dpmotor to "dpmotor", R.id.tpmotor to "tpmotor", R.id.sptpdpmotor to "spdptp")

    /** From the start, logged in: the dashboard's market at [row] opens MainBazar. */
    private fun bazar(row: Int = 0): MainBazar {
        val d = login()
        waitFor("markets") { d.findViewById<RecyclerView>(R.id.GameRV).childCount == 3 }
        d.findViewById<RecyclerView>(R.id.GameRV).getChildAt(row).findViewById<View>(R.id.listitem_cl).performClick()
        val b = follow(d) as MainBazar
        waitForText(b, "5000")
        return b
    }

    private fun open(b: MainBazar, button: Int): AddMarketBid {
        click(b, button)
        val a = follow(b) as AddMarketBid
        // The balance text is filled only after a reply arrives. Waiting for it means the screen
        // has its account data before any bid is added.
        waitFor("the balance") { a.findViewById<TextView>(R.id.wallet_amount).text.isNotEmpty() }
        return a
    }

    /**
     * Every field is typed on each call, including empty ones, so text left by an earlier add
     * cannot carry into the next bid.
     */
    private fun add(a: Activity, digit: String, points: String = "10", openPana: String = "", closePana: String = "") {
        type(a, R.id.et_digit, digit)
        type(a, R.id.et_open_pana, openPana)
        type(a, R.id.et_close_pana, closePana)
        type(a, R.id.point, points)
        click(a, R.id.add_bid)
    }

    /**
     * Reads the digit text of each child of list in display order, for comparison with the
     * expected bid strings.
     */
    private fun rows(a: Activity) = a.findViewById<LinearLayout>(R.id.list).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.digit).text.toString() } }

    @Test
    fun bazarShowsTheMarketAndOpensEachBidType() {
        val b = bazar()
        assertTrue(texts(b).contains("Kalyan Day"))
        for ((button, tag) in types) {
            click(b, button)
            val started = shadowOf(b).nextStartedActivity
            assertEquals(AddMarketBid::class.java.name, started.component!!.className)
            assertEquals(tag, started.getStringExtra("Tag"))
        }
    }

    @Test
    fun eachTypeAddsRowsRemovesOneAndSubmits() {
        val b = bazar()
        val inputs = mapOf("singledigit" to listOf("5", "7"), "jodidigit" to listOf("12", "34"), "singlepana" to listOf("123", "190"),
            "doublepana" to listOf("112", "550"), "triplepana" to listOf("777", "000"))
        // One balance runs across all eleven types. Each type submits its rows minus the removed
        // one, at 10 points each, which is 15 bids in total and leaves 4850 at the end.
        var balance = 5000
        val placed = ArrayList<String>()
        for ((button, tag) in types) {
            val a = open(b, button)
            when (tag) {
                "halfsangam" -> { add(a, "3", closePana = "120"); add(a, "4", closePana = "220") }
                "fullsangam" -> { add(a, "", openPana = "123", closePana = "456"); add(a, "", openPana = "777", closePana = "100") }
                "spmotor" -> add(a, "1234")
                "dpmotor", "tpmotor" -> add(a, "12")
                "spdptp" -> { a.findViewById<android.widget.CheckBox>(R.id.cbDp).isChecked = false; add(a, "123") }
                else -> inputs.getValue(tag).forEach { add(a, it) }
            }
            val expected = mapOf("halfsangam" to listOf("3-120", "4-220"), "fullsangam" to listOf("123-456", "777-100"),
                "spmotor" to listOf("123", "124", "134", "234"), "dpmotor" to listOf("112", "122"), "tpmotor" to listOf("111", "222"),
                "spdptp" to listOf("123", "111", "222", "333"))[tag] ?: inputs.getValue(tag)
            assertEquals(tag, expected, rows(a))
            // Removing the first row leaves expected.size - 1 bids. For example, spmotor's 4 rows
            // drop to 3 Bids, costing 30 points.
            a.findViewById<LinearLayout>(R.id.list).getChildAt(0).findViewById<View>(R.id.cross2).performClick()
            assertEquals("${expected.size - 1} Bids", a.findViewById<TextView>(R.id.no_of_bids).text.toString())
            click(a, R.id.bid_submit)
            waitForText(a, "Bid placed successfully")
            balance -= 10 * (expected.size - 1)
            assertEquals("$balance", a.findViewById<TextView>(R.id.wallet_amount).text.toString())
            assertEquals(0, a.findViewById<LinearLayout>(R.id.list).childCount)
            // The removed first row is never submitted, so only expected.drop(1) is recorded as
            // placed.
            placed += expected.drop(1)
        }
        val history = launch(MainBidHistory::class.java)
        click(history, R.id.submit)
        waitFor("the bids") { history.findViewById<RecyclerView>(R.id.bidrv).adapter?.itemCount == placed.size }
        val listed = rowTexts(history.findViewById(R.id.bidrv))
        // Each placed digit must appear in the bid history as its own ": digit" line.
        placed.forEach { assertTrue(it, listed.contains(": $it\n")) }
    }

    @Test
    fun openSessionIsOfferedOnlyBeforeTheOpenResult() {
        val a = open(bazar(), R.id.single_digit)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.radioOpen).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.radioClose).visibility)
        // Declaring the open result for game 1 ends its open session. Clearing the user id makes
        // bazar() log in through the form again with a freshly loaded dashboard.
        backend.declareResult("markets", "1", "singledigit", "open", "5")
        com.fenvanor.bhm.Utils.SharedPrefUtils.setUserid(app, "")
        val after = open(bazar(), R.id.single_digit)
        assertEquals(View.GONE, after.findViewById<View>(R.id.radioOpen).visibility)
        // Once the open result is declared, only the close session is offered, and it is
        // preselected.
        assertTrue(after.findViewById<android.widget.RadioButton>(R.id.radioClose).isChecked)
    }

    @Test
    fun mistakesAreShown() {
        val b = bazar()
        val a = open(b, R.id.single_digit)
        // Validation is checked in this order: empty points, then below 10, then above 1000, then
        // a two-digit entry on a single-digit screen.
        add(a, "5", "")
        assertTrue(texts(a).contains("Enter points"))
        add(a, "5", "5")
        assertTrue(texts(a).contains("Minimum bid point10"))
        add(a, "5", "2000")
        assertTrue(texts(a).contains("Maximum bid point1000"))
        add(a, "12", "10")
        assertTrue(texts(a).contains("Please enter valid digit"))
        // The wallet is lowered in the backend, and a new AddMarketBid is opened so its balance
        // wait picks up 50 points before a 100-point bid is tried.
        backend.user("9876543210")!!.wallet = 50
        val poor = open(b, R.id.single_digit)
        add(poor, "5", "100")
        waitForText(poor, "Wallet doesn't have sufficient points")
        click(poor, R.id.text2)
        assertEquals(Add_Cash::class.java.name, shadowOf(poor).nextStartedActivity.component!!.className)
    }

    @Test
    fun lateBidsAreRefused() {
        backend.user("9876543210")!!.wallet = 5000
        // Row 1 is Milan Night, whose open time of 00:00:01 has already passed. The jodi button is
        // therefore refused at once with a message.
        val b = bazar(1)
        click(b, R.id.jodi_digit)
        waitForText(b, "Bid can't be place!!")
        val a = open(b, R.id.single_digit)
        add(a, "5")
        click(a, R.id.bid_submit)
        // The first submit is refused for the session selected by default. Switching to the close
        // session lets the same bid through.
        waitForText(a, "Market is closed for this session")
        a.findViewById<android.widget.RadioButton>(R.id.radioClose).isChecked = true
        click(a, R.id.bid_submit)
        waitForText(a, "Bid placed successfully")
    }

    @Test
    fun aDeclaredResultPaysTheMatchingBids() {
        val a = open(bazar(), R.id.single_digit)
        // Two 20-point bids cost 40, and only digit 5 matches the declared open result. It pays
        // 180, which is 9 per point bid, so the wallet ends at 5000 - 40 + 180 = 5140.
        add(a, "5", "20")
        add(a, "6", "20")
        click(a, R.id.bid_submit)
        waitForText(a, "Bid placed successfully")
        backend.declareResult("markets", "1", "singledigit", "open", "5")
        val wins = launch(MainWinHistory::class.java)
        click(wins, R.id.submit)
        waitFor("the win") { wins.findViewById<RecyclerView>(R.id.winrv).adapter?.itemCount == 1 }
        assertTrue(rowTexts(wins.findViewById(R.id.winrv)).contains("180\n"))
        assertEquals(5000 - 40 + 180, backend.user("9876543210")!!.wallet)
    }

    @Test
    fun panaListsFollowTheirRules() {
        // The argument matches how many distinct digits a pana has. There are 120 picks of three
        // different digits, 90 with one doubled and one single digit (10 times 9), and 10 triples.
        assertEquals(120, AddMarketBid.panaOf(3).size)
        assertEquals(90, AddMarketBid.panaOf(2).size)
        assertEquals(listOf("000", "111", "222", "333", "444", "555", "666", "777", "888", "999"), AddMarketBid.panaOf(1))
        // 190 is present but 019 is absent, which shows 0 is ordered after 9 within a pana. 550 is
        // the double-pana case of the same ordering.
        assertTrue("190" in AddMarketBid.panaOf(3) && "019" !in AddMarketBid.panaOf(3) && "550" in AddMarketBid.panaOf(2))
    }
}
