/*
 * Local replacement of the app's API server, which can't be had here. It speaks the protocol as
 * app.live.util.LiveApi writes it: /v1.5.9/system/{get,post,put,delete}?data=<enc>, where <enc>
 * (ListUtils cipher) holds the inner path and the GET parameters, and POST/PUT/DELETE carry their
 * parameters as an encrypted JSON body (multipart and form bodies are read as they are). It answers
 * {code, msg, data} as the result classes parse them (200 = OK). Its data is loaded from
 * localserver/server-data.json and localserver/room-tabs.json (beside this file, on the classpath) and kept in memory while it runs.
 */
package localserver

import app.common.util.ListUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.alibaba.fastjson.serializer.SerializerFeature
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlin.random.Random

object LocalApiServer {
    private const val KEY = "REPLACE_WITH_ENCRYPTION_KEY"
    private const val DATA_FILE = "/localserver/server-data.json"
    private const val TABS_FILE = "/localserver/room-tabs.json"   // the live room tabs' data
    private var server: HttpServer? = null
    var port = 0
        private set
    val base get() = "http://127.0.0.1:$port"

    private var db = JSONObject()
    /**
     * Tokens are random UUIDs kept only in this map. They carry no signature or expiry, and only
     * start clears them.
     */
    private val tokens = HashMap<String, String>()      // login token -> uid
    private val smsCodes = HashMap<String, String>()    // "purpose:mobile" -> code issued
    private val guids = HashMap<String, String>()       // one-time password-change ticket -> uid
    private val files = HashMap<String, ByteArray>()    // uploaded files, served under /files/

    class ApiError(val code: Int, msg: String) : Exception(msg)

    class Req(val method: String, val path: String, val p: Map<String, String>, val token: String?, val files: Map<String, ByteArray>) {
        fun need(k: String) = p[k]?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "缺少参数：$k")
        fun int(k: String, def: Int) = p[k]?.toDoubleOrNull()?.toInt() ?: def
    }

    /** Starts the server on 127.0.0.1 at a free port (once) and returns the port. */
    @Synchronized
    fun start(): Int {
        if (server != null) return port
        // Each start that follows a stop reloads both data files and clears the tokens, SMS codes,
        // tickets and uploads. Accounts, balances, posts and bets changed in an earlier run are
        // therefore gone, and nothing is written back to the files.
        db = JSON.parseObject(LocalApiServer::class.java.getResourceAsStream(DATA_FILE)!!.reader(Charsets.UTF_8).readText(), Feature.OrderedField)
        db.putAll(JSON.parseObject(LocalApiServer::class.java.getResourceAsStream(TABS_FILE)!!.reader(Charsets.UTF_8).readText(), Feature.OrderedField))
        tokens.clear(); smsCodes.clear(); guids.clear(); files.clear()
        // Only the loopback interface is bound, so other devices cannot reach the server. Port 0
        // lets the system pick a free port, which can differ between starts; serverBeanJson and
        // the {base} links follow whatever port is current.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
            port = address.port
        }
        return port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The saved-server setting (a ServerBean as JSON) that points the app at this server. */
    fun serverBeanJson(): String = JSON.toJSONString(mapOf("api" to base, "score" to base, "h5Web" to base, "h5Domain" to base, "download" to base, "priority" to 100))

    /** The last SMS code issued to a mobile number (it is also logged, since no SMS goes out). */
    @Synchronized
    fun smsCode(mobile: String): String? = smsCodes.entries.lastOrNull { it.key.endsWith(":$mobile") }?.value

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = norm(ex.requestURI.rawPath)
        // Uploaded files, the app's update packages shipped under localserver/download/ and the gift animations under img/
        if (path.startsWith("files/") || path.startsWith("download/") || path.endsWith(".svga")) {
            val bytes = files[path.removePrefix("files/")] ?: LocalApiServer::class.java.getResourceAsStream("/localserver/$path")?.use { it.readBytes() }
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { ex.responseBody.write(it) }
            return
        }
        // the H5 agreement (tab 0) and privacy policy (tab 1) pages, and a match's animation page (matchId)
        if (path == "policy" || path == "animation") {
            val q = form(ex.requestURI.rawQuery)
            val html = (if (path == "policy") db.getJSONObject("policies").getString(q["tab"] ?: "0") else find("scoreMatches", "id", q["matchId"])
                ?.let { m -> "<html><body><h3>${m["home"]} ${m["score"]} ${m["away"]}</h3><p>${m["stateStr"]}'</p></body></html>" })?.toByteArray()
            ex.responseHeaders.add("Content-Type", "text/html;charset=utf-8")
            ex.sendResponseHeaders(if (html == null) 404 else 200, html?.size?.toLong() ?: -1)
            html?.let { ex.responseBody.write(it) }
            return
        }
        val res = JSONObject(true)
        try {
            val query = form(ex.requestURI.rawQuery)
            val params = LinkedHashMap<String, String>()
            val uploads = LinkedHashMap<String, ByteArray>()
            var inner = path
            if (Regex("v[\\d.]+/system/(get|post|put|delete)").matches(path)) {
                val env = JSON.parseObject(ListUtils.decrypt(query["data"] ?: throw ApiError(400, "缺少参数：data"), KEY))
                inner = norm(env.getString("url") ?: "")
                env.getJSONArray("parameters")?.forEach { (it as JSONObject).let { p -> params[p.getString("name")] = p.getString("value") ?: "" } }
                val body = ex.requestBody.readBytes()
                val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                when {
                    type.startsWith("multipart/form-data") -> multipart(body, type, params, uploads)
                    type.startsWith("application/x-www-form-urlencoded") -> params.putAll(form(String(body, Charsets.UTF_8)))
                    body.isNotEmpty() -> JSON.parseObject(ListUtils.decrypt(String(body, Charsets.UTF_8).trim().trim('"'), KEY))
                        ?.forEach { (k, v) -> params[k] = if (v is String) v else JSON.toJSONString(v) }
                }
            } else params.putAll(query)
            val req = Req(ex.requestMethod, inner, params, ex.requestHeaders.getFirst("Authorization"), uploads)
            val route = routes[inner] ?: throw ApiError(404, "接口不存在：$inner")
            res["code"] = 200; res["msg"] = "success"; res["data"] = route(req)
        } catch (e: ApiError) {
            res["code"] = e.code; res["msg"] = e.message
        } catch (e: Exception) {
            e.printStackTrace()
            res["code"] = 500; res["msg"] = "服务器错误：$e"
        }
        // Links in the data hold the {base} placeholder, which gets the current address only when
        // an answer is written. Stored links therefore keep pointing at the server after a restart
        // on another port.
        val out = JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).replace("{base}", base).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }

    private fun norm(path: String) = path.split('/').filter { it.isNotEmpty() }.joinToString("/")

    private fun form(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun multipart(body: ByteArray, type: String, into: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        for (part in String(body, Charsets.ISO_8859_1).split(boundary).drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            // files sent under one part name (each picture as "files") are all kept, the later ones numbered
            if ("filename=" in head) files[if (name in files) "$name.${files.size}" else name] = content else into[name] = String(content, Charsets.UTF_8)
        }
    }

    // ---- generic helpers over the data file's collections ----

    @Suppress("UNCHECKED_CAST")
    private fun rows(name: String) = (db.getJSONArray(name) ?: JSONArray().also { db[name] = it }) as MutableList<JSONObject>

    private fun find(name: String, key: String, value: Any?) = rows(name).firstOrNull { it.getString(key) == value?.toString() }

    private fun page(items: List<Any>, r: Req, sizeKey: String = "size"): JSONObject {
        val size = r.int(sizeKey, 20).coerceAtLeast(1)
        val page = r.int("page", 1).coerceAtLeast(1)
        return obj("rows" to items.drop((page - 1) * size).take(size), "page" to page, "size" to size,
            "total" to items.size, "pages" to (items.size + size - 1) / size)
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JSONObject(linkedMapOf(*pairs))

    private fun uid(r: Req) = r.token?.let { tokens[it] } ?: throw ApiError(401, "请先登录")
    private fun uidOrNull(r: Req) = r.token?.let { tokens[it] }
    private fun user(r: Req) = find("users", "uid", uid(r)) ?: throw ApiError(401, "请先登录")
    private fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    // ---- account ----

    private fun mobile(r: Req) = r.need("mobile").also { if (!Regex("^1[3-9]\\d{9}$").matches(it)) throw ApiError(400, "手机号格式不正确") }

    private fun byPhone(phone: String) = find("users", "phone", phone)

    private fun issueCode(purpose: String, phone: String): Any? {
        // The code runs from 100000 to 999999 and exists only in memory. A later request for the
        // same purpose and number replaces it, and only a correct checkCode removes it, so it does
        // not lapse with time.
        val code = (100000 + Random.nextInt(900000)).toString()
        smsCodes["$purpose:$phone"] = code
        println("[LocalApiServer] SMS code for $phone ($purpose): $code")
        return null
    }

    private fun checkCode(purpose: String, phone: String, code: String) {
        if (smsCodes["$purpose:$phone"] != code) throw ApiError(400, "验证码错误")
        smsCodes.remove("$purpose:$phone")
    }

    private fun ticket(uid: String) = UUID.randomUUID().toString().also { guids[it] = uid }

    private fun userInfo(u: JSONObject) = JSONObject(LinkedHashMap(u)).apply { remove("password"); remove("chat") }

    private fun login(u: JSONObject, registered: Boolean = false): JSONObject {
        val info = userInfo(u).fluentPut("isRegister", if (registered) 1 else 0)
        if (u.getIntValue("status") != 2) info["token"] = UUID.randomUUID().toString().also { tokens[it] = u.getString("uid") }
        return info
    }

    private fun register(phone: String): JSONObject {
        val uid = (rows("users").maxOf { it.getLongValue("uid") } + 1).toString()
        return JSONObject(true).fluentPut("uid", uid.toLong()).fluentPut("phone", phone).fluentPut("password", "")
            .fluentPut("nickname", "用户" + phone.takeLast(4)).fluentPut("user_img", "").fluentPut("signature", "")
            .fluentPut("gender", 0).fluentPut("level", 1).fluentPut("status", 0).fluentPut("isAdmin", false)
            .fluentPut("userFlag", "U$uid").fluentPut("balance", 0).also { rows("users").add(it) }
    }

    // ---- anchors, rooms, follows ----

    private fun follows(uid: String?, anchor: Any?) = uid != null && rows("attentions").any { it.getString("uid") == uid && it.getString("attention_uid") == anchor.toString() }
    private fun fans(anchor: Any?) = rows("attentions").count { it.getString("attention_uid") == anchor.toString() }
    private fun roomOf(anchor: Any?) = find("rooms", "uid", anchor)

    private fun anchorInfo(u: JSONObject, index: Int, viewer: String?) = obj("index" to index, "userId" to u["uid"],
        "nickName" to u["nickname"], "avatar" to u["user_img"], "roomId" to roomOf(u["uid"])?.get("room_id"),
        "roomStatus" to (roomOf(u["uid"])?.getIntValue("status") ?: 0), "followCount" to fans(u["uid"]).toString(),
        "followed" to follows(viewer, u["uid"]), "isOkami" to false, "todayRecommend" to 0)

    private fun anchorRank(viewer: String?) = rows("users").filter { it.getString("anchorCategory") == "2" }
        .sortedByDescending { fans(it["uid"]) }.mapIndexed { i, u -> anchorInfo(u, i + 1, viewer) }

    private fun roomRow(room: JSONObject) = JSONObject(LinkedHashMap(room)).apply {
        find("users", "uid", room["uid"])?.let { put("nickname", it["nickname"]); put("user_img", it["user_img"]) }
    }

    private fun okamiRank(viewer: String?) = rows("users").filter { it.containsKey("weekWinrate") }.sortedByDescending { it.getDoubleValue("weekWinrate") }
        .mapIndexed { i, u -> anchorInfo(u, i + 1, viewer).fluentPut("isOkami", true).fluentPut("weekWinrate", u["weekWinrate"]).fluentPut("todayRecommend", u["todayRecommend"]) }

    private fun room(r: Req) = find("rooms", "room_id", r.need("roomId")) ?: throw ApiError(404, "直播间不存在")

    private fun roomDetail(room: JSONObject): JSONObject {
        val a = find("users", "uid", room["uid"])
        return roomRow(room).fluentPut("stream_status", room["status"])
            .fluentPut("matchPredictStatus", if (predictOn() && rows("predicts").any { it.getString("matchId") == room.getString("match_id") }) 1 else 0).fluentPut("anchor", a?.let {
            obj("uid" to it["uid"], "aid" to it["uid"], "room_id" to room["room_id"], "nickname" to it["nickname"], "user_img" to it["user_img"],
                "fans" to fans(it["uid"]), "level" to it["level"], "signature" to it["signature"], "writeDiaryRight" to (it.getString("anchorCategory") == "2"))
        })
    }

    private fun attention(r: Req): Any? {
        val uid = uid(r)
        val anchor = r.need("attention_uid")
        if (find("users", "uid", anchor) == null) throw ApiError(404, "用户不存在")
        if (anchor == uid) throw ApiError(400, "不能关注自己")
        rows("attentions").removeIf { it.getString("uid") == uid && it.getString("attention_uid") == anchor }
        if (r.method == "PUT") rows("attentions").add(obj("uid" to uid.toLong(), "attention_uid" to anchor.toLong()))
        return null
    }

    // ---- sign-in ----

    /** Credits a reward to the user's balance and writes it to the amount log. */
    private fun earn(u: JSONObject, amount: Int, name: String) {
        u["balance"] = u.getIntValue("balance") + amount
        rows("amountLogs").add(obj("uid" to u["uid"], "createdTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()), "orderTypeName" to name,
            "userAmount" to amount.toString(), "userEarningsType" to 2))
    }

    private fun taskDone(uid: String, task: JSONObject) = rows("taskLogs").count { it.getString("uid") == uid && it.getString("taskId") == task.getString("id") && (task.getIntValue("type") == 2 || it.getString("date") == today()) }

    // the user's own and everyone's messages of a category (all categories for null), newest first
    private fun myMessages(uid: String, category: Any?) = rows("systemMessages").filter { (it["uid"] == null || it.getString("uid") == uid) && (category == null || it.getString("categoryId") == category.toString()) }
        .sortedByDescending { it.getLongValue("createTime") }
    private fun isRead(uid: String, m: JSONObject) = rows("messageReads").any { it.getString("uid") == uid && it.getString("messageId") == m.getString("id") }
    private fun messageRow(m: JSONObject) = JSONObject(LinkedHashMap(m)).fluentPut("categoryName", find("messageCategories", "id", m["categoryId"])?.get("displayName"))

    private fun signStreak(uid: String): Pair<Int, Boolean> {
        val days = rows("signIns").filter { it.getString("uid") == uid }.map { it.getString("date") }.toSet()
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        val signedToday = today() in days
        var day = System.currentTimeMillis() - if (signedToday) 0 else 86400000L
        var streak = 0
        while (fmt.format(Date(day)) in days) { streak++; day -= 86400000L }
        return streak to signedToday
    }

    private fun signInStatus(u: JSONObject?): JSONObject {
        val (streak, signed) = u?.let { signStreak(it.getString("uid")) } ?: (0 to false)
        val n = rows("signInRewards").size
        val done = if (signed) (streak - 1) % n + 1 else streak % n  // days of this round already signed
        val todayIndex = if (signed) done - 1 else done
        return obj("balance" to u?.getIntValue("balance"), "todaySignedIn" to signed,
            "rewards" to rows("signInRewards").mapIndexed { i, w -> JSONObject(LinkedHashMap(w)).fluentPut("isToday", i == todayIndex).fluentPut("isSelected", i < done) })
    }

    // ---- matches: score lists, live schedules, follows, reserves, score pushes ----

    /** A match's start in epoch seconds: its day (an offset from today) at its clock time. */
    private fun matchTime(m: JSONObject): Long = Calendar.getInstance().run {
        add(Calendar.DATE, m.getIntValue("day"))
        val (h, min) = m.getString("clock").split(':').map { it.toInt() }
        set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, min); set(Calendar.SECOND, 0)
        timeInMillis / 1000
    }

    private fun matchDay(m: JSONObject) = SimpleDateFormat("yyyy-MM-dd").format(Date(matchTime(m) * 1000))
    private fun dayOf(r: Req) = r.p["date"]?.takeIf { it.isNotEmpty() } ?: today()
    private fun matches(type: Int?, test: (JSONObject) -> Boolean) =
        rows("scoreMatches").filter { (type == null || it.getIntValue("type") == type) && test(it) }.sortedBy { matchTime(it) }
    private fun state(m: JSONObject) = m.getIntValue("state")
    private fun strs(vararg v: Any?) = v.map { it?.toString() ?: "" }
    private fun liveRoom(m: JSONObject) = find("rooms", "room_id", m["roomId"] ?: "")?.let {
        JSON.toJSONString(obj("matchId" to m["id"], "room_id" to it["room_id"], "user_img" to find("users", "uid", it["uid"])?.get("user_img")))
    }

    /** A row of the score lists as MatchScoreManager.loadScores reads it; the post picker's short form has 13 fields. */
    private fun scoreRow(m: JSONObject, short: Boolean = false): List<String> {
        val l = find("leagues", "id", m["leagueId"])!!
        val head = strs(m["id"], l["id"], l["color"], l["letter"], m["state"], m["stateStr"], matchTime(m),
            JSON.toJSONString(listOf(l["name"])), JSON.toJSONString(listOf(m["home"])), JSON.toJSONString(listOf(m["away"])))
        if (short) return head + strs(m["important"], m["isOdds"], m["north"])
        return head + strs(m["homeRank"], m["awayRank"], m["odds"], m["score"], m["half"], m["corner"]) + m.getJSONArray("cards").map { it.toString() } +
            strs(m["hot"], m["important"], m["isOdds"], m["north"], liveRoom(m), 0, 0, 0)
    }

    /** A row of the match page's lists (ScheduleLiveBean, 24 fields). */
    private fun scheduleRow(m: JSONObject): List<String> {
        val l = find("leagues", "id", m["leagueId"])!!
        val score = m.getString("score").split('-')
        return strs(m["type"], m["id"], l["id"], 0, matchTime(m), m["state"], m["stateStr"], score[0], score[1], l["name"], m["home"], m["away"],
            l["logo"], m["homeLogo"], m["awayLogo"], m["hot"], m["important"], 0, 0, 0, "", 0, 0, liveRoom(m))
    }

    private fun followedMatches(uid: String) = matches(null) { m -> rows("matchFollows").any { it.getString("uid") == uid && it.getString("matchId") == m.getString("id") } }
    private fun reservedMatches(uid: String) = matches(null) { m -> rows("reserves").any { it.getString("uid") == uid && it.getString("matchId") == m.getString("id") } }

    private fun followMatch(r: Req): Any {
        val uid = uid(r)
        val id = (find("scoreMatches", "id", r.need("matchId")) ?: throw ApiError(404, "比赛不存在")).getString("id")
        rows("matchFollows").removeIf { it.getString("uid") == uid && it.getString("matchId") == id }
        if (r.int("type", 1) == 1) rows("matchFollows").add(obj("uid" to uid.toLong(), "matchId" to id.toLong()))
        return obj("followNum" to followedMatches(uid).size)
    }

    private fun reserve(r: Req): Any? {
        val uid = uid(r)
        if (r.method == "DELETE") {
            val ids = r.need("matchIds").split(',')
            rows("reserves").removeIf { it.getString("uid") == uid && it.getString("matchId") in ids }
            return null
        }
        if (r.method == "GET") return page(reservedMatches(uid).map { obj("match_id" to it["id"]) }, r)
        val m = find("scoreMatches", "id", r.need("matchId")) ?: throw ApiError(404, "比赛不存在")
        if (state(m) != 0) throw ApiError(400, "比赛已开始，不能预约")
        if (reservedMatches(uid).none { it === m }) rows("reserves").add(obj("uid" to uid.toLong(), "matchId" to m["id"]))
        return null
    }

    /**
     * A change of a match as the score feed sends it: the given fields (score "2-1", half, corner,
     * cards [home red, away red, home yellow, away yellow], state, stateStr) are stored, and the
     * match goes to the score room over the IM stand-in as a ScoreDataChanged custom message.
     */
    @Synchronized
    fun changeMatch(id: Long, vararg changes: Pair<String, Any>) {
        val m = find("scoreMatches", "id", id) ?: throw ApiError(404, "比赛不存在")
        changes.forEach { (k, v) -> m[k] = v }
        val (hs, aws) = m.getString("score").split('-')
        val (hh, ah) = m.getString("half").split('-')
        val (hc, ac) = m.getString("corner").split('-')
        val c = m.getJSONArray("cards")
        val payload = obj("matchId" to id, "matchType" to m["type"], "matchState" to m["state"], "matchStateStr" to m["stateStr"],
            "homeScore" to hs.toInt(), "awayScore" to aws.toInt(), "homeHalfScore" to hh.toInt(), "awayHalfScore" to ah.toInt(),
            "homeCornerNum" to hc.toInt(), "awayCornerNum" to ac.toInt(), "homeRedNum" to c[0], "awayRedNum" to c[1], "homeYellowNum" to c[2], "awayYellowNum" to c[3])
        val msg = JSON.toJSONString(obj("businessType" to "ScoreDataChanged", "data" to obj("topic" to "score", "payload" to JSON.toJSONString(listOf(payload)))))
        V2TIMManager.getInstance().postGroupMessage(db.getJSONObject("im").getString("scoreRoomId"), V2TIMUserFullInfo("score_feed", "比分推送", "", 0), msg, msg.toByteArray())
    }

    // ---- live room: chat, gifts, red packets ----

    private fun now() = System.currentTimeMillis() / 1000

    /** Posts a custom message ({businessType, ...} as the app's MessageParser reads it) from u to the room's IM group. */
    private fun postToRoom(roomId: Any?, u: JSONObject, msg: JSONObject) = V2TIMManager.getInstance().postGroupMessage(roomId.toString(),
        V2TIMUserFullInfo(u.getString("uid"), u.getString("nickname"), u.getString("user_img"), u.getIntValue("level")), null, msg.toJSONString().toByteArray())

    private fun playUrl(room: JSONObject, protocol: String?): String? {
        val addrs = room.getJSONArray("playAddr")?.map { it as JSONObject }.orEmpty()
        return (addrs.firstOrNull { it.getString("protocolType") == protocol } ?: addrs.firstOrNull())?.getString("playUrl") ?: room.getString("playUrl")
    }

    private fun anchorRoom(uid: String) = roomOf(uid) ?: throw ApiError(403, "只有主播可以操作")

    /** The mute in force for uid in a room (or everywhere, roomId null): its end in seconds, or null. */
    private fun forbidEnd(uid: String, roomId: Any?) = rows("forbids").filter { it.getString("uid") == uid && it.getString("roomId") == roomId?.toString() }
        .maxOfOrNull { it.getLongValue("endTime") }?.takeIf { it > now() }

    /** Splits sum into num packets of at least 1: type 2 evenly (the remainder to the first ones), otherwise at random. */
    private fun split(sum: Int, num: Int, type: Int): List<Int> = if (type == 2) List(num) { sum / num + if (it < sum % num) 1 else 0 }
        else (listOf(0) + (1 until sum).shuffled().take(num - 1).sorted() + sum).zipWithNext { a, b -> b - a }

    private fun packetLog(p: JSONObject, viewer: String?) = find("users", "uid", p["uid"])!!.let { u ->
        obj("id" to p["id"], "title" to p["title"], "type" to p["type"], "endDate" to p["endDate"], "msgTime" to p["msgTime"],
            "isReceived" to if (p.getJSONArray("grabbed").any { (it as JSONObject).getString("uid") == viewer }) 1 else 0,
            "userInfo" to obj("nickname" to u["nickname"], "uid" to u["uid"], "userImg" to u["user_img"], "userLevel" to u["level"]))
    }

    // ---- the live room's tabs: anchor posts, gift rank, hit rate, topics, predictions ----

    private fun userOf(uid: Any?) = find("users", "uid", uid)
    private fun nextId(name: String, key: String) = (rows(name).maxOfOrNull { it.getLongValue(key) } ?: 0L) + 1
    private fun ids(o: JSONObject, key: String) = o.getJSONArray(key) ?: JSONArray().also { o[key] = it }

    /** A "follow to see" post (viewCategory 2) shows its text and images to its author and the anchor's followers only. */
    private fun diaryRow(d: JSONObject, viewer: String?): JSONObject {
        val visible = d.getIntValue("viewCategory") !in 2..4 || viewer == d.getString("userId") || d.getIntValue("viewCategory") == 2 && follows(viewer, d["userId"]) || diaryUnlocked(viewer, d)
        val u = userOf(d["userId"])
        return obj("id" to d["id"], "userId" to d["userId"], "title" to d["title"], "content" to d["content"].takeIf { visible },
            "images" to if (visible) d["images"] else JSONArray(), "createdTime" to d["createdTime"], "viewCategory" to d["viewCategory"],
            "remark" to d["remark"], "viewCategoryValue" to d["viewCategoryValue"], "replyCount" to rows("diaryReplies").count { it.getString("diaryId") == d.getString("id") }, "visiable" to visible,
            "needJumpDetail" to false, "nickName" to u?.get("nickname"), "avatar" to u?.get("user_img"), "level" to u?.get("level"), "roomId" to roomOf(d["userId"])?.get("room_id"))
    }

    private fun diaryUnlocked(viewer: String?, d: JSONObject) = rows("diaryUnlocks").any { it.getString("uid") == viewer && it.getString("diaryId") == d.getString("id") }

    /** A community post as its lists read it: the author, its circle and match, and its read count. */
    private fun communityRow(d: JSONObject, viewer: String?) = diaryRow(d, viewer).fluentPut("readCount", d.getIntValue("readCount"))
        .fluentPut("userInfo", userOf(d["userId"])?.let { u -> obj("nickname" to u["nickname"], "uid" to u["uid"], "userImg" to u["user_img"], "userLevel" to u["level"]) })
        .fluentPut("circleTopicSimpleInfo", find("circles", "id", d["circleId"])?.let { obj("id" to it["id"], "name" to it["name"]) })
        .fluentPut("matchInfo", gameOf(d["matchId"])?.let { m -> obj("matchId" to m["game_id"], "matchType" to m["game_type"], "time" to m["gtime"],
            "leagueName" to m.getJSONArray("union_name")[0], "matchName" to "${m.getJSONArray("home_team_name")[0]}vs${m.getJSONArray("away_team_name")[0]}") })

    private fun post(r: Req) = rows("diaries").firstOrNull { it.getString("id") == r.need("id") && it["circleId"] != null } ?: throw ApiError(404, "帖子不存在")

    /** The replies to a comment or reply (id), oldest first. */
    private fun repliesTo(id: Any?) = rows("diaryReplies").filter { it.getString("parentId") == id?.toString() }.sortedBy { it.getLongValue("createdTime") }

    /** A comment or a reply as the post's lists read it; a comment carries its first reply, its "expand" loads the rest. */
    private fun diaryReply(c: JSONObject): JSONObject = userOf(c["uid"]).let { u ->
        obj("id" to c["id"], "content" to c["content"], "createdTime" to c["createdTime"], "nickName" to u?.get("nickname"), "avatar" to u?.get("user_img"),
            "userLevel" to u?.get("level"), "parentUserName" to find("diaryReplies", "id", c["parentId"])?.let { userOf(it["uid"])?.get("nickname") },
            "replyCount" to repliesTo(c["id"]).size, "firstReply" to repliesTo(c["id"]).firstOrNull()?.let { diaryReply(it) })
    }

    /** The gifts sent in the anchor's room within the last days, summed per sender, biggest first. */
    private fun giftRank(r: Req, days: Int): List<JSONObject> {
        val room = roomOf(r.need("anchorUid")) ?: return emptyList()
        val since = System.currentTimeMillis() - days * 86400000L
        val past = rows("pastGifts").map { JSONObject(LinkedHashMap(it)).fluentPut("time", System.currentTimeMillis() - it.getLongValue("daysAgo") * 86400000L) }
        return (rows("giftLogs") + past).filter { it.getString("roomId") == room.getString("room_id") && it.getLongValue("time") >= since }
            .groupBy { it.getString("uid") }.map { (uid, logs) -> uid to logs.sumOf { it.getIntValue("amount") } }.sortedByDescending { it.second }
            .map { (uid, sum) -> userOf(uid)!!.let { obj("uid" to it["uid"], "nickname" to it["nickname"], "userImg" to it["user_img"], "userLevel" to it["level"], "diamonds" to sum.toString()) } }
    }

    private fun tips(uid: String) = rows("anchorTips").filter { it.getString("uid") == uid }.sortedBy { it.getIntValue("days") }
    private fun hitRate(tips: List<JSONObject>) = if (tips.isEmpty()) "0%" else "${tips.count { it.getIntValue("result") == 1 } * 100 / tips.size}%"

    private fun topic(r: Req) = find("roomTopics", "tid", r.need("tid")) ?: throw ApiError(404, "话题不存在")
    private fun topicDetail(t: JSONObject, viewer: String?) = userOf(t["uid"]).let { u ->
        obj("nickname" to u?.get("nickname"), "userImg" to u?.get("user_img"), "title" to t["title"], "content" to t["content"], "images" to t["images"],
            "deployDate" to t["deployDate"], "agreeCount" to ids(t, "agrees").size, "isAgree" to if (viewer != null && ids(t, "agrees").any { it.toString() == viewer }) 1 else 0)
    }

    /** Adds the user's like; a second like of the same thing is refused (there is no unlike). */
    private fun agree(o: JSONObject, uid: String): Any? {
        if (ids(o, "agrees").any { it.toString() == uid }) throw ApiError(400, "已经点过赞了")
        ids(o, "agrees").add(uid.toLong())
        return null
    }

    private fun predictConf() = db.getJSONObject("predictConf")
    private fun predictOn() = predictConf().getIntValue("status") == 1
    private fun points(u: JSONObject) = u.getInteger("points") ?: predictConf().getIntValue("initialPoints").also { u["points"] = it }
    private fun offTime(p: JSONObject) = p.getLong("offTime") ?: (now() + p.getLongValue("closesIn")).also { p["offTime"] = it }
    private fun betOf(uid: String?, p: JSONObject) = rows("predictBets").firstOrNull { it.getString("uid") == uid && it.getString("predictId") == p.getString("id") }

    /** Settled bets: a win pays stake x rate, a void bet (yesNum -1) gives the stake back. result 1 won, -1 lost, 2 void, 0 open. */
    private fun betLog(b: JSONObject): JSONObject {
        val p = find("predicts", "id", b["predictId"])!!
        val opt = p.getJSONArray("options").map { it as JSONObject }.first { it.getString("num") == b.getString("optionNum") }
        val yes = p.getIntValue("yesNum")
        val result = when { yes == 0 -> 0; yes == -1 -> 2; yes == b.getIntValue("optionNum") -> 1; else -> -1 }
        val gain = when (result) { 1 -> (b.getIntValue("point") * opt.getDoubleValue("rate")).toInt() - b.getIntValue("point"); -1 -> -b.getIntValue("point"); else -> 0 }
        return obj("uid" to b.getString("uid"), "title" to p["title"], "homeName" to p["homeName"], "awayName" to p["awayName"], "created_at" to b["created_at"],
            "point" to b["point"], "optionContent" to opt["content"], "optionRate" to opt["rate"], "result" to result, "getPoint" to gain)
    }

    private fun logPage(items: List<Any>, r: Req) = page(items, r, "limit").let { pg ->
        obj("data" to pg["rows"], "next_page_url" to if (pg.getIntValue("page") < pg.getIntValue("pages")) "page=${pg.getIntValue("page") + 1}" else null)
    }

    /** A match as its details and the pages that name it read it, made from its one record in the score lists. */
    private fun gameInfo(m: JSONObject): JSONObject {
        val (hs, aws) = m.getString("score").split('-')
        val (hh, ah) = m.getString("half").split('-')
        return obj("game_id" to m["id"], "game_type" to m["type"], "game_state" to m["state"], "state_str" to m["stateStr"], "gtime" to matchTime(m),
            "union_name" to listOf(find("leagues", "id", m["leagueId"])!!["name"]), "home_team_id" to teamByName(m["home"])?.getString("teamId"),
            "away_team_id" to teamByName(m["away"])?.getString("teamId"), "home_team_name" to listOf(m["home"]), "away_team_name" to listOf(m["away"]),
            "home_team_logo" to m["homeLogo"], "away_team_logo" to m["awayLogo"], "home_score" to hs.toInt(), "away_score" to aws.toInt(),
            "home_half_score" to hh.toInt(), "away_half_score" to ah.toInt(), "round" to m["round"], "flashUrl" to m["flashUrl"])
    }
    private fun gameOf(id: Any?) = find("scoreMatches", "id", id)?.let { gameInfo(it) }
    private fun match(id: String) = gameOf(id) ?: throw ApiError(404, "比赛不存在")
    private fun support(m: JSONObject) = rows("teamSupports").filter { it.getString("matchId") == m.getString("game_id") }.let { s ->
        obj("home" to s.count { it.getIntValue("teamType") == 1 }, "away" to s.count { it.getIntValue("teamType") == 2 })
    }
    private fun ballInfo(r: Req) = match(r.need("gameId")).let { m -> JSONObject(LinkedHashMap(m)).fluentPut("teamSupport", support(m))
        .fluentPut("hasPredict", if (rows("predicts").any { it.getString("matchId") == m.getString("game_id") }) 1 else 0) }
    /** One match's data document (lineup, events, odds, intel ...), null when the data file has none. */
    private fun matchDoc(id: String, name: String) = db.getJSONObject("matchData").getJSONObject(match(id).getString("game_id"))?.get(name)
    /** A basketball match's live page: its document's quarters and stats; totals, sums and margins from the match's own score. */
    private fun bkDetail(id: String) = (matchDoc(id, "gameDetail") as JSONObject?)?.let { d -> match(id).let { m ->
        val (h, a, hh, ah) = listOf("home_score", "away_score", "home_half_score", "away_half_score").map { m.getIntValue(it) }
        JSONObject(LinkedHashMap(d)).fluentPut("game_info", JSONObject(LinkedHashMap(d.getJSONObject("game_info"))).fluentPut("homeScore", h).fluentPut("awayScore", a)
            .fluentPut("allScore", h + a).fluentPut("allScorePoor", h - a).fluentPut("halfScore", hh + ah).fluentPut("halfScorePoor", hh - ah))
    } }

    // ---- match details: odds per company; team and player pages ----

    /** A match's odds of one kind (0 euro, 1 handicap, 2 total), one entry per company with its changes in time order. */
    private fun odds(gameId: String, type: Int) = match(gameId).getString("game_id").let { id -> rows("odds").filter { it.getString("matchId") == id && it.getIntValue("type") == type } }
    private fun companyName(o: JSONObject) = find("oddsCompanies", "id", o["companyId"])?.get("name")
    private fun changes(o: JSONObject) = o.getJSONArray("changes").map { it as JSONObject }

    /** Each company's opening (chu) and latest (ji) prices of the given keys. */
    private fun oddsRows(gameId: String, type: Int, keys: List<String>) = odds(gameId, type).map { o ->
        val c = changes(o)
        JSONObject(true).fluentPut("company_id", o["companyId"]).fluentPut("company_name", companyName(o))
            .apply { keys.filter { c.first().containsKey(it) }.forEach { k -> put("${k}_chu", c.first()[k]); put("${k}_ji", c.last()[k]) } }
    }

    /** Euro odds per company, with the highest, lowest and average of each price over the companies. */
    private fun euroOdds(r: Req): JSONObject {
        val list = oddsRows(r.need("gameId"), 0, listOf("home", "ping", "away"))
        fun over(f: (List<Double>) -> Double) = list.firstOrNull()?.let { first ->
            JSONObject(true).apply { first.keys.filter { it.endsWith("_chu") || it.endsWith("_ji") }.forEach { k -> put(k, "%.2f".format(f(list.map { it.getDoubleValue(k) }))) } }
        }
        return obj("odds_array" to list, "max_odds" to over { v -> v.maxOf { it } }, "min_odds" to over { v -> v.minOf { it } }, "average_odds" to over { it.average() })
    }

    /** The payout rate of a change of 1X2 (or home/away) prices: 1 / the sum of 1/price, in percent. */
    private fun payout(c: JSONObject) = "%.2f%%".format(100 / listOf("home", "ping", "away").filter { c.containsKey(it) }.sumOf { 1 / c.getDoubleValue(it) })

    /** One company's changes of a kind, latest first, and the companies that offer that kind (the list to pick from). */
    private fun oddsHistory(r: Req, type: Int): JSONObject {
        val all = odds(r.need("gameId"), type)
        val one = all.firstOrNull { it.getString("companyId") == r.p["companyId"] } ?: all.firstOrNull()
        return obj("company" to all.map { obj("company_id" to it["companyId"], "company_name" to companyName(it)) },
            "odds" to one?.let { o -> changes(o).reversed().map { if (type == 0) JSONObject(LinkedHashMap(it)).fluentPut("rate", payout(it)) else it } }.orEmpty())
    }

    private fun team(r: Req) = find("teams", "teamId", r.need("teamId")) ?: throw ApiError(404, "球队不存在")
    private fun teamByName(name: Any?) = find("teams", "nameChs", name)
    private fun player(r: Req) = find("players", "playerId", r.need("playerId")) ?: throw ApiError(404, "球员不存在")
    private fun pick(o: JSONObject, vararg keys: String) = JSONObject(true).apply { keys.forEach { put(it, o[it]) } }

    private fun teamInfo(t: JSONObject) = pick(t, "teamId", "teamLogo", "nameChs", "nameEn", "areaCn", "gymCn", "coachCn", "foundingDate", "joinYear", "intro")
    private fun leagueInfo(t: JSONObject) = obj("leagueId" to t.getString("leagueId"), "leagueType" to t["leagueType"], "rule" to t["rule"], "year" to t["year"])

    /** The team's matches in the score lists, grouped by month ("yyyy年MM月"); reserved marks the viewer's reservations. */
    private fun teamSchedule(r: Req): List<JSONObject> {
        val t = team(r)
        val viewer = uidOrNull(r)
        return matches(t.getIntValue("type")) { it.getString("home") == t.getString("nameChs") || it.getString("away") == t.getString("nameChs") }
            .groupBy { SimpleDateFormat("yyyy年MM月").format(Date(matchTime(it) * 1000)) }.map { (month, list) ->
                obj("name" to month, "lists" to list.map { m ->
                    val (hs, aws) = m.getString("score").split('-')
                    obj("matchId" to m["id"], "matchState" to m["state"], "stateStr" to m["stateStr"], "gtime" to matchTime(m), "homeChs" to m["home"], "awayChs" to m["away"],
                        "homeLogo" to teamByName(m["home"])?.get("teamLogo"), "awayLogo" to teamByName(m["away"])?.get("teamLogo"), "homeScore" to hs, "awayScore" to aws,
                        "room" to find("rooms", "room_id", m["roomId"] ?: "")?.let { obj("room_id" to it["room_id"], "user_img" to find("users", "uid", it["uid"])?.get("user_img")) },
                        "scheduleReserves" to (viewer != null && rows("reserves").any { it.getString("uid") == viewer && it.getString("matchId") == m.getString("id") }))
                })
            }
    }

    /** The team's squad, by shirt number. */
    private fun squad(r: Req) = team(r).let { t ->
        rows("players").filter { it.getString("teamId") == t.getString("teamId") }.sortedBy { it.getIntValue("number") }.map { p ->
            pick(p, "playerId", "playerLogo", "position", "height", "weight", "starting", "goal", "score", "board", "attack").fluentPut("name", p["nameChs"]).fluentPut("playerNum", p["number"])
        }
    }

    private fun playerInfo(p: JSONObject) = pick(p, "nameChs", "nameEn", "playerLogo", "position", "number", "birthday", "height", "weight", "salary")

    // ---- the data tab: league tables, schedules, best teams and players, rankings ----

    /** The season asked for of a league (its first listed year when none is given). */
    private fun season(r: Req): JSONObject {
        val id = r.need("leagueId")
        val year = r.p["year"]?.takeIf { it.isNotEmpty() } ?: find("dataNav", "leagueId", id)?.getJSONArray("year")?.getString(0)
        return rows("seasons").firstOrNull { it.getString("leagueId") == id && it.getString("year") == year } ?: throw ApiError(404, "暂无该赛季数据")
    }

    private fun games(s: JSONObject, stage: String? = null) = s.getJSONArray("matches").map { it as JSONObject }.filter { it.getString("stage") == stage }
    private fun goals(m: JSONObject) = m.getString("score").split('-').map { it.toInt() }
    private fun teamRow(id: Any?) = find("teams", "teamId", id).let { obj("teamId" to id.toString(), "teamName" to it?.get("nameChs"), "teamLogo" to it?.get("teamLogo")) }

    /** Each team's played matches (at home, away or both when side is null) as (scored, conceded). */
    private fun results(ms: List<JSONObject>, side: String?) = ms.flatMap { listOf(it["home"], it["away"]) }.distinct().associateWith { t ->
        ms.filter { it["score"] != null && (side != "home" && it["away"] == t || side != "away" && it["home"] == t) }
            .map { m -> goals(m).let { (h, a) -> if (m["home"] == t) h to a else a to h } }
    }

    /** Football standings: 3 points a win, 1 a draw; ranked by points, then goal difference, then goals scored. */
    private fun fbTable(ms: List<JSONObject>, side: String? = null) = results(ms, side).map { (t, rs) ->
        val (w, d) = rs.count { it.first > it.second } to rs.count { it.first == it.second }
        teamRow(t).fluentPut("sai", rs.size.toString()).fluentPut("sheng", w.toString()).fluentPut("ping", d.toString()).fluentPut("fu", (rs.size - w - d).toString())
            .fluentPut("de", rs.sumOf { it.first }.toString()).fluentPut("shi", rs.sumOf { it.second }.toString()).fluentPut("fen", (3 * w + d).toString())
    }.sortedWith(compareByDescending<JSONObject> { it.getIntValue("fen") }.thenByDescending { it.getIntValue("de") - it.getIntValue("shi") }.thenByDescending { it.getIntValue("de") })
        .mapIndexed { i, row -> row.fluentPut("ranking", (i + 1).toString()) }

    private fun fbTables(ms: List<JSONObject>) = obj("totalScore" to fbTable(ms), "homeScore" to fbTable(ms, "home"), "awayScore" to fbTable(ms, "away"))

    /** Basketball standings by winning rate, with games behind the leader, the last ten and the current streak. */
    private fun bkTable(ms: List<JSONObject>) = results(ms, null).map { (t, rs) ->
        val won = rs.map { it.first > it.second }
        val w = won.count { it }
        val streak = won.reversed().takeWhile { it == won.lastOrNull() }.size
        teamRow(t).fluentPut("sheng", w.toString()).fluentPut("fu", (rs.size - w).toString()).fluentPut("shengL", "%.3f".format(if (rs.isEmpty()) 0.0 else w.toDouble() / rs.size))
            .fluentPut("nearTen", won.takeLast(10).let { "${it.count { x -> x }}-${it.count { x -> !x }}" }).fluentPut("status", if (won.isEmpty()) "" else "$streak" + if (won.last()) "连胜" else "连败")
    }.sortedByDescending { it.getDoubleValue("shengL") }.let { rows ->
        rows.mapIndexed { i, row -> row.fluentPut("ranking", (i + 1).toString())
            .fluentPut("shengC", ((rows[0].getIntValue("sheng") - row.getIntValue("sheng") + row.getIntValue("fu") - rows[0].getIntValue("fu")) / 2.0).toString()) }
    }

    /** The schedule by round, as rows of 13 columns (the last one the live room, when there is one); the current round is the first not finished. */
    private fun leagueSchedule(r: Req): List<JSONObject> {
        val s = season(r)
        val ms = s.getJSONArray("matches").map { it as JSONObject }
        return listOf(obj("name" to find("dataNav", "leagueId", s["leagueId"])?.get("name"), "selected" to 1,
            "nowRound" to (ms.firstOrNull { it["score"] == null } ?: ms.last()).getString("round"),
            "matchData" to ms.groupBy { it.getString("round") }.map { (round, list) -> obj("round" to round, "lists" to list.map { m ->
                val (h, a) = if (m["score"] == null) listOf("", "") else goals(m).map { it.toString() }
                val home = teamRow(m["home"]); val away = teamRow(m["away"])
                strs(m["id"], matchTime(m), if (m["score"] == null) 0 else -1, if (m["score"] == null) "未开始" else "完", h, a, home["teamName"], away["teamName"],
                    home["teamLogo"], away["teamLogo"], 0, 0) + listOf(m["roomId"]?.let { JSON.toJSONString(obj("room_id" to it)) })
            }) }))
    }

    /** The season's players, each with his name and logo and his team's logo, best first by key. */
    private fun bestPlayers(r: Req, vararg keys: Pair<String, String>): JSONObject {
        val ps = season(r).getJSONArray("players").map { it as JSONObject }.map { st -> find("players", "playerId", st["playerId"]).let { p ->
            JSONObject(LinkedHashMap(st)).fluentPut("playerName", p?.get("nameChs")).fluentPut("playerLogo", p?.get("playerLogo")).fluentPut("teamLogo", teamRow(p?.get("teamId"))["teamLogo"])
        } }
        return JSONObject(true).apply { keys.forEach { (list, key) -> put(list, ps.sortedByDescending { it.getDoubleValue(key) }) } }
    }

    private fun bestTeams(r: Req) = season(r).let { s ->
        obj("techName" to s["techNames"], "teamTech" to s.getJSONObject("teamTech").map { (id, tech) -> teamRow(id).apply { putAll(tech as JSONObject) } })
    }

    /** A cup's group tables and its knockout rounds (top16 to the final, top2), each game with its winner. */
    private fun cupRank(r: Req) = season(r).let { s ->
        obj("matchRank" to games(s).groupBy { it.getString("group") }.map { (g, ms) -> obj("group" to g, "name" to "${g}组", "lists" to fbTable(ms)) },
            "match16Top" to JSONObject(true).apply { listOf("top16", "top8", "top4", "top2").forEach { stage -> put(stage, games(s, stage).map { m ->
                val home = teamRow(m["home"]); val away = teamRow(m["away"])
                val won = m["score"]?.let { goals(m).let { (h, a) -> if (h >= a) m["home"] else m["away"] } }
                obj("homeId" to m["home"], "homeName" to home["teamName"], "homeLogo" to home["teamLogo"], "awayId" to m["away"], "awayName" to away["teamName"],
                    "awayLogo" to away["teamLogo"], "winTeamId" to won, "match" to listOf(obj("matchId" to m["id"], "gtime" to matchTime(m), "state" to if (won == null) 0 else -1,
                    "hScore" to m["score"]?.let { goals(m)[0].toString() }, "aScore" to m["score"]?.let { goals(m)[1].toString() })))
            }) } })
    }

    /** The FIFA (or UEFA) ranking by points, each team's move since the last ranking in lift. */
    private fun fifaRank(r: Req) = (db.getJSONObject("rankings").getJSONObject(r.need("leagueId")) ?: throw ApiError(404, "暂无排名")).let { rk ->
        obj("updatedAt" to rk["updatedAt"], "rankings" to rk.getJSONArray("teams").map { it as JSONObject }.sortedByDescending { it.getDoubleValue("points") }
            .mapIndexed { i, t -> JSONObject(LinkedHashMap(t)).fluentPut("ranking", (i + 1).toString()).fluentPut("lift", t.getIntValue("lastRanking") - (i + 1)) })
    }

    // ---- the router: inner path -> handler ----

    // ---- experts (anchors' recommendations, "tips") and videos ----

    private fun tip(id: String) = find("anchorTips", "_id", id) ?: throw ApiError(404, "推荐不存在")
    private fun tipUnlocked(viewer: String?, t: JSONObject) = t.getIntValue("checkType") == 1 || viewer == t.getString("uid") ||
        (if (t.getIntValue("checkType") == 2) follows(viewer, t["uid"]) else rows("tipUnlocks").any { it.getString("uid") == viewer && it.getString("tipId") == t.getString("_id") })

    /** An expert's card: streak of hits, win rate of the last 7 days (of the match type, 0 = all), follow state. */
    private fun expert(uid: Any?, viewer: String?, matchType: Int = 0): JSONObject {
        val u = userOf(uid) ?: throw ApiError(404, "专家不存在")
        val done = tips(u.getString("uid")).filter { (matchType == 0 || it.getIntValue("matchType") == matchType) && it.getIntValue("result") != 0 }
        val week = done.filter { it.getIntValue("days") <= 7 }
        return obj("uid" to u.getLongValue("uid"), "nickname" to u["nickname"], "avatar" to u["user_img"], "level" to u["level"],
            "nowWin" to done.takeWhile { it.getIntValue("result") == 1 }.size,
            "weekWinrate" to if (week.isEmpty()) 0 else week.count { it.getIntValue("result") == 1 } * 100 / week.size,
            "followed" to if (follows(viewer, u["uid"])) 1 else 0, "tenResult" to done.take(10).map { it.getIntValue("result") })
    }

    /** A recommendation as the lists and the detail show it; its pick and analysis only once the viewer has unlocked it. */
    private fun tipRow(t: JSONObject, viewer: String?): JSONObject = JSONObject(LinkedHashMap(t)).apply {
        val e = expert(t["uid"], viewer)
        listOf("nickname", "avatar", "nowWin", "weekWinrate").forEach { put(it, e[it]) }
        remove("checkKey")
        val open = tipUnlocked(viewer, t)
        put("isShow", if (open) 1 else 0)
        if (!open) { remove("choseSide"); remove("choseSideStr"); remove("analysisReason") }
    }

    private fun video(r: Req) = find("videos", "id", r.need("videoId")) ?: throw ApiError(404, "视频不存在")
    private fun videoRow(v: JSONObject) = obj("id" to v["id"], "title" to v["title"], "image" to v["image"], "link_type" to 1, "link_url" to v["url"],
        "game_id" to v["matchId"], "game_type" to v["gameType"], "league_id" to v["leagueId"], "click_num" to v.getIntValue("clicks"), "gtime" to v["gtime"])
    private fun commentRow(c: JSONObject, viewer: String?) = userOf(c["uid"]).let { u ->
        obj("id" to c.getString("id"), "uid" to c.getString("uid"), "nickName" to u?.get("nickname"), "avatar" to u?.get("user_img"), "level" to u?.get("level"),
            "content" to c["content"], "createdAt" to c.getString("createdAt"), "isZan" to if (viewer != null && viewer in ids(c, "zanUids").map { it.toString() }) 1 else 0,
            "zanNum" to ids(c, "zanUids").size)
    }

    private val routes: Map<String, (Req) -> Any?> = mapOf(
        // the data tab
        "api/v1.2/sportsData/nav" to { _ -> rows("dataNav") },
        "api/v1.2/sportsData/fbLeagueRank" to { r -> fbTables(games(season(r))) },
        "api/v1.2/sportsData/fbSubLeagueRank" to { r -> games(season(r)).groupBy { it.getString("group") }.map { (g, ms) -> fbTables(ms).fluentPut("name", g) } },
        "api/v1.5/sportsData/fbCupMatchRank" to { r -> cupRank(r) },
        "api/v1.2/sportsData/bkLeagueRank" to { r -> bkTable(games(season(r))) },
        "api/v1.2/sportsData/fiFAUefaRank" to { r -> fifaRank(r) },
        "api/v1.2/sportsData/fbLeagueMatch" to { r -> leagueSchedule(r) },
        "api/v1.2/sportsData/bkLeagueMatch" to { r -> leagueSchedule(r) },
        "api/v1.2/sportsData/fbTeamTech" to { r -> bestTeams(r) },
        "api/v1.2/sportsData/bkTeamTech" to { r -> bestTeams(r) },
        "api/v1.2/sportsData/fbPlayerTech" to { r -> bestPlayers(r, "goalsRank" to "goals", "assistRank" to "assist", "yellowRank" to "yellow", "redRank" to "red") },
        "api/v1.2/sportsData/bkPlayerTech" to { r -> bestPlayers(r, "scoreRank" to "score", "boardRank" to "board", "attackRank" to "attack", "shootRank" to "shoot") },
        // match details: odds, the rooms of a match; team and player pages
        "api/v1/fbdata/gameOddsEuro" to { r -> euroOdds(r) },
        "api/v1/bkdata/gameOddsEuro" to { r -> euroOdds(r) },
        "api/v1/fbdata/gameOdds" to { r -> obj("odds_array" to oddsRows(r.need("gameId"), r.int("type", 1), listOf("home", "handcp", "away"))) },
        "api/v1/bkdata/gameOdds" to { r -> obj("odds_array" to oddsRows(r.need("gameId"), r.int("type", 1), listOf("home", "handcp", "away"))) },
        "api/v1/fbdata/gameOddsHistory" to { r -> oddsHistory(r, r.int("type", 1)) },
        "api/v1/bkdata/gameOddsHistory" to { r -> oddsHistory(r, r.int("type", 1)) },
        "api/v1/fbdata/gameOddsEuroHistory" to { r -> oddsHistory(r, 0) },
        "api/v1/bkdata/gameOddsEuroHistory" to { r -> oddsHistory(r, 0) },
        "live-api/v1.5.9/room/webGetRoomInfoByMatchId" to { r ->
            r.need("matchIds").split(',').map { id -> obj("matchId" to id.toLong(), "rooms" to rows("rooms").filter { it.getString("match_id") == id }.map { roomRow(it) }) }
        },
        "api/v1.2/sportsData/fbTeamInfo" to { r -> team(r).let { t -> obj("teamInfo" to teamInfo(t), "leagueInfo" to leagueInfo(t), "teamCharacter" to t["character"]) } },
        "api/v1.2/sportsData/bkTeamInfo" to { r -> team(r).let { t -> obj("teamInfo" to teamInfo(t), "leagueInfo" to leagueInfo(t), "teamHonor" to t["honors"]) } },
        "api/v1.2/sportsData/fbTeamSchedule" to { r -> teamSchedule(r) },
        "api/v1.2/sportsData/bkTeamSchedule" to { r -> teamSchedule(r) },
        "api/v1.2/sportsData/fbTeamLineup" to { r -> squad(r) },
        "api/v1.2/sportsData/bkTeamLineup" to { r -> squad(r) },
        "api/v1.5/sportsData/teamVideo" to { r ->
            val name = team(r).getString("nameChs")
            val pg = page(rows("videos").filter { it.getString("aname") == name || it.getString("bname") == name }, r, "limit")
            @Suppress("UNCHECKED_CAST") val items = pg["rows"] as List<JSONObject>
            obj("data" to items.map { obj("id" to it["id"], "title" to it["title"], "image" to it["image"], "link_type" to 1, "link_url" to it["url"], "game_id" to it["matchId"], "game_type" to it["gameType"]) },
                "pages" to pg["pages"])
        },
        "api/v1.2/sportsData/fbPlayerInfo" to { r -> player(r).let { p ->
            obj("playerInfo" to playerInfo(p), "ability" to p["ability"], "special" to p["special"], "character" to p["character"], "transferInfo" to p["transfers"])
        } },
        "api/v1.2/sportsData/bkPlayerInfo" to { r -> player(r).let { p -> obj("playerInfo" to playerInfo(p), "abilitys" to p["abilitys"]) } },
        // the live room's tabs
        "live-api/v1.3/userDiary/getUserDiary" to { r ->
            page(rows("diaries").filter { it.getString("userId") == r.need("userId") }.sortedByDescending { it.getLongValue("createdTime") }.map { diaryRow(it, uidOrNull(r)) }, r)
        },
        "live-api/v1.3/userDiary/getDetail" to { r ->
            val d = find("diaries", "id", r.need("id")) ?: throw ApiError(404, "动态不存在")
            // a key (its salted MD5, as the app sends it) unlocks a key post for the user who gives it
            if (r.p["secretKey"] != null && d.getIntValue("viewCategory") == 3 && r.p["secretKey"] == d.getString("secretKey") && !diaryUnlocked(uid(r), d))
                rows("diaryUnlocks").add(obj("uid" to uid(r).toLong(), "diaryId" to d["id"]))
            diaryRow(d, uidOrNull(r))
        },
        "live-order-api/v1.3/order/buyUserDiary" to { r ->
            val u = user(r)
            val d = find("diaries", "id", r.need("userDiaryId")) ?: throw ApiError(404, "动态不存在")
            if (d.getIntValue("viewCategory") != 4) throw ApiError(400, "该动态无需购买")
            if (!diaryUnlocked(u.getString("uid"), d)) {
                val price = d.getIntValue("viewCategoryValue")
                if (u.getIntValue("balance") < price) throw ApiError(10001, "Q券不足，去任务中心赚取Q券吧")
                earn(u, -price, "解锁动态")
                rows("diaryUnlocks").add(obj("uid" to u["uid"], "diaryId" to d["id"]))
            }
            diaryRow(d, u.getString("uid"))
        },
        "live-api/v1.3/userDiary/getUnlockHistory" to { r ->
            val uid = uid(r)
            page(rows("diaryUnlocks").filter { it.getString("uid") == uid }.reversed().mapNotNull { find("diaries", "id", it["diaryId"]) }.map { diaryRow(it, uid) }, r)
        },
        "live-api/v2.1.0/userDiary/getReply" to { r ->
            val d = find("diaries", "id", r.need("id")) ?: throw ApiError(404, "动态不存在")
            val byAnchor = r.p["anchorReplyQuery"] == "true"
            page(rows("diaryReplies").filter { it.getString("diaryId") == d.getString("id") && (it.getString("uid") == d.getString("userId")) == byAnchor }
                .sortedByDescending { it.getLongValue("createdTime") }.map { diaryReply(it) }, r)
        },
        // all the replies to a comment (id), oldest first, for its "expand"
        "live-api/v2.1.0/userDiaryComment/getReply" to { r -> repliesTo(r.need("id")).map { diaryReply(it) } },
        "live-api/v1.5.9/userDiary/reply" to { r ->
            val u = user(r)
            val d = find("diaries", "id", r.need("id")) ?: throw ApiError(404, "动态不存在")
            val id = nextId("diaryReplies", "id")
            rows("diaryReplies").add(obj("id" to id, "diaryId" to d["id"], "uid" to u["uid"], "content" to r.need("content"), "createdTime" to now(), "parentId" to r.p["parentId"]?.toLongOrNull()))
            id.toString()
        },
        "live-api/v2.2/userDiary/getConfig" to { _ -> db["diaryConfig"] },
        "live-api/v1.3/userDiary/getFees" to { _ -> rows("diaryFees") },
        "live-api/v2.2/userDiary/uploadImage" to { r ->
            uid(r)
            val bytes = r.files["image"] ?: throw ApiError(400, "缺少参数：image")
            // Uploaded bytes are never written to disk. They live in the files map until the next
            // start clears it.
            val id = System.nanoTime()
            files["diary-$id.png"] = bytes
            obj("imgId" to id, "imgUrl" to "{base}/files/diary-$id.png")
        },
        "live-api/v2.2/userDiary/create" to { r ->
            val u = user(r)
            roomOf(u["uid"]) ?: throw ApiError(403, "只有主播可以发布动态")
            val images = JSON.parseArray(r.p["imageInfos"] ?: "[]").map { "{base}/files/diary-${(it as JSONObject).getString("imgId")}.png" }
            rows("diaries").add(obj("id" to nextId("diaries", "id"), "userId" to u["uid"], "title" to r.need("title"), "content" to r.need("content"),
                "images" to images, "createdTime" to now(), "viewCategory" to r.int("viewCategory", 1), "remark" to r.p["remark"]))
            null
        },
        "api/v1.3/reserves/getLastBuAUidList" to { r ->
            rows("rooms").filter { it.getString("uid") == r.need("auid") }.mapNotNull { room -> gameOf(room["match_id"])?.let { m ->
                obj("matchId" to m["game_id"], "matchType" to m["game_type"], "matchState" to m["game_state"], "gtime" to m["gtime"], "leagueChs" to m.getJSONArray("union_name")?.get(0),
                    "homeChs" to m.getJSONArray("home_team_name")?.get(0), "homeLogo" to m["home_team_logo"], "awayChs" to m.getJSONArray("away_team_name")?.get(0),
                    "awayLogo" to m["away_team_logo"], "room" to obj("status" to room["status"]))
            } }
        },
        "live-api/v1.3.1/rooms/getGiftRankByWeek" to { r -> giftRank(r, 7) },
        "live-api/v1.3.1/rooms/getGiftRankByMonth" to { r -> giftRank(r, 30) },
        "api/v1.3/recommend/userFactRecord" to { r ->
            val tips = tips(r.need("uid"))
            obj("weekRecord" to obj("name" to "近7天命中", "record" to hitRate(tips.filter { it.getIntValue("days") <= 7 })),
                "monthRecord" to obj("name" to "近30天命中", "record" to hitRate(tips.filter { it.getIntValue("days") <= 30 })),
                "nowRecord" to obj("name" to "当前连红", "record" to "${tips.takeWhile { it.getIntValue("result") == 1 }.size}连红"),
                "tenResult" to tips.take(10).map { it.getIntValue("result") })
        },
        "api/v1.3/recommend/userFactRecommend" to { r ->
            logPage(tips(r.need("uid")).map { t -> JSONObject(LinkedHashMap(t)).fluentPut("isShow", "1").fluentPut("nickname", userOf(t["uid"])?.get("nickname")) }, r)
        },
        "live-api/v2.0.0/roomtopic/list" to { r ->
            rows("roomTopics").filter { it.getString("roomId") == r.need("roomId") }.sortedByDescending { it.getLongValue("deployDate") }.map { obj("tid" to it["tid"], "title" to it["title"]) }
        },
        "live-api/v2.0.0/roomtopic/getRoomTopicDetail" to { r -> topicDetail(topic(r), null) },
        "live-api/v2.0.0/roomtopic/getRoomTopicDetailForMe" to { r -> topicDetail(topic(r), uid(r)) },
        "live-api/v2.0.0/roomtopic/getRoomTopicReply" to { r ->
            val tid = topic(r).getString("tid")
            val viewer = uidOrNull(r)
            page(rows("topicReplies").filter { it.getString("tid") == tid }.sortedByDescending { it.getLongValue("replyDate") }.map { c -> userOf(c["uid"]).let { u ->
                obj("replyId" to c["replyId"], "uid" to c.getString("uid"), "nickname" to u?.get("nickname"), "userImg" to u?.get("user_img"), "content" to c["content"],
                    "replyDate" to c["replyDate"], "agreeCount" to ids(c, "agrees").size, "isAgree" to if (ids(c, "agrees").any { it.toString() == viewer }) 1 else 0)
            } }, r)
        },
        "live-api/v2.0.0/roomtopic/reply" to { r ->
            val u = user(r)
            val id = nextId("topicReplies", "replyId")
            rows("topicReplies").add(obj("replyId" to id, "tid" to topic(r)["tid"], "uid" to u["uid"], "content" to r.need("content"), "replyDate" to now(), "agrees" to JSONArray()))
            id.toString()
        },
        "live-api/v2.0.0/roomtopic/topicAgree" to { r -> agree(topic(r), uid(r)) },
        "live-api/v2.0.0/roomtopic/replyAgree" to { r -> agree(find("topicReplies", "replyId", r.need("rid")) ?: throw ApiError(404, "回复不存在"), uid(r)) },
        "live-api/v2.0.0/roomtopic/create" to { r ->
            val u = user(r)
            val room = roomOf(u["uid"]) ?: throw ApiError(403, "只有主播可以发起话题")
            val images = r.files.keys.filter { it.startsWith("images") }.map { key ->
                "topic-${System.nanoTime()}.png".also { files[it] = r.files[key]!! }.let { "{base}/files/$it" }
            }
            val tid = nextId("roomTopics", "tid")
            rows("roomTopics").add(obj("tid" to tid, "roomId" to room["room_id"], "uid" to u["uid"], "title" to r.need("title"), "content" to r.need("content"),
                "images" to images, "deployDate" to now(), "agrees" to JSONArray()))
            tid.toString()
        },
        // the animation addresses to swap (link to toLink) before a match's flashUrl is loaded
        "api/v1.4.1/flashReplaceConf" to { _ -> rows("flashReplace") },
        "api/v1/fbdata/gameInfo" to { r -> ballInfo(r) },
        "api/v1/bkdata/gameInfo" to { r -> ballInfo(r) },
        "api/v1.4/fbdata/gameQingbao" to { r -> matchDoc(r.need("matchId"), "qingbao") },
        "api/v1.4/bkdata/gameQingbao" to { r -> matchDoc(r.need("matchId"), "qingbao") },
        "api/v1/fbdata/gameDetail" to { r -> matchDoc(r.need("gameId"), "gameDetail") },
        // the full screen's events bar: the match's state and its events as its details list them
        "api/v1.5/fbdata/gameEvent" to { r -> match(r.need("gameId")).let { m -> obj("matchInfo" to obj("state" to m["game_state"], "state_str" to m["state_str"]),
            "event" to (matchDoc(r.need("gameId"), "gameDetail") as JSONObject?)?.get("event")) } },
        "api/v1/bkdata/gameDetail" to { r -> bkDetail(r.need("gameId")) },
        "api/v1/fbdata/gameLineup" to { r -> matchDoc(r.need("gameId"), "gameLineup") },
        "api/v1/bkdata/gameLineup" to { r -> matchDoc(r.need("gameId"), "gameLineup") },
        "api/v1/fbdata/gameAnalysis" to { r -> matchDoc(r.need("gameId"), "gameAnalysis") },
        "api/v1/bkdata/gameAnalysis" to { r -> matchDoc(r.need("gameId"), "gameAnalysis") },
        "api/v1.2/fbdata/gameOddsAndDetail" to { r -> matchDoc(r.need("gameId"), "oddsAndDetail") },
        "api/v1.2/bkdata/gameOddsAndDetail" to { r -> matchDoc(r.need("gameId"), "oddsAndDetail") },
        "live-api/v2.2/userDiary/getDiaryOfCommunityByMatchId" to { r -> page(rows("diaries").filter { it.getString("matchId") == r.need("matchId") }.map { diaryRow(it, uidOrNull(r)) }, r) },
        "api/v1.6/matchPredict/teamSupport" to { r ->
            val u = user(r)
            val m = match(r.need("matchId"))
            // one vote a user and match: a second one answers 40006 with the side already backed
            val before = rows("teamSupports").firstOrNull { it.getString("uid") == u.getString("uid") && it.getString("matchId") == m.getString("game_id") }
            if (before != null) obj("code" to 40006, "teamType" to before["teamType"]) else {
                rows("teamSupports").add(obj("uid" to u["uid"], "matchId" to m["game_id"], "teamType" to r.int("teamType", 1)))
                val support = support(m)
                rows("rooms").filter { it.getString("match_id") == m.getString("game_id") }.forEach { room ->
                    postToRoom(room["room_id"], u, obj("businessType" to "TeamSupportChanged", "homeSupportNum" to support["home"], "awaySupportNum" to support["away"]))
                }
                obj("code" to 200, "teamType" to r.int("teamType", 1))
            }
        },
        "api/v1.6/matchPredict/lists" to { r ->
            val u = user(r)
            val first = !u.containsKey("points")
            val viewer = u.getString("uid")
            obj("givePointsMsg" to predictConf()["giveMsg"].takeIf { first }, "userPoints" to points(u), "ruleConf" to predictConf(),
                "predictLists" to rows("predicts").filter { it.getString("matchId") == r.need("matchId") }.map { p ->
                    obj("id" to p["id"], "title" to p["title"], "optionType" to p.getJSONArray("options").size, "optionData" to p["options"], "offTime" to offTime(p),
                        "yesNum" to p["yesNum"], "optionNum" to (betOf(viewer, p)?.getIntValue("optionNum") ?: 0))
                })
        },
        "api/v1.6/matchPredict/release" to { r ->
            val u = user(r)
            val p = find("predicts", "id", r.need("id")) ?: throw ApiError(404, "竞猜不存在")
            val point = r.int("point", 0)
            val min = predictConf().getIntValue("minPoints")
            if (p.getIntValue("yesNum") != 0 || now() >= offTime(p)) throw ApiError(400, "竞猜已截止")
            if (betOf(u.getString("uid"), p) != null) throw ApiError(400, "已经参与过该竞猜")
            if (p.getJSONArray("options").none { (it as JSONObject).getString("num") == r.need("optionNum") }) throw ApiError(400, "竞猜选项不存在")
            if (point < min) throw ApiError(400, "最低参与${min}积分")
            if (point > points(u)) throw ApiError(10001, "积分不足")
            u["points"] = points(u) - point
            rows("predictBets").add(obj("uid" to u["uid"], "predictId" to p["id"], "optionNum" to r.int("optionNum", 0), "point" to point, "roomId" to r.p["roomId"], "created_at" to now()))
            obj("userPoints" to u["points"].toString())
        },
        "api/v1.6/matchPredict/releaseLog" to { r ->
            logPage(rows("predictBets").filter { it.getString("uid") == r.need("uid") }.sortedByDescending { it.getLongValue("created_at") }.map { betLog(it) }, r)
        },
        "live-api/v2.3.0/configuration/getMatchPredictStatus" to { _ -> if (predictOn()) "1" else "0" },
        "api/v1.6/matchPredict/rule" to { _ -> obj("rule" to predictConf()["rule"]) },
        "api/v2.3/matchPredict/rankingReleaseLog" to { r ->
            // what the leaderboard's winners (income above 0) staked on this match's questions
            val winners = rows("predictBets").map { betLog(it) }.groupBy { it.getString("uid") }.filterValues { l -> l.sumOf { it.getIntValue("getPoint") } > 0 }.keys
            rows("predictBets").filter { b -> b.getString("uid") in winners && find("predicts", "id", b["predictId"])?.getString("matchId") == r.need("matchId") }
                .sortedByDescending { it.getLongValue("created_at") }.map { b -> betLog(b).let { l -> userOf(b["uid"])!!.let { u ->
                    obj("nickname" to u["nickname"], "level" to u["level"], "title" to l["title"], "optionContent" to l["optionContent"]) } } }
        },
        "api/v1.6/matchPredict/ranking" to { r ->
            val logs = rows("predictBets").map { betLog(it) }.groupBy { it.getString("uid") }
            logs.map { (uid, l) -> Triple(uid, l.sumOf { it.getIntValue("getPoint") }, l.sumOf { it.getIntValue("point") }) }
                .sortedByDescending { if (r.int("rankType", 1) == 1) it.second else it.third }
                .map { (uid, income, _) -> userOf(uid)!!.let { obj("uid" to uid, "nickname" to it["nickname"], "avatar" to it["user_img"], "ponitIncome" to income.toString()) } }
        },
        // start
        "v1.5.9/system/getSystemTime" to { _ -> (System.currentTimeMillis() / 1000).toString() },
        "live-passport/v1.5.9/server/getServers" to { _ -> rows("servers") },
        "live-api/v2.4.0/getP2pConfig" to { r -> find("p2pConfigs", "packageName", r.need("packageName"))?.let { obj("appId" to it["appId"], "appKey" to it["appKey"], "appSecret" to it["appSecret"]) } },
        "live-passport/v1.5/user/getOneClickLoginConfig" to { r -> find("loginConfigs", "packageName", r.need("packageName"))?.let { obj("businessId" to it["businessId"]) } ?: throw ApiError(404, "该应用未开通一键登录") },
        "live-api/v1.5.9/roomtags" to { _ -> rows("roomTags") },
        "live-api/v1.5.9/rooms/app" to { r ->
            page(rows("rooms").filter { r.p["liveTypeId"] == null || it.getString("live_type_id") == r.p["liveTypeId"] }
                .sortedWith(compareByDescending<JSONObject> { it.getIntValue("status") }.thenByDescending { it.getLongValue("heat") }).map { roomRow(it) }, r)
        },
        "live-api/v1.5.9/banner/getBanners" to { r -> r.need("locationId").split(',').let { ids -> rows("banners").filter { it.getString("locationId") in ids } } },
        "live-api/v1.5.9/appVersion/getAppChannelModule" to { r -> find("channels", "channel", r.need("channel"))?.let { obj("status" to it["status"], "moduleIds" to it["moduleIds"], "imStatus" to it["imStatus"]) } },
        "live-api/v1.5.9/appVersion/getAppChannelPromotionStatus" to { r -> (find("channels", "channel", r.need("channel"))?.getBooleanValue("promotion") ?: false).toString() },
        "live-api/v1.5.9/appVersion" to { r ->
            rows("appVersions").filter { it.getString("clientType") == (r.p["clientType"] ?: "1") }
                .maxWithOrNull(compareBy<JSONObject> { it.getString("version").split('.').joinToString("") { s -> s.padStart(4, '0') } })
        },
        "api/v2.0.0/video/matchVideoinfo" to { r -> find("videos", "matchId", r.need("matchId"))?.let { obj("id" to it["id"], "matchId" to it["matchId"], "aname" to it["aname"], "aimg" to it["aimg"], "bname" to it["bname"], "bimg" to it["bimg"]) } },
        // account
        "live-passport/v1.5.9/user/generateCaptcha" to { _ -> obj("imageUrl" to null) }, // no image captcha is asked here
        "live-passport/v1.5.9/user/sendSmsLoginCode" to { r -> issueCode("login", mobile(r)) },
        "live-passport/v1.5.9/user/sendForgotPasswordCode" to { r -> issueCode("forgot", (byPhone(mobile(r)) ?: throw ApiError(404, "该手机号未注册")).getString("phone")) },
        "live-passport/v1.5.9/user/sendUpdatePasswordCode" to { r -> issueCode("update", user(r).getString("phone")) },
        "live-passport/v1.5.9/user/loginForSms" to { r ->
            val phone = mobile(r)
            checkCode("login", phone, r.need("code"))
            byPhone(phone)?.let { login(it) } ?: login(register(phone), true)
        },
        "live-passport/v1.5.9/user/loginForPassword" to { r ->
            val u = byPhone(mobile(r))
            if (u == null || u.getString("password").isNullOrEmpty() || u.getString("password") != r.need("password")) throw ApiError(400, "手机号或密码错误")
            login(u)
        },
        "live-passport/v1.5.9/user/loginForOneClick" to { _ -> throw ApiError(400, "本机号码校验未通过，请使用验证码登录") },
        "live-passport/v1.5.9/user/verifyForgotPasswordCode" to { r ->
            val u = byPhone(mobile(r)) ?: throw ApiError(404, "该手机号未注册")
            checkCode("forgot", u.getString("phone"), r.need("code"))
            ticket(u.getString("uid"))
        },
        "live-passport/v1.5.9/user/resetPasswordAndLoginRequest" to { r ->
            val u = find("users", "uid", guids[r.need("token")]) ?: throw ApiError(400, "验证已失效，请重新获取验证码")
            if (u.getString("phone") != mobile(r)) throw ApiError(400, "手机号不匹配")
            guids.remove(r.p["token"])
            u["password"] = r.need("password")
            login(u)
        },
        "live-passport/v1.5.9/user/verifyUpdatePasswordCode" to { r -> user(r).let { checkCode("update", it.getString("phone"), r.need("code")); ticket(it.getString("uid")) } },
        "live-passport/v1.5.9/user/updateUserPassword" to { r ->
            val u = user(r)
            if (guids.remove(r.need("guid")) != u.getString("uid")) throw ApiError(400, "验证已失效，请重新获取验证码")
            u["password"] = r.need("password"); null
        },
        "live-passport/v1.5.9/user/updateUserPasswordAndNickName" to { r ->
            val u = user(r)
            val name = r.need("nickName")
            if (rows("users").any { it !== u && it.getString("nickname") == name }) throw ApiError(400, "昵称已被使用")
            u["nickname"] = name; u["password"] = r.need("password"); u["status"] = 1; null
        },
        "live-passport/v1.5.9/user/getUserProfile" to { r -> userInfo(user(r)).fluentPut("mobile", user(r)["phone"]) },
        "live-passport/v1.5.9/user/updateUserInfo" to { r ->
            val u = user(r)
            r.p["nickname"]?.let { name ->
                if (rows("users").any { it !== u && it.getString("nickname") == name }) throw ApiError(400, "昵称已被使用")
                u["nickname"] = name
            }
            r.p["signature"]?.let { u["signature"] = it }
            r.p["gender"]?.let { u["gender"] = it.toInt() }
            r.files["avatarFile"]?.let { bytes ->
                val name = "avatar-${u["uid"]}-${System.nanoTime()}.png"
                files[name] = bytes
                u["user_img"] = "{base}/files/$name"
                u["user_img"]
            }
        },
        "live-passport/v1.5.9/user/getLoginIMInfo" to { r ->
            val im = db.getJSONObject("im")
            // Tencent IM accepts only a UserSig signed with the app's secret key, and the real IM
            // service would refuse this one, which is just "sig-" plus the user id. A guest gets
            // 游客 followed by a random six-digit number.
            val userId = uidOrNull(r) ?: "游客" + (100000 + Random.nextInt(900000))
            obj("sdkAppID" to im["sdkAppID"], "userId" to userId, "userSig" to "sig-$userId", "scoreRoomId" to im["scoreRoomId"])
        },
        "live-api/v1.5.9/sweepstakesInfo/userFlag" to { r -> user(r).getString("userFlag") },
        "live-api/v2.0.0/chatsetting/get" to { r -> user(r).getJSONObject("chat") ?: obj("enableMessageNotify" to true, "enableMessageInterception" to false) },
        "live-api/v2.0.0/chatsetting/set" to { r ->
            user(r)["chat"] = obj("enableMessageNotify" to r.need("enableMessageNotify").toBoolean(), "enableMessageInterception" to r.need("enableMessageInterception").toBoolean()); null
        },
        "live-passport/v1.5.9/wallet/getCurrentUserBalance" to { r -> user(r).getIntValue("balance").toString() },
        // recharge: the packages and pay channels; a prepay is recorded as an unpaid order of the chosen package and channel
        "live-passport/v1.5.9/wallet/getRechargeRelationship" to { r ->
            db.getJSONObject("recharge").let { obj("balance" to user(r).getLongValue("balance"), "items" to it["items"], "channels" to it["channels"]) }
        },
        "live-pay-api/v1.5.9/pay/prepay/app" to { r ->
            val u = user(r)
            val recharge = db.getJSONObject("recharge")
            val item = recharge.getJSONArray("items").map { it as JSONObject }.firstOrNull { it.getString("id") == r.need("productId") } ?: throw ApiError(404, "充值套餐不存在")
            if (r.int("amount", -1) != item.getIntValue("rechargeAmount") || r.int("diamonds", -1) != item.getIntValue("exchangeAmount")) throw ApiError(400, "套餐金额不符")
            val type = r.int("payType", 0)
            if (recharge.getJSONArray("channels").none { (it as JSONObject).getIntValue("channel") == type && it.getIntValue("status") == 1 }) throw ApiError(400, "支付方式不可用")
            // The order number is made here rather than by a payment provider. No route in this
            // server reads rechargeOrders again, so the order stays unpaid and no diamonds are
            // credited.
            val no = "R" + System.nanoTime()
            rows("rechargeOrders").add(obj("orderNo" to no, "uid" to u["uid"], "productId" to item["id"], "amount" to item["rechargeAmount"], "diamonds" to item["exchangeAmount"], "payType" to type, "paid" to false))
            // Alipay's app payment needs a merchant-signed orderInfo carrying sign and sign_type,
            // and this string has neither; rechargeAmount is moved two places left, so 600 gives
            // total_amount=6.00. A WeChat Pay request needs a prepayId from WeChat's unified order
            // and a sign over its fields. Here the prepayId is the local order number and no sign
            // is sent, though Sign=WXPay is the fixed package value WeChat uses.
            if (type == 2) obj("a_orderInfo" to "out_trade_no=$no&total_amount=${java.math.BigDecimal(item.getIntValue("rechargeAmount")).movePointLeft(2)}&subject=${item["exchangeAmount"]}钻石")
            else obj("v_prepayId" to no, "v_noncestr" to UUID.randomUUID().toString().replace("-", ""), "v_timestamp" to (System.currentTimeMillis() / 1000).toString(), "v_package" to "Sign=WXPay")
        },
        "live-passport/v2.2.0/user/getRealNameStatus" to { r -> JSON.toJSONString(obj("expertState" to user(r).getIntValue("expertState"))) },
        "live-api/v1.5.9/anchors/getAnchorStatus" to { r -> obj("status" to user(r).getIntValue("anchorStatus")) },
        "live-realname-tencent/v1.5.9/face/getFaceInfo" to { r ->
            val u = user(r)
            // Name and idNo are only recorded here; nothing checks them against an identity
            // record.
            val order = obj("agreementNo" to "RN" + System.nanoTime(), "uid" to u["uid"], "name" to r.need("name"), "idNo" to r.need("idNo"))
            // No face result ever reaches this server, because no route reads faceOrders.
            // getRealNameStatus therefore keeps reporting the expertState from the data file.
            rows("faceOrders").add(order)
            val face = db.getJSONObject("face")
            val nonce = UUID.randomUUID().toString().replace("-", "")
            // The face verification service signs a SHA-1 over appId, userId, nonce, version and a
            // one-time ticket it issues, sorted lexically. This sign joins four values in a fixed
            // order with no ticket, and the SDK stub only checks that it is non-empty.
            val sign = java.security.MessageDigest.getInstance("SHA-1").digest(listOf(face["appId"], u["uid"], nonce, "1.0.0").joinToString("").toByteArray()).joinToString("") { "%02x".format(it) }
            // faceId is a random UUID rather than one issued by the face verification service.
            obj("faceId" to UUID.randomUUID().toString(), "agreementNo" to order["agreementNo"], "openApiAppId" to face["appId"], "openApiAppVersion" to "1.0.0",
                "openApiNonce" to nonce, "openApiUserId" to u.getString("uid"), "openApiSign" to sign, "keyLicence" to face["keyLicence"])
        },
        // home and live room
        "live-api/v1.5.9/room/detail" to { r -> roomDetail(room(r)) },
        "live-api/v1.5.9/room/enterRoomCallback" to { r -> room(r).let { it["heat"] = it.getLongValue("heat") + 1 }; null },
        "live-api/v1.5.9/room/getUserRelationship" to { r ->
            val uid = uid(r)
            val room = room(r)
            obj("followed" to follows(uid, room["uid"]), "roomForbidden" to (forbidEnd(uid, room["room_id"]) != null), "roomForbiddenExpireTime" to forbidEnd(uid, room["room_id"]),
                "globalForbidden" to (forbidEnd(uid, null) != null), "globalForbiddenExpireTime" to forbidEnd(uid, null))
        },
        "live-api/v1.5.9/attentions" to { r -> attention(r) },
        "live-api/v1.5.9/attentions/hasFollow" to { r -> follows(uidOrNull(r), r.need("uid")).toString() },
        "live-api/v1.5.9/attentions/getMyFollowAnchors" to { r ->
            val uid = uid(r)
            page(rows("attentions").filter { it.getString("uid") == uid }.mapNotNull { find("users", "uid", it["attention_uid"]) }
                .mapIndexed { i, u -> anchorInfo(u, i + 1, uid) }, r)
        },
        "live-api/v1.5.9/attentions/getMostPopularOnlineAnchor" to { r ->
            val uid = uid(r)
            rows("rooms").filter { it.getIntValue("status") == 1 && follows(uid, it["uid"]) }.maxByOrNull { it.getLongValue("heat") }
                ?.let { room -> anchorInfo(find("users", "uid", room["uid"])!!, 1, uid) }
        },
        "live-api/v1.5.9/anchors/getHomePageAnchorFollowRank" to { r -> anchorRank(uidOrNull(r)).take(10) },
        "live-api/v1.5.9/anchors/getAnchorFollowRankList" to { r -> page(anchorRank(uidOrNull(r)), r) },
        "api/v1.3/recommend/okamiRankIndex" to { r -> okamiRank(uidOrNull(r)).take(10) },
        "api/v1.3/recommend/okamiRank" to { r -> okamiRank(uidOrNull(r)) },
        "api/v2.2.0/recommend/rule" to { _ -> obj("rule" to db.getJSONObject("rules").getString("recommend")) },
        "live-api/v1.5.9/activity/get" to { _ -> rows("activities").firstOrNull { it.getBooleanValue("enabled") } },
        "api/v1/homeData" to { _ ->
            obj("hot_game" to matches(null) { it.getIntValue("hot") == 1 }.map { m ->
                gameInfo(m).fluentPut("room", rows("rooms").firstOrNull { it.getString("match_id") == m.getString("id") && it.getIntValue("status") == 1 }
                    ?.let { room -> obj("room_id" to room["room_id"], "user_img" to find("users", "uid", room["uid"])?.get("user_img")) })
            })
        },
        "api/v1.5/video/lists" to { r ->
            val league = r.int("leagueId", 0)
            val pg = page(rows("videos").filter { league == 0 || it.getIntValue("leagueId") == league }, r, "limit")
            @Suppress("UNCHECKED_CAST") val items = pg["rows"] as List<JSONObject>
            obj("data" to items.map { videoRow(it) },
                "records" to items.map { obj("cover" to it["image"], "url" to it["url"]) }, "pages" to pg["pages"])
        },
        "live-api/v1.5.9/gift" to { _ -> rows("gifts") },
        "live-order-api/v1.5.9/order/gift/buy" to { r ->
            val u = user(r)
            val gift = find("gifts", "id", r.need("id")) ?: throw ApiError(404, "礼物不存在")
            val room = room(r)
            val cost = gift.getIntValue("price") * r.int("giftNum", 1).coerceAtLeast(1)
            if (u.getIntValue("balance") < cost) throw ApiError(10001, "余额不足，请先充值")
            u["balance"] = u.getIntValue("balance") - cost
            room["heat"] = room.getLongValue("heat") + cost
            rows("giftLogs").add(obj("uid" to u["uid"], "roomId" to room["room_id"], "giftId" to gift["id"], "giftNum" to r.int("giftNum", 1), "amount" to cost, "time" to System.currentTimeMillis()))
            postToRoom(room["room_id"], u, obj("businessType" to "userGiftGiving", "giftId" to gift["id"], "giftNum" to r.int("giftNum", 1), "roomId" to room["room_id"],
                "uid" to u.getString("uid"), "nickname" to u["nickname"], "userImg" to u["user_img"], "userLevel" to u["level"]))
            null
        },
        "live-api/v1.5.9/room/getPlayUrl" to { r -> room(r).let { obj("url" to playUrl(it, r.p["protocolType"]), "externalLinks" to it.getBooleanValue("externalLinks")) } },
        "live-api/v1.5.9/room/getProjectionUrl" to { r -> uid(r); playUrl(room(r), "hls") },
        "live-api/v1.5.9/emoji/getAll" to { _ -> rows("emojis") },
        "live-api/v1.5.9/chatmessage/getChatMessageByRoom" to { r -> rows("chatMessages").filter { it.getString("roomId") == r.need("roomId") } },
        "live-api/v1.5.9/chatreport/getCategory" to { r -> rows("reportCategories").filter { it.getString("chatType") == r.need("chatType") } },
        "live-api/v1.5.9/chatreport/create" to { r ->
            rows("chatReports").add(obj("uid" to uid(r), "roomId" to room(r)["room_id"], "targetUserId" to r.need("targetUserId"), "categoryId" to r.need("categoryId"), "content" to r.p["content"])); null
        },
        "live-api/v1.5.9/roomreport/create" to { r ->
            rows("chatReports").add(obj("uid" to uid(r), "roomId" to room(r)["room_id"], "categoryId" to r.need("categoryId"), "content" to r.need("content"), "contact" to r.p["contact"])); null
        },
        "live-api/v1.5.9/anchors/getUserShutUpTime" to { _ -> rows("shutUpTimes") },
        "live-api/v1.5.9/anchors/forbidSendMsg" to { r ->
            // the room's anchor mutes in the room, an admin everywhere
            val u = user(r)
            val room = if (u.getBooleanValue("isAdmin")) null else anchorRoom(u.getString("uid"))
            val time = find("shutUpTimes", "id", r.need("shutUpTimeId")) ?: throw ApiError(404, "禁言时长不存在")
            val target = find("users", "uid", r.need("uid")) ?: throw ApiError(404, "用户不存在")
            val end = now() + time.getLongValue("minutes") * 60
            rows("forbids").add(obj("uid" to target.getString("uid"), "roomId" to room?.getString("room_id"), "endTime" to end))
            val notice = obj("businessType" to "UserForbiddenStatus", "userId" to target.getString("uid"), "roomId" to room?.get("room_id"), "status" to 1, "forbiddenEndTime" to end)
            room?.let { postToRoom(it["room_id"], u, notice) }
            V2TIMManager.getInstance().postC2CMessage(target.getString("uid"), V2TIMUserFullInfo(u.getString("uid"), u.getString("nickname"), u.getString("user_img"), u.getIntValue("level")),
                null, notice.toJSONString().toByteArray())
            null
        },
        "live-order-api/v2.3.0/RedEnvelopesTitle/list" to { _ -> rows("redEnvelopeTitles") },
        "live-api/v2.3.0/redEnvelopesLog/timesOfSend" to { r -> uid(r).let { uid -> rows("redEnvelopes").count { it.getString("uid") == uid && it.getString("date") == today() }.toString() } },
        "live-order-api/v2.3/order/giveRedEnvelopes" to { r ->
            val u = user(r)
            val room = room(r)
            val num = r.int("num", 0)
            val sum = r.int("sum", 0)
            val type = r.int("type", 1)
            if (num < 10 || sum < num) throw ApiError(400, "红包金额不能少于红包个数")
            val title = find("redEnvelopeTitles", "id", r.need("titleId")) ?: throw ApiError(400, "请选择红包祝福语")
            if (u.getIntValue("balance") < sum) throw ApiError(10001, "余额不足，请先充值")
            u["balance"] = u.getIntValue("balance") - sum
            val id = (rows("redEnvelopes").maxOfOrNull { it.getLongValue("id") } ?: 0L) + 1
            val packet = obj("id" to id, "roomId" to room["room_id"], "uid" to u["uid"], "title" to title["title"], "type" to type, "parts" to split(sum, num, type),
                "grabbed" to JSONArray(), "msgTime" to now(), "endDate" to now() + 600, "date" to today())
            rows("redEnvelopes").add(packet)
            postToRoom(room["room_id"], u, obj("businessType" to "GiveRedEnvelopesOnRoomNotify", "redEnvelopesId" to id, "roomId" to room["room_id"], "title" to title["title"],
                "type" to type, "endTime" to packet["endDate"], "uid" to u["uid"], "nickname" to u["nickname"], "userImg" to u["user_img"], "userLevel" to u["level"]))
            obj("logId" to id, "userBalance" to u["balance"])
        },
        "live-order-api/v2.3/order/grabRedEnvelopes" to { r ->
            val u = user(r)
            val packet = find("redEnvelopes", "id", r.need("logId")) ?: throw ApiError(404, "红包不存在")
            val grabbed = packet.getJSONArray("grabbed")
            if (grabbed.any { (it as JSONObject).getString("uid") == u.getString("uid") }) throw ApiError(400, "红包已领取")
            val parts = packet.getJSONArray("parts")
            val amount = if (grabbed.size < parts.size && packet.getLongValue("endDate") > now()) parts.getIntValue(grabbed.size) else 0
            grabbed.add(obj("uid" to u.getString("uid"), "amount" to amount))
            u["balance"] = u.getIntValue("balance") + amount
            obj("amount" to amount)
        },
        "live-api/v2.3.0/redEnvelopesLog/list" to { r ->
            rows("redEnvelopes").filter { it.getString("roomId") == r.need("roomId") && it.getLongValue("endDate") > now() }.map { packetLog(it, uidOrNull(r)) }
        },
        "live-api/v1.5.9/activity/getRoomActivityStatus" to { r ->
            (roomOf(uid(r))?.let { room -> rows("sweepstakes").none { it.getString("roomId") == room.getString("room_id") && it.getString("date") == today() } } ?: false).toString()
        },
        "live-api/v1.5.9/startSweepstakes" to { r ->
            val u = user(r)
            val room = anchorRoom(u.getString("uid"))
            if (rows("sweepstakes").any { it.getString("roomId") == room.getString("room_id") && it.getString("date") == today() }) throw ApiError(400, "今日已发起过抽奖")
            val draw = obj("roomId" to room["room_id"], "startTime" to now(), "endTime" to now() + 1800, "date" to today())
            rows("sweepstakes").add(draw)
            postToRoom(room["room_id"], u, JSONObject(LinkedHashMap(draw)).fluentPut("businessType", "RoomSweepstakesStart"))
            null
        },
        "live-api/v1.5.9/sweepstakesInfo/roomSweepstakesStatus" to { r ->
            val draw = rows("sweepstakes").lastOrNull { it.getString("roomId") == r.need("roomId") && it.getLongValue("endTime") > now() }
            obj("status" to if (draw == null) 0 else 1, "endTime" to (draw?.getLongValue("endTime") ?: 0L))
        },
        "live-api/v2.3.0/task/getSignIn" to { r -> signInStatus(user(r)) },
        "live-api/v2.3.0/task/getSignInByNotLoggedIn" to { _ -> signInStatus(null) },
        "live-api/v2.3.0/task/signIn" to { r ->
            val u = user(r)
            val (streak, signed) = signStreak(u.getString("uid"))
            if (signed) throw ApiError(400, "今天已经签到过了")
            val amount = rows("signInRewards")[streak % rows("signInRewards").size].getIntValue("amount")
            rows("signIns").add(obj("uid" to u["uid"], "date" to today()))
            earn(u, amount, "每日签到")
            obj("amount" to amount, "balance" to u["balance"])
        },
        // mine: system messages, tasks, amount log, private chat
        "live-passport/v1.5.9/systemMessage/getSystemMessageCategory" to { r ->
            val uid = uid(r)
            rows("messageCategories").map { c -> JSONObject(LinkedHashMap(c)).fluentPut("unreadCount", myMessages(uid, c["id"]).count { !isRead(uid, it) })
                .fluentPut("latestMessage", myMessages(uid, c["id"]).firstOrNull()?.let { messageRow(it) }) }
        },
        "live-passport/v1.5.9/systemMessage/setSystemMessageReadStatusByCategory" to { r ->
            val uid = uid(r)
            myMessages(uid, r.need("id")).filter { !isRead(uid, it) }.forEach { rows("messageReads").add(obj("uid" to uid, "messageId" to it["id"])) }
            "true"
        },
        "live-passport/v1.5.9/systemMessage/getSystemMessage" to { r -> uid(r).let { uid -> page(myMessages(uid, r.need("categoryId")).map { messageRow(it) }, r) } },
        "live-passport/v1.5.9/systemMessage/getUnreadTotalCount" to { r -> uid(r).let { uid -> myMessages(uid, null).count { !isRead(uid, it) }.toString() } },
        "live-api/v1.5.9/room/getMyRoomId" to { r -> anchorRoom(uid(r)).getString("room_id") },
        "live-api/v2.3.0/rooms/getHottest" to { _ -> rows("rooms").filter { it.getIntValue("status") == 1 }.maxByOrNull { it.getLongValue("heat") }?.getString("room_id") },
        "live-api/v2.3.0/task/getUserList" to { r ->
            val uid = uid(r)
            rows("tasks").map { t -> JSONObject(LinkedHashMap(t)).fluentPut("currentTime", taskDone(uid, t)).fluentPut("status", if (taskDone(uid, t) >= t.getIntValue("maxTimes")) 1 else 0) }
        },
        "live-api/v2.3.0/task/completed" to { r ->
            val u = user(r)
            val task = find("tasks", "id", r.need("taskId")) ?: throw ApiError(404, "任务不存在")
            if (taskDone(u.getString("uid"), task) >= task.getIntValue("maxTimes")) throw ApiError(400, "任务已完成")
            rows("taskLogs").add(obj("uid" to u.getString("uid"), "taskId" to task["id"], "date" to today()))
            earn(u, task.getIntValue("amount"), task.getString("title"))
            obj("amount" to task.getIntValue("amount"), "balance" to u["balance"])
        },
        "live-order-api/v1.5.9/amountLog/list" to { r -> uid(r).let { uid -> obj("Logs" to page(rows("amountLogs").filter { it.getString("uid") == uid }.reversed(), r)) } },
        "live-api/v2.0.0/chatsetting/hasInitializedPassword" to { r -> (user(r)["chatPassword"] != null).toString() },
        "live-api/v2.0.0/chatsetting/comparePassword" to { r -> (user(r).getString("chatPassword") == r.need("password")).toString() },
        "live-api/v2.0.0/chatsetting/setPassword" to { r ->
            val u = user(r)
            if (u["chatPassword"] != null && u.getString("chatPassword") != r.p["originalPassword"]) throw ApiError(400, "原密码错误")
            u["chatPassword"] = r.need("password"); null
        },
        "live-api/v2.0.0/attentions/getAnchorDetail" to { r ->
            val a = userOf(r.need("uid")) ?: throw ApiError(404, "用户不存在")
            obj("uid" to a["uid"], "roomId" to roomOf(a["uid"])?.get("room_id"), "anchorName" to a["nickname"], "anchorAvatar" to a["user_img"],
                "tagCategory" to roomOf(a["uid"])?.get("tagCategory"), "followed" to follows(uidOrNull(r), a["uid"]))
        },
        // matches
        "api/v1.4.1/fbScore/matchImmediate" to { r -> matches(1) { r.p["date"].isNullOrEmpty() && state(it) > 0 || matchDay(it) == dayOf(r) }.map { scoreRow(it) } },
        "api/v1.4.1/fbScore/matchSchedule" to { r -> matches(1) { state(it) == 0 && matchDay(it) == dayOf(r) }.map { scoreRow(it) } },
        "api/v1.4.1/fbScore/matchFruit" to { r -> matches(1) { state(it) == -1 && matchDay(it) == dayOf(r) }.map { scoreRow(it) } },
        "api/v2.2.0/matchScheduleList" to { r -> matches(r.int("matchType", 1)) { state(it) >= 0 && (r.p["date"].isNullOrEmpty() || matchDay(it) == dayOf(r)) }.map { scoreRow(it, true) } },
        "api/v1.4.1/fbScore/matchFollowIds" to { r -> followedMatches(uid(r)).map { it.getLongValue("id") } },
        "api/v1.4.1/fbScore/matchFollowLists" to { r -> followedMatches(uid(r)).map { scoreRow(it) } },
        "api/v1.4.1/fbScore/matchFollow" to { r -> followMatch(r) },
        "api/v2.3/scheduleLive" to { r ->
            val type = r.int("gameType", 0)
            matches(null) { (if (type == 0) it.getIntValue("hot") == 1 else it.getIntValue("type") == type) && matchDay(it) == dayOf(r) }.map { scheduleRow(it) }
        },
        "api/v2.3/scheduleReserves" to { r -> reservedMatches(uid(r)).map { scheduleRow(it) } },
        "live-api/v1.5.9/reserves" to { r -> reserve(r) },
        "live-api/v1.5.9/reserves/user" to { r -> reserve(r) },
        // experts
        "api/v2.1.0/okamiFact/expertRank" to { r ->
            val experts = rows("users").filter { it.getString("anchorCategory") == "2" }.map { expert(it["uid"], null, r.int("matchType", 0)) }
            fun rank(key: String, unit: String) = experts.sortedByDescending { it.getIntValue(key) }.map { obj("uid" to it["uid"], "avatar" to it["avatar"], "nickname" to it["nickname"], "value" to "${it[key]}$unit") }
            obj("winList" to rank("nowWin", "连红"), "winRateList" to rank("weekWinrate", "%"))
        },
        "api/v2.1.0/okamiFact/factList" to { r ->
            val type = r.int("matchType", 0)
            val list = rows("anchorTips").filter { it.getIntValue("result") == 0 && (type == 0 || it.getIntValue("matchType") == type) }.map { tipRow(it, uidOrNull(r)) }
            val sorted = when (r.int("rankType", 0)) { 1 -> list.sortedByDescending { it.getIntValue("nowWin") }; 2 -> list.sortedByDescending { it.getIntValue("weekWinrate") }; else -> list.sortedByDescending { it.getLongValue("createTime") } }
            @Suppress("UNCHECKED_CAST") (page(sorted, r)["rows"] as List<JSONObject>).ifEmpty { null }
        },
        "api/v2.1.0/okamiFact/expertHomepage" to { r ->
            obj("userInfo" to expert(r.need("uid"), uidOrNull(r)), "recommend" to tips(r.need("uid")).filter { it.getIntValue("result") == 0 }.map { tipRow(it, uidOrNull(r)) })
        },
        "api/v2.1.0/okamiFact/expertHistoryFact" to { r ->
            val done = tips(r.need("uid")).filter { it.getIntValue("result") != 0 }
            obj("total" to done.size, "data" to page(done.map { tipRow(it, uidOrNull(r)) }, r, "limit")["rows"])
        },
        "api/v2.1.0/okamiFact/factInfo" to { r -> tip(r.need("recommendId")).let { t -> obj("userInfo" to expert(t["uid"], uidOrNull(r)), "recommend" to tipRow(t, uidOrNull(r))) } },
        "api/v1.3/recommend/checkBuy" to { r ->
            val u = user(r)
            val t = tip(r.need("recommendId"))
            if (!tipUnlocked(u.getString("uid"), t)) {
                when (t.getIntValue("checkType")) {
                    2 -> throw ApiError(400, "关注专家后可查看")
                    3 -> if (r.p["checkKey"] != t.getString("checkKey")) throw ApiError(400, "秘钥错误")
                    4 -> if (u.getIntValue("balance") < t.getIntValue("money")) throw ApiError(10001, "Q券不足，是否去任务中心赚取Q券？")
                        else earn(u, -t.getIntValue("money"), "解锁推荐")
                }
                rows("tipUnlocks").add(obj("uid" to u.getString("uid"), "tipId" to t["_id"]))
            }
            obj("choseSideStr" to t["choseSideStr"])
        },
        "api/v1.3/recommend/checkLog" to { r ->
            val uid = uid(r)
            val mine = rows("tipUnlocks").filter { it.getString("uid") == uid }.reversed().map { tipRow(tip(it.getString("tipId")), uid) }
            val pg = page(mine, r, "limit")
            obj("data" to pg["rows"], "next_page_url" to if (pg.getIntValue("page") < pg.getIntValue("pages")) "page=${pg.getIntValue("page") + 1}" else null)
        },
        // the anchor's own tips, and one posted to his room: its viewers get its card (AnchorRecommend, the tip as they see it) to unlock
        "api/v1.3/recommend/userFactSheet" to { r -> uid(r).let { uid -> tips(uid).map { tipRow(it, uid) } } },
        "api/v1.3/recommend/userFactSheetPush" to { r ->
            val u = user(r)
            val t = tips(u.getString("uid")).firstOrNull { it.getString("_id") == r.need("recommendId") } ?: throw ApiError(404, "推荐不存在")
            postToRoom(anchorRoom(u.getString("uid"))["room_id"], u, obj("businessType" to "AnchorRecommend", "data" to tipRow(t, null).toJSONString()))
            null
        },
        "api/v1.5/radar/lists" to { _ ->
            rows("radars").map { d -> match(d.getString("matchId")).let { m ->
                val infos = d.getJSONArray("information").map { it as JSONObject }
                obj("matchId" to m["game_id"], "matchType" to m["game_type"], "league" to m.getJSONArray("union_name")[0], "gtime" to m["gtime"],
                    "homeName" to m.getJSONArray("home_team_name")[0], "awayName" to m.getJSONArray("away_team_name")[0], "homeLogo" to m["home_team_logo"], "awayLogo" to m["away_team_logo"],
                    "playerStr" to d["playerStr"], "information" to infos.first()["content"], "informationTime" to infos.maxOf { it.getLongValue("createdAt") },
                    "informationNum" to infos.size, "choseSideStr" to d["choseSideStr"], "handcp" to d["handcp"], "forecastRate" to d["forecastRate"], "color" to d["color"])
            } }
        },
        "api/v1.5/radar/info" to { r ->
            val m = match(r.need("matchId"))
            obj("radarInfo" to obj("homeId" to m["home_team_id"], "awayId" to m["away_team_id"], "homeName" to m.getJSONArray("home_team_name")[0], "awayName" to m.getJSONArray("away_team_name")[0],
                    "homeLogo" to m["home_team_logo"], "awayLogo" to m["away_team_logo"], "league" to m.getJSONArray("union_name")[0], "gtime" to m["gtime"]),
                "information" to find("radars", "matchId", m["game_id"])?.getJSONArray("information")?.map { i -> JSONObject(LinkedHashMap(i as JSONObject)).apply {
                    remove("uid")?.let { uid -> expert(uid, null).let { e -> put("nickname", e["nickname"]); put("avatar", e["avatar"]); put("weekWinrate", e["weekWinrate"]); put("roomId", roomOf(uid)?.getString("room_id")) } }
                } }.orEmpty())
        },
        "live-api/v2.2/userDiary/getDiaryOfCommunityByUser" to { r ->
            page(rows("diaries").filter { it.getString("userId") == r.need("uid") }.sortedByDescending { it.getLongValue("createdTime") }.map { communityRow(it, uidOrNull(r)) }, r)
        },
        "live-api/v2.2/userDiary/getDiaryReplyOfCommunityByUid" to { r ->
            page(rows("diaryReplies").filter { it.getString("uid") == r.need("uid") }.sortedByDescending { it.getLongValue("createdTime") }.map { c ->
                find("diaries", "id", c["diaryId"]).let { d -> obj("content" to c["content"], "createdTime" to c["createdTime"], "parentId" to c["diaryId"], "parentTitle" to d?.get("title")) }
            }, r)
        },
        // community: circles and their posts
        "live-passport/v2.2.0/userpermission/authorize" to { r -> user(r).getBooleanValue("realName") },
        "live-api/v2.2.0/circleTopic/list" to { _ -> rows("circles") },
        "live-api/v2.2/userDiary/getDiaryOfCommunity" to { r ->
            val posts = rows("diaries").filter { it["circleId"] != null && (r.p["circleId"] == null || it.getString("circleId") == r.p["circleId"]) }
            page((if (r.p["sort"] == "2") posts.sortedByDescending { it.getIntValue("readCount") } else posts.sortedByDescending { it.getLongValue("createdTime") }).map { communityRow(it, uidOrNull(r)) }, r)
        },
        "live-api/v2.2/userDiary/getDetailOfCommunity" to { r -> communityRow(post(r), uidOrNull(r)) },
        // the experts that the user follows, and their posts
        "live-api/v2.2/userDiary/subscriptionUserList" to { r ->
            val uid = uid(r)
            rows("attentions").filter { it.getString("uid") == uid }.mapNotNull { userOf(it["attention_uid"]) }.map { u ->
                obj("uid" to u["uid"], "nickname" to u["nickname"], "userImg" to u["user_img"], "userLevel" to u["level"], "roomStatus" to (roomOf(u["uid"])?.getIntValue("status") ?: 0)) }
        },
        "live-api/v2.2/userDiary/subscriptionDiaryList" to { r ->
            val uid = uid(r)
            page(rows("diaries").filter { follows(uid, it["userId"]) }.sortedByDescending { it.getLongValue("createdTime") }.map { communityRow(it, uid) }, r)
        },
        "live-api/v2.2/userDiary/submitRead" to { r -> post(r).let { it["readCount"] = it.getIntValue("readCount") + 1 }; null },
        "live-api/v2.2/userDiary/createPostings" to { r ->
            val u = user(r)
            val circle = find("circles", "id", r.need("circleId")) ?: throw ApiError(400, "请选择圈子")
            val images = JSON.parseArray(r.p["imageInfos"] ?: "[]").map { "{base}/files/diary-${(it as JSONObject).getString("imgId")}.png" }
            rows("diaries").add(obj("id" to nextId("diaries", "id"), "userId" to u["uid"], "circleId" to circle["id"], "matchId" to r.p["matchId"]?.toLongOrNull(),
                "title" to r.p["title"], "content" to r.p["content"], "images" to images, "createdTime" to now(), "viewCategory" to 1, "readCount" to 0))
            null
        },
        "live-api/v2.3.0/configuration/getShareUrl" to { _ -> db.getString("shareUrl") },
        // feedback
        "live-api/v1.5.9/userfeedback/getFeedbackCategories" to { _ -> rows("feedbackCategories") },
        "live-api/v1.5.9/userfeedback/createFeedback" to { r ->
            val uid = uid(r)
            val category = find("feedbackCategories", "id", r.need("category")) ?: throw ApiError(400, "请选择反馈类型")
            val images = r.files.values.map { bytes -> "feedback-${System.nanoTime()}.png".also { files[it] = bytes } }.map { "{base}/files/$it" }
            rows("feedbacks").add(obj("id" to nextId("feedbacks", "id"), "uid" to uid.toLong(), "categoryName" to category["name"], "content" to r.need("content"),
                "contact" to r.p["contact"], "images" to images, "createTime" to now(), "processResult" to 0))
            null
        },
        "live-api/v1.5.9/userfeedback/getFeedbacks" to { r -> uid(r).let { uid -> page(rows("feedbacks").filter { it.getString("uid") == uid }.reversed(), r) } },
        "live-api/v1.5.9/userfeedback/getFeedbackDetail" to { r ->
            rows("feedbacks").firstOrNull { it.getString("id") == r.need("id") && it.getString("uid") == uid(r) } ?: throw ApiError(404, "反馈不存在")
        },
        // the exchange mall
        "live-api/v2.3.0/exchange/prizes" to { r -> obj("userAmount" to uidOrNull(r)?.let { userOf(it)?.getLongValue("balance") }, "prizes" to rows("prizes")) },
        "live-api/v2.3.0/exchange/exchange" to { r ->
            val u = user(r)
            val prize = find("prizes", "id", r.need("prizeId")) ?: throw ApiError(404, "奖品不存在")
            if (prize.getIntValue("count") <= 0) throw ApiError(400, "奖品已兑完")
            if (u.getIntValue("balance") < prize.getIntValue("price")) throw ApiError(400, "余额不足")
            earn(u, -prize.getIntValue("price"), "兑换" + prize["name"])
            prize["count"] = prize.getIntValue("count") - 1
            val id = nextId("exchanges", "id")
            rows("exchanges").add(obj("id" to id, "uid" to u["uid"], "pid" to prize["id"], "name" to prize["name"], "img" to prize["img"], "price" to prize["price"],
                "isVirtual" to prize["isVirtual"], "amount" to 1, "deliverStatus" to 0))
            obj("exchangeLogId" to id)
        },
        "live-api/v2.3.0/exchange/listByUser" to { r -> uid(r).let { uid -> page(rows("exchanges").filter { it.getString("uid") == uid }.reversed(), r) } },
        "live-api/v1.5.9/sweepstakesInfo/setReceiveAddress" to { r ->
            val u = user(r)
            if (r.need("userFlag") != u.getString("userFlag")) throw ApiError(403, "用户标识不符")
            val log = rows("exchanges").firstOrNull { it.getString("id") == r.need("logId") && it.getString("uid") == u.getString("uid") } ?: throw ApiError(404, "兑换记录不存在")
            log["mobile"] = mobile(r)
            listOf("receivedName", "receivedLocation", "address").forEach { log[it] = r.need(it) }
            log["remark"] = r.p["remark"]
            null
        },
        // videos
        "api/v1.2/video/nav" to { _ -> rows("videoNavs") },
        "api/v1.5/video/info" to { r ->
            val v = video(r)
            val m = gameOf(v["matchId"])
            obj("video_info" to videoRow(v), "related_video" to rows("videos").filter { it !== v && it.getString("leagueId") == v.getString("leagueId") }.map { videoRow(it) },
                "game_info" to m?.let { obj("homeChs" to it.getJSONArray("home_team_name")[0], "awayChs" to it.getJSONArray("away_team_name")[0], "homeLogo" to it["home_team_logo"],
                    "awayLogo" to it["away_team_logo"], "homeScore" to it["home_score"], "awayScore" to it["away_score"]) })
        },
        "api/v1.2/video/upClickNum" to { r -> (find("videos", "id", r.need("id")) ?: throw ApiError(404, "视频不存在")).let { it["clicks"] = it.getIntValue("clicks") + 1 }; null },
        "api/v1.4/video/hotComment" to { r ->
            rows("videoComments").filter { it.getString("videoId") == video(r).getString("id") && ids(it, "zanUids").isNotEmpty() }
                .sortedByDescending { ids(it, "zanUids").size }.take(3).map { commentRow(it, uidOrNull(r)) }
        },
        "api/v1.4/video/getComment" to { r ->
            val pg = page(rows("videoComments").filter { it.getString("videoId") == video(r).getString("id") }.sortedByDescending { it.getLongValue("createdAt") }.map { commentRow(it, uidOrNull(r)) }, r, "limit")
            obj("data" to pg["rows"], "total" to pg["total"], "current_page" to pg["page"], "last_page" to pg["pages"])
        },
        "api/v1.4/video/addComment" to { r ->
            val c = obj("id" to nextId("videoComments", "id"), "videoId" to video(r)["id"], "uid" to user(r)["uid"], "content" to r.need("content"), "createdAt" to now())
            rows("videoComments").add(c)
            obj("id" to c.getString("id"))
        },
        "api/v1.4/video/addCommentZan" to { r ->
            val zans = ids(find("videoComments", "id", r.need("commentId")) ?: throw ApiError(404, "评论不存在"), "zanUids")
            val uid = uid(r).toLong()
            if (uid in zans.map { (it as Number).toLong() }) throw ApiError(400, "已点赞") else zans.add(uid)
            null
        },
    )
}
