/*
 * Local replacement of the app's API server, which can't be had here. It speaks the protocol as
 * app.live.util.LiveApi writes it: /v1.5.9/system/{get,post,put,delete}?data=<enc>, where <enc>
 * (ListUtils cipher) holds the inner path and the GET parameters, and POST/PUT/DELETE carry their
 * parameters as an encrypted JSON body (multipart and form bodies are read as they are). It answers
 * {code, msg, data} as the result classes parse them (200 = OK). Its data is loaded from
 * localserver/server-data.json (beside this file, on the classpath) and kept in memory while it runs.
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
import java.util.Date
import java.util.UUID
import kotlin.random.Random

object LocalApiServer {
    private const val KEY = "REPLACE_WITH_ENCRYPTION_KEY"
    private const val DATA_FILE = "/localserver/server-data.json"
    private var server: HttpServer? = null
    var port = 0
        private set
    val base get() = "http://127.0.0.1:$port"

    private var db = JSONObject()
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
        db = JSON.parseObject(LocalApiServer::class.java.getResourceAsStream(DATA_FILE)!!.reader(Charsets.UTF_8).readText(), Feature.OrderedField)
        tokens.clear(); smsCodes.clear(); guids.clear(); files.clear()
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
        if (path.startsWith("files/")) {
            val bytes = files[path.removePrefix("files/")]
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { ex.responseBody.write(it) }
            return
        }
        val res = JSONObject(true)
        try {
            val query = form(ex.requestURI.rawQuery)
            val params = LinkedHashMap<String, String>()
            val uploads = HashMap<String, ByteArray>()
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
            if ("filename=" in head) files[name] = content else into[name] = String(content, Charsets.UTF_8)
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
        return roomRow(room).fluentPut("stream_status", room["status"]).fluentPut("anchor", a?.let {
            obj("uid" to it["uid"], "aid" to it["uid"], "room_id" to room["room_id"], "nickname" to it["nickname"], "user_img" to it["user_img"],
                "fans" to fans(it["uid"]), "level" to it["level"], "signature" to it["signature"])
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

    // ---- the router: inner path -> handler ----

    private val routes: Map<String, (Req) -> Any?> = mapOf(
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
            val userId = uidOrNull(r) ?: "游客" + (100000 + Random.nextInt(900000))
            obj("sdkAppID" to im["sdkAppID"], "userId" to userId, "userSig" to "sig-$userId", "scoreRoomId" to im["scoreRoomId"])
        },
        "live-api/v1.5.9/sweepstakesInfo/userFlag" to { r -> user(r).getString("userFlag") },
        "live-api/v2.0.0/chatsetting/get" to { r -> user(r).getJSONObject("chat") ?: obj("enableMessageNotify" to true, "enableMessageInterception" to false) },
        "live-api/v2.0.0/chatsetting/set" to { r ->
            user(r)["chat"] = obj("enableMessageNotify" to r.need("enableMessageNotify").toBoolean(), "enableMessageInterception" to r.need("enableMessageInterception").toBoolean()); null
        },
        "live-passport/v1.5.9/wallet/getCurrentUserBalance" to { r -> user(r).getIntValue("balance").toString() },
        // home and live room
        "live-api/v1.5.9/room/detail" to { r -> roomDetail(room(r)) },
        "live-api/v1.5.9/room/enterRoomCallback" to { r -> room(r).let { it["heat"] = it.getLongValue("heat") + 1 }; null },
        "live-api/v1.5.9/room/getUserRelationship" to { r -> obj("followed" to follows(uid(r), room(r)["uid"])) },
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
            null
        },
        "live-api/v2.3.0/task/getSignIn" to { r -> signInStatus(user(r)) },
        "live-api/v2.3.0/task/getSignInByNotLoggedIn" to { _ -> signInStatus(null) },
        "live-api/v2.3.0/task/signIn" to { r ->
            val u = user(r)
            val (streak, signed) = signStreak(u.getString("uid"))
            if (signed) throw ApiError(400, "今天已经签到过了")
            val amount = rows("signInRewards")[streak % rows("signInRewards").size].getIntValue("amount")
            rows("signIns").add(obj("uid" to u["uid"], "date" to today()))
            u["balance"] = u.getIntValue("balance") + amount
            obj("amount" to amount, "balance" to u["balance"])
        },
    )
}
