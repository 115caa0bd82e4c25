/*
 * Stand-in for the betting-market backend the app calls (../shared/API.md): a small HTTP server on
 * 127.0.0.1 at a free port that answers POST /appapi/api/<path> with JSON. It keeps users, OTPs,
 * wallets, bids, wins, withdrawals and payment details in memory and reads its fixed data
 * (settings, contact, markets, rates, notices, banners, suggested points, users) from
 * backend.json beside it. SMS and payment are services it does not rebuild: an OTP is written to
 * its log, its payment page never completes, and an order stays unpaid (only a test may override
 * isPaid). declareResult is its operator's call, which the app never makes.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID

open class Backend(dataFile: File = File("stubs/backend/backend.json")) {
    class User(val id: String, var username: String, val phone: String, var pass: String, var email: String, val demo: String, var wallet: Int) {
        var apikey = UUID.randomUUID().toString().replace("-", "")
        var verified = true
        /** Set by a verified OTP: the next password change needs no old password (the forgot-password path). */
        var otpProof = false
        val payment = JsonObject().apply {
            for (k in listOf("phone_apptype", "phone", "upi_id", "account_number", "account_name", "bank_ifsccode", "bank_name")) addProperty(k, "")
        }
    }

    class Bid(val id: Int, val user: User, val kind: String, val market: JsonObject, val gameType: String, val session: String, val digit: String, val point: Int) {
        val date: LocalDate = LocalDate.now()
        val time: String = LocalTime.now().format(TIME)
        var settled = false
    }

    class Row(val user: User, val date: LocalDate, val fields: JsonObject)

    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val settings: JsonObject = data.getAsJsonObject("settings")
    val users = ArrayList<User>()
    private val otps = HashMap<String, String>()
    private val bids = ArrayList<Bid>()
    private val wins = HashMap<String, ArrayList<Row>>()
    private val walletRows = ArrayList<Row>()
    private val withdrawals = ArrayList<Row>()
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        for (u in data.getAsJsonArray("users").map { it.asJsonObject }) {
            users.add(User("${nextId++}", s(u, "username"), s(u, "mobile"), s(u, "pass"), s(u, "email"), s(u, "user_demo"), s(u, "walletbalance").toInt()))
        }
        server.createContext("/appapi/api/") { ex -> answer(ex) }
        server.createContext("/chart/") { ex -> send(ex, 200, "text/html", "<html><body><h3>Chart ${ex.requestURI.path}</h3></body></html>") }
        server.createContext("/pay/") { ex -> send(ex, 200, "text/html", "<html><body><h3>Payment</h3><p>Waiting for the payment to complete.</p></body></html>") }
        server.createContext("/banner.png") { ex ->
            val png = File(dataFile.parentFile, "banner.png").readBytes()
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Payment stand-in: an order is never paid here; only test code may answer otherwise. */
    protected open fun isPaid(orderId: String) = false

    fun otpOf(phone: String): String? = otps[phone]

    fun user(phone: String): User? = users.find { it.phone == phone }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/appapi/api/")
        val body = ex.requestBody.use { String(it.readBytes()) }
        val req = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val reply = synchronized(this) { handle(path, req) }
        if (reply == null) send(ex, 404, "text/plain", "not found") else send(ex, 200, "application/json", reply.toString())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun handle(path: String, req: JsonObject): JsonObject? {
        when (path) {
            "get-appkey" -> return ok("appkey" to "appkey-" + s(req, "id"))
            "contact-get-list" -> return ok("data" to obj("0" to data.get("contact")))
            "user-login" -> {
                val u = user(s(req, "login"))
                return if (u == null || u.pass != s(req, "pass") || !u.verified) fail("Invalid phone number or password") else loggedIn(u.apply { otpProof = false })
            }
            "user-register" -> {
                val phone = s(req, "phone")
                if (user(phone)?.verified == true) return fail("Mobile number already registered")
                users.removeAll { it.phone == phone }
                val u = User("${nextId++}", s(req, "username"), phone, s(req, "pass"), "", "0", 0)
                u.verified = false
                users.add(u)
                return ok("verify_otp" to s(settings, "verify_otp"), "otpsent" to sendOtp(phone))
            }
            "user-otpverify" -> {
                val phone = s(req, "phone")
                val u = user(phone)
                if (u == null || otps[phone] == null || otps[phone] != s(req, "otpcode")) return fail("Invalid OTP")
                otps.remove(phone)
                u.verified = true
                u.otpProof = true
                return loggedIn(u)
            }
            "user-resendotp" -> return ok("otpsent" to sendOtp(s(req, "phone")))
            "user-resetpass" -> return if (user(s(req, "phone")) == null) fail("Mobile number not registered") else ok("otpsent" to sendOtp(s(req, "phone")))
        }
        val u = users.find { it.id == s(req, "userid") && it.apikey == s(req, "apikey") } ?: return fail("Invalid user")
        return when (path) {
            "user-checkaccount" -> ok("data" to obj("0" to obj("walletbalance" to "${u.wallet}", "user_demo" to u.demo), "appsetting" to obj("0" to settings)))
            "user-changepass" -> if (!u.otpProof && u.pass != s(req, "oldpass")) fail("Old password is wrong") else { u.otpProof = false; u.pass = s(req, "pass"); ok("message" to "Password changed successfully") }
            "profile-get-list" -> ok("data" to JsonArray().apply { add(obj("username" to u.username, "email" to u.email, "mobile" to u.phone)) })
            "profile-update" -> { u.username = s(req, "username"); u.email = s(req, "email"); ok("message" to "Profile updated") }
            "user-get-notice" -> ok("data" to JsonObject().apply { data.getAsJsonArray("notices").forEachIndexed { i, n -> add("$i", n) } })
            "user-deleteacc" -> { users.remove(u); ok("message" to "Account deleted") }
            "market-getgames" -> ok("data" to markets("markets"))
            "market-getbanners" -> ok("display_time" to s(data, "banner_display_time"), "data" to JsonArray().apply {
                for (b in data.getAsJsonArray("banners")) add(obj("banner" to url + s(b.asJsonObject, "banner"), "redirect_link" to s(b.asJsonObject, "redirect_link")))
            })
            "starline-getgames" -> ok("data" to data.getAsJsonArray("starline"))
            "gali-desawar-getgames" -> ok("data" to data.getAsJsonArray("gali"))
            "starline-detail" -> ok("chart_url" to "$url/chart/starline", "rates" to rates("starline"))
            "gali-desawar-detail" -> ok("chart_url" to "$url/chart/gali", "rates" to rates("gali"))
            "market-submitbid-mutiple" -> submitBids(u, "markets", req)
            "starline-submitbid-multiple" -> submitBids(u, "starline", req)
            "gali-desawar-submitbid-multiple" -> submitBids(u, "gali", req)
            "market-getbids" -> bidRows(u, "markets", req)
            "starline-getbids" -> bidRows(u, "starline", req)
            "gali-desawar-getbids" -> bidRows(u, "gali", req)
            "market-getwins" -> winRows(u, "markets", req)
            "starline-getwins" -> winRows(u, "starline", req)
            "gali-desawar-getwins" -> winRows(u, "gali", req)
            "user-wallet-getdata" -> ok("data" to JsonArray().apply { for (r in walletRows) if (r.user == u) add(r.fields) })
            "addpoint-suggestpoints" -> ok("rates" to JsonObject().apply {
                data.getAsJsonArray("suggest_points").forEachIndexed { i, p -> add("$i", obj("id" to i + 1, "point" to p.asString)) }
            })
            "payment-getofflinemessage" -> ok("data" to obj("0" to obj("content" to s(data, "offline_message"))))
            "user-getorderid" -> {
                val order = "ORD${nextId++}"
                ok("refid" to "REF$order", "payment_type" to "web", "ordercheck_id" to order, "payment_url" to "$url/pay/$order")
            }
            "user-getorderid-status" -> if (isPaid(s(req, "orderid"))) ok("message" to "Paid") else obj("status" to "pending", "message" to "Payment not completed")
            "user-wallet-addpoint" -> {
                if (s(req, "trxn_status") != "success") return fail("Payment not completed")
                val amount = s(req, "amount").toInt()
                u.wallet += amount
                walletRow(u, amount, "credit", "Points added")
                ok("message" to "Points added", "wallet_balance" to "${u.wallet}")
            }
            "user-wallet-withdraw" -> withdraw(u, s(req, "amount").toIntOrNull() ?: 0, s(req, "target"))
            "user-payment-update-new" -> {
                if (s(req, "type") == "upi") u.payment.addProperty("upi_id", s(req, "number"))
                else { u.payment.addProperty("phone_apptype", s(req, "type")); u.payment.addProperty("phone", s(req, "number")) }
                ok("message" to "Payment details updated")
            }
            "user-bankacc-update" -> {
                for ((k, v) in listOf("account_number" to "account_number", "account_name" to "account_name", "bank_ifsccode" to "ifsc_code", "bank_name" to "bank_name")) u.payment.addProperty(k, s(req, v))
                ok()
            }
            "user-payment-get-list-new" -> ok("data" to u.payment)
            "user-wallet-get-withdrawal-list" -> ok("data" to JsonArray().apply { for (r in withdrawals) if (r.user == u) add(r.fields) })
            else -> null
        }
    }

    private fun withdraw(u: User, amount: Int, target: String): JsonObject {
        val now = LocalTime.now()
        if (now.isBefore(LocalTime.parse(s(settings, "withdraw_opentime"), TIME)) || now.isAfter(LocalTime.parse(s(settings, "withdraw_closetime"), TIME)))
            return fail("Withdraw requests are taken between ${s(settings, "opentime_label")} and ${s(settings, "closetime_label")}")
        if (amount < s(settings, "min_withdrawal").toInt()) return fail("Minimum withdrawal is ${s(settings, "min_withdrawal")} points")
        if (amount > u.wallet) return fail("Insufficient balance")
        u.wallet -= amount
        walletRow(u, amount, "debit", "Withdrawal request")
        val id = "WD${nextId++}"
        withdrawals.add(Row(u, LocalDate.now(), obj("id" to id, "withdrawal_id" to id, "withdraw_amount" to amount, "withdraw_status" to "pending",
            "payment_note" to "$target ${s(u.payment, when (target) { "upi", "" -> "upi_id"; "bank" -> "account_number"; else -> "phone" })}", "withdraw_date" to LocalDate.now().format(DATE), "withdraw_time" to now.format(TIME))))
        return ok("message" to "Withdraw request placed.", "data" to "Request $id")
    }

    private fun rates(kind: String) = JsonObject().apply {
        for ((type, rate) in data.getAsJsonObject("rates").getAsJsonObject(kind).entrySet()) add(type, obj("game_type" to type, "rate" to rate.asString))
    }

    private fun market(kind: String, gameid: String): JsonObject? = data.getAsJsonArray(kind).map { it.asJsonObject }.find { s(it, "gameid") == gameid }

    /** The session a bid belongs to: jodi and sangams close with the open session, Starline and Gali Desawar have one. */
    private fun sessionOf(kind: String, type: String, session: String) =
        if (kind != "markets" || type in listOf("jodidigit", "halfsangam", "fullsangam")) "open" else session

    private fun submitBids(u: User, kind: String, req: JsonObject): JsonObject {
        val market = market(kind, s(req, "gameid")) ?: return fail("Market not found")
        val type = s(req, "game_type")
        val session = sessionOf(kind, type, s(req, "session"))
        if (session != "open" && session != "close") return fail("Choose a session")
        val closes = LocalTime.parse(s(market, if (session == "open") "open_time" else "close_time"), TIME)
        if (LocalTime.now().isAfter(closes)) return fail("Market is closed for this session")
        if (s(market, "${session}_result_status") == "true") return fail("Result is declared, no bidding allowed")
        val rows = req.getAsJsonArray("bid")?.map { it.asJsonObject } ?: emptyList()
        if (rows.isEmpty()) return fail("No bids")
        val min = s(settings, "min_bid").toInt()
        val max = s(settings, "max_bid").toInt()
        val points = rows.map { s(it, "point").toIntOrNull() ?: 0 }
        if (points.any { it < min }) return fail("Minimum bid is $min points")
        if (points.any { it > max }) return fail("Maximum bid is $max points")
        if (points.sum() > u.wallet) return fail("Insufficient balance")
        for ((row, point) in rows.zip(points)) bids.add(Bid(nextId++, u, kind, market, type, session, s(row, "digit"), point))
        u.wallet -= points.sum()
        walletRow(u, points.sum(), "debit", "Bid placed on ${s(market, "name")}")
        return ok("message" to "Bid placed successfully", "walletbalance" to "${u.wallet}")
    }

    private fun between(req: JsonObject, date: LocalDate) =
        !date.isBefore(LocalDate.parse(s(req, "from"), DATE)) && !date.isAfter(LocalDate.parse(s(req, "to"), DATE))

    private fun bidRows(u: User, kind: String, req: JsonObject) = ok("data" to JsonArray().apply {
        for (b in bids) if (b.user == u && b.kind == kind && between(req, b.date)) add(obj(
            "bid_id" to b.id, "bid_text" to "${s(b.market, "name")} ${b.gameType} ${b.session}: ${b.digit}", "bid_amount" to b.point,
            "bid_refid" to b.id, "bid_date" to b.date.format(DATE), "bid_time" to b.time, "bid_datetime" to "${b.date.format(DATE)} ${b.time}"))
    })

    private fun winRows(u: User, kind: String, req: JsonObject) = ok("data" to JsonArray().apply {
        for (w in wins[kind].orEmpty()) if (w.user == u && between(req, w.date)) add(w.fields)
    })

    private fun walletRow(u: User, amount: Int, type: String, note: String) {
        val now = LocalTime.now().format(TIME)
        walletRows.add(Row(u, LocalDate.now(), obj("id" to nextId, "amount" to amount, "trxn_type" to type, "trxn_status" to "success",
            "trxn_note" to note, "txn_ref" to "TX${nextId++}", "bid_date" to LocalDate.now().format(DATE), "bid_time" to now)))
    }

    /**
     * The operator's call: declares the winning value of a market's game type (motor bids count as
     * the kind of their pana) for a session, settles the matching bids into wins at the data
     * file's rates and credits the wallets.
     */
    @Synchronized
    fun declareResult(kind: String, gameid: String, gameType: String, session: String, value: String) {
        val market = market(kind, gameid)!!
        val rate = data.getAsJsonObject("rates").getAsJsonObject(kind).get(gameType).asInt
        for (b in bids) {
            val type = if (b.gameType.endsWith("motor") || b.gameType == "spdptp") listOf("triplepana", "doublepana", "singlepana")[b.digit.toSet().size - 1] else b.gameType
            if (b.settled || b.market != market || type != gameType || b.session != sessionOf(kind, gameType, session)) continue
            b.settled = true
            if (b.digit != value) continue
            val amount = b.point * rate
            b.user.wallet += amount
            walletRow(b.user, amount, "credit", "Win on ${s(market, "name")}")
            wins.getOrPut(kind) { ArrayList() }.add(Row(b.user, LocalDate.now(), obj("win_id" to nextId, "win_message" to "${s(market, "name")} $gameType ${b.digit} won",
                "win_amount" to amount, "win_referenceno" to "WIN${nextId++}", "win_date" to LocalDate.now().format(DATE), "win_time" to b.time,
                "win_datetime" to "${LocalDate.now().format(DATE)} ${b.time}")))
        }
        market.addProperty("${sessionOf(kind, gameType, session)}_result_status", "true")
    }

    /** A kind of market from the data file, with chart addresses on this server. */
    private fun markets(kind: String): JsonArray = JsonArray().apply {
        for (m in data.getAsJsonArray(kind)) add(m.deepCopy().asJsonObject.apply { addProperty("chart_url", url + s(this, "chart_url")) })
    }

    private fun loggedIn(u: User) = ok("data" to obj("0" to obj("id" to u.id, "apikey" to u.apikey)))

    /** SMS gateway stand-in: the code goes to the log, and the sending always succeeds here. */
    protected open fun sendOtp(phone: String): JsonObject {
        val code = "%04d".format((1000..9999).random())
        otps[phone] = code
        println("[backend] OTP for $phone: $code")
        return obj("status" to "success", "otpcode" to code)
    }

    companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")

        fun s(o: JsonObject, k: String): String = o.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

        fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
            val o = JsonObject()
            for ((k, v) in pairs) when (v) {
                is JsonElement -> o.add(k, v)
                null -> {}
                else -> o.addProperty(k, v.toString())
            }
            return o
        }

        fun ok(vararg pairs: Pair<String, Any?>): JsonObject = obj("status" to "success", *pairs)

        fun fail(message: String): JsonObject = obj("status" to "failed", "message" to message)
    }
}
