/*
 * Builds and sends the app's HTTP calls with OkGo, wrapping each endpoint call in one of three
 * senders: executeGet, sendPostRequest (reached through postRequest), and hand-built PUT, DELETE
 * and multipart requests. Each sender first passes the real path and query through buildUrl, which
 * encrypts them into the "data" query parameter of a method-specific endpoint on one of two base
 * domains. When a session exists, requests other than GETs get an Authorization header plus
 * timestamp, nonce and sign headers from generateSign. Those headers use the shared
 * serverTimeOffset and random fields. Non-GET callbacks are wrapped in TokenAwareCallback, which
 * reacts to codes 401, 550 and 553 and then forwards everything to the caller's callback.
 */
package app.live.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.common.util.ListUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpMethod
import com.lzy.okgo.request.DeleteRequest
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.PutRequest
import com.netease.nis.quicklogin.ui.YDQuickLoginActivity
import com.tencent.tpns.baseapi.base.util.Md5
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EncryptDataVo
import com.evrobex.mitebex.model.GetRedEnvelopesParams
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.utils.DomainManager
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlin.random.asKotlinRandom
import okhttp3.OkHttpClient

/**
 * Holds no per-request state; the mutable fields below are shared by every request and by
 * TokenAwareCallback, so changes to them affect all later calls.
 */
object LiveApi {
    
    /**
     * Picks the base URL in buildUrl: only SCORE selects DomainManager.domain.score, and API or a
     * null domain selects DomainManager.domain.api.
     */
    enum class ApiDomain {
        API, SCORE
    }

    /**
     * Milliseconds added to System.currentTimeMillis() for the timestamp header in every signed
     * request; while it stays 0 the device clock is used unchanged.
     */
    var serverTimeOffset = 0L
    /**
     * Source of the nonce header; nextLong() may be negative, so a nonce can look like "-4821…"
     * and is sent and signed as that exact string.
     */
    val random: Random = SecureRandom().asKotlinRandom()
    /**
     * Time of the last accepted "JWT-REPLACE:" token swap; TokenAwareCallback allows at most one
     * swap per hour measured from this value.
     */
    var lastTokenRefreshTime = 0L
    /**
     * Time the login page was last opened after a 401; TokenAwareCallback opens it again only
     * after 10 minutes (600000 ms) have passed.
     */
    var lastLoginPromptTime = 0L
    var timeOffsetKey: String = "difference_time_key"
    /**
     * Returns the object itself, so LiveApi.instance and LiveApi name the same singleton.
     */
    val instance: LiveApi
        get() = this

    /**
     * Despite its name, cacheTime is passed as timeoutSeconds, which sets per-request OkHttp
     * timeouts; null keeps the shared client.
     */
    fun getSystemTime(context: Context?, callback: ResultCallback<out BaseResult>?, cacheTime: Long?) {
        executeGet(context, "/v1.5.9/system/getSystemTime", callback = callback, timeoutSeconds = cacheTime)
    }

    /**
     * A liveTypeId of 0 leaves the filter out, so the server receives only page, size and the
     * common params.
     */
    fun getRoomList(context: Context?, liveTypeId: Long, page: Int, size: Int, cacheMode: CacheMode?, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        if (liveTypeId != 0L) {
            parameters["liveTypeId"] = liveTypeId
        }
        parameters["page"] = page
        parameters["size"] = size
        // An explicit mode wins; otherwise page 1 (or less) shows cached data then refreshes, and
        // later pages always hit the network, e.g. page 2 with null gives NO_CACHE.
        val mode = when {
            cacheMode != null -> cacheMode
            page <= 1 -> CacheMode.FIRST_CACHE_THEN_REQUEST
            else -> CacheMode.NO_CACHE
        }
        // The map returned by addCommonParams is the same parameters map, now also holding
        // clientType, channel and version.
        executeGet(context, "live-api/v1.5.9/rooms/app", addCommonParams(parameters), mode, callback = callback)
    }

    fun getRoomTags(context: Context?, cacheMode: CacheMode? = null, callback: ResultCallback<out BaseResult>?, tagId: Long? = null) {
        executeGet(context, "live-api/v1.5.9/roomtags", null, cacheMode, callback = callback)
    }

    fun getCircleTopics(context: Context?, callback: ResultCallback<out BaseResult>?) {
        // Shows the cached list first and refreshes it, with the cache entry kept for up to 7 days
        // (604800000 ms).
        executeGet(context, "live-api/v2.2.0/circleTopic/list", null, CacheMode.FIRST_CACHE_THEN_REQUEST, 604800000L, callback, ApiDomain.API, null)
    }

    fun getBanners(context: Context?, locationId: String, cacheMode: CacheMode?, callback: ResultCallback<out BaseResult>?) {
        // The map built here gets terminal = 1 and the location, then addCommonParams adds the
        // shared fields to the same instance.
        executeGet(context, "live-api/v1.5.9/banner/getBanners", addCommonParams(LinkedHashMap<String, Any>().apply { this["terminal"] = 1; this["locationId"] = locationId }), cacheMode, callback = callback)
    }

    /**
     * Never cached, although a 7-day cache time is still passed; it has no effect with NO_CACHE.
     */
    fun getRoomDetail(context: Context?, roomId: Long, callback: ResultCallback<out BaseResult>?) {
        executeGet(context, "live-api/v1.5.9/room/detail", addCommonParams(LinkedHashMap<String, Any>().apply { this["roomId"] = roomId }), CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.API, null)
    }

    fun getWalletBalance(context: Context?, callback: ResultCallback<out BaseResult>?) {
        // Uses the caching branch of sendPostRequest, whose cache key is the URL alone because no
        // body params are sent.
        postRequest(context, "live-passport" + "/v1.5.9/wallet/getCurrentUserBalance", null, CacheMode.FIRST_CACHE_THEN_REQUEST, callback, ApiDomain.API)
    }

    /**
     * Only arguments that are non-null become form fields, so omitted ones are not sent at all
     * rather than sent empty.
     */
    fun updateUserInfo(context: Context?, avatar: String? = null, nickname: String? = null, signature: String? = null, gender: Int? = null, avatarFile: File? = null, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        avatar?.let { parameters["avatar"] = it }
        nickname?.let { parameters["nickname"] = it }
        signature?.let { parameters["signature"] = it }
        gender?.let { parameters["gender"] = it }
        avatarFile?.let { parameters["avatarFile"] = it }
        // postMultipart turns avatarFile into a file part and every other value into its string
        // form.
        postMultipart(context, "live-passport/v1.5.9/user/updateUserInfo", parameters, callback)
    }

    fun getP2pConfig(context: Context?, cacheMode: CacheMode?, callback: ResultCallback<out BaseResult>?) {
        // Starts from a fresh map, so the request carries only the common params plus packageName.
        val parameters = addCommonParams(null)
        parameters["packageName"] = "com.example.liveapp"
        executeGet(context, "live-api/v2.4.0/getP2pConfig", parameters, cacheMode, callback = callback)
    }

    /**
     * Sent as a signed POST to the API domain with no caching.
     */
    fun setAuthorization(context: Context?, permissionId: Int, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["permissionId"] = permissionId
        postRequestDefault(context, "live-passport/v2.2.0/userpermission/authorize", parameters, callback)
    }

    /**
     * Types 1 to 3 map to an endpoint; any other type yields an empty path that is still posted.
     */
    fun getRecommendFeed(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            1 -> "api/v1.3/recommend/matchInfo"
            2 -> "api/v1.3/recommend/release"
            3 -> "live-api/v1.3/userDiary/getUserDiary"
            else -> ""
        }
        // Only type 3 goes to the API domain; every other type, including unknown ones, goes to
        // the SCORE domain.
        if (type == 3) postRequest(context, path, maps, null, callback, ApiDomain.API)
        else postRequest(context, path, maps, null, callback, ApiDomain.SCORE)
    }

    /**
     * Fire-and-forget report; no result reaches the caller, but the wrapped callback still runs
     * the 401/550/553 handling.
     */
    fun completeTask(context: Context?, taskId: Long, parameter: String?) {
        // Returns before building anything when no user is stored, so anonymous sessions send
        // nothing.
        if (!UserSession.instance.hasUserInfo()) return
        val parameters = LinkedHashMap<String, Any>()
        parameters["taskId"] = taskId
        parameters["clientType"] = "1"
        if (parameter != null) parameters["parameter"] = parameter
        postRequestDefault<BaseResult>(context, "live-api/v2.3.0/task/completed", parameters, null)
    }

    /**
     * Same cache rule as getRoomList: an explicit mode wins, else page 1 (or less) is cached first
     * and later pages go to the network.
     */
    fun getVideoList(context: Context?, leagueId: Long, page: Int, limit: Int, cacheMode: CacheMode?, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["page"] = page
        parameters["limit"] = limit
        parameters["leagueId"] = leagueId
        val mode = cacheMode ?: (if (page <= 1) CacheMode.FIRST_CACHE_THEN_REQUEST else CacheMode.NO_CACHE)
        // The returned map is the same instance, so ignoring the result still leaves the common
        // params in parameters.
        addCommonParams(parameters)
        executeGet(context, "api/v1.5/video/lists", parameters, mode, callback = callback, domain = ApiDomain.SCORE)
    }

    /**
     * Sends a PUT whose body is the encrypted JSON of attention_uid, while the sign header is
     * computed over the plain map.
     */
    fun <T : BaseResult> putAttention(context: Context?, attentionUid: Long, callback: ResultCallback<T>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["attention_uid"] = attentionUid
        val apiUrl = buildUrl(HttpMethod.PUT, "live-api/v1.5.9/attentions")
        val jsonString = JSON.toJSONString(parameters)
        // The encrypted string, not the JSON, becomes the request body; the server must decrypt it
        // with the same key.
        val encodedData = ListUtils.encrypt(jsonString, "REPLACE_WITH_ENCRYPTION_KEY")
        val request = PutRequest<T>(apiUrl)
            .retryCount(0)
            .tag(context)
            .upJson(encodedData)
            .cacheMode(CacheMode.NO_CACHE)
        // Without a stored user the PUT goes out with no Authorization or sign headers.
        if (UserSession.instance.hasUserInfo()) {
            request.headers("Authorization", UserSession.instance.token)
            if (UserSession.instance.hasUserInfo()) {
                // Server-adjusted time in milliseconds, e.g. a clock of 1000 with an offset of 250
                // sends "1250".
                val timestamp = (System.currentTimeMillis() + serverTimeOffset).toString()
                val nonce = random.nextLong().toString()
                request.headers("timestamp", timestamp)
                request.headers("nonce", nonce)
                request.headers("sign", generateSign(timestamp, nonce, parameters))
            }
        }
        // wrapCallback gets no request here, so a 401 carrying a replacement token updates the
        // session but cannot resend this PUT.
        request.execute(wrapCallback(context, callback))
    }

    /**
     * The fresh map from addCommonParams becomes the encrypted POST body for the SCORE domain.
     */
    fun getScheduleReserves(context: Context?, callback: ResultCallback<out BaseResult>?) {
        postRequest(context, "api/v2.3/scheduleReserves", addCommonParams(null), null, callback, ApiDomain.SCORE)
    }

    fun getUserProfile(context: Context?, callback: ResultCallback<out BaseResult>?) {
        postRequest(context, "live-passport/v1.5.9/user/getUserProfile", null, CacheMode.FIRST_CACHE_THEN_REQUEST, callback, ApiDomain.API)
    }

    /**
     * Requests the whole history: from the epoch date to tomorrow, both formatted in the device's
     * default time zone.
     */
    fun getAmountLog(context: Context?, page: Int, size: Int, callback: ResultCallback<out BaseResult>?) {
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        // Adds one day (86400000 ms) so entries from today are inside the range.
        val endDate = dateFormat.format(System.currentTimeMillis() + 86400000)
        // Formats the epoch in local time, giving "19700101" in UTC or later zones and "19691231"
        // in zones behind UTC.
        val startDate = dateFormat.format(0)
        val parameters = LinkedHashMap<String, Any>()
        parameters["endDate"] = endDate
        parameters["startDate"] = startDate
        parameters["page"] = page
        parameters["size"] = size
        postRequestDefault(context, "live-order-api/v1.5.9/amountLog/list", parameters, callback)
    }

    fun getChatReportCategory(context: Context?, chatType: Int, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["chatType"] = chatType
        // With IF_NONE_CACHE_REQUEST, executeGet's default cache time becomes 3 days (259200000
        // ms) instead of 7.
        executeGet(context, "live-api/v1.5.9/chatreport/getCategory", parameters, CacheMode.IF_NONE_CACHE_REQUEST, callback = callback)
    }

    /**
     * The endpoint depends on login state: users with a session get a signed POST, guests an
     * unsigned GET to a separate endpoint.
     */
    fun getSignInStatus(context: Context?, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["clientType"] = "1"
        if (UserSession.instance.hasUserInfo()) {
            postRequest(context, "live-api/v2.3.0/task/getSignIn", parameters, null, callback, ApiDomain.API)
        } else {
            executeGet(context, "live-api/v2.3.0/task/getSignInByNotLoggedIn", parameters, null, 604800000L, callback, ApiDomain.API, null)
        }
    }

    fun signIn(context: Context?, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["clientType"] = "1"
        postRequest(context, "live-api/v2.3.0/task/signIn", parameters, null, callback, ApiDomain.API)
    }

    /**
     * The request is sent with a null tag instead of the given context, so it is not tied to that
     * context.
     */
    fun getGift(context: Context?, callback: ResultCallback<out BaseResult>?) {
        executeGet(null, "live-api/v1.5.9/gift", null, CacheMode.FIRST_CACHE_THEN_REQUEST, 604800000L, callback, ApiDomain.API, null)
    }

    /**
     * The buy is posted without caching; giftCount is sent under the key giftNum and giftId under
     * id.
     */
    fun buyGift(context: Context?, giftCount: Int, giftId: Long, roomId: Long, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["giftNum"] = giftCount
        parameters["id"] = giftId
        parameters["roomId"] = roomId
        postRequest(context, "live-order-api/v1.5.9/order/gift/buy", parameters, null, callback, ApiDomain.API)
    }

    fun createChatReport(context: Context?, categoryId: Long, content: String?, roomId: Long, targetUserId: Long, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["categoryId"] = categoryId
        content?.let { parameters["content"] = it }
        parameters["roomId"] = roomId
        parameters["targetUserId"] = targetUserId
        // Sends the same version string as addCommonParams but none of the other common fields.
        parameters["version"] = "2.4.5"
        postRequestDefault(context, "live-api/v1.5.9/chatreport/create", parameters, callback)
    }

    fun getGameOdds(context: Context?, gameId: Long, type: Int, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["gameId"] = gameId
        // Type 1 selects the fb endpoint; every other value selects the bk endpoint.
        val path = if (type == 1) "api/v1.2/fbdata/gameOddsAndDetail" else "api/v1.2/bkdata/gameOddsAndDetail"
        executeGet(context, path, parameters, null, 604800000L, callback, ApiDomain.SCORE, null)
    }

    /**
     * Types other than 1 or 2 produce an empty path that is still requested.
     */
    fun getRadar(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            1 -> "api/v1.5/radar/lists"
            2 -> "api/v1.5/radar/info"
            else -> ""
        }
        executeGet(context, path, maps, null, 604800000L, callback, ApiDomain.SCORE, null)
    }

    fun checkChatPasswordSet(context: Context?, callback: ResultCallback<out BaseResult>?) {
        postRequestDefault(context, "live-api" + "/v2.0.0/chatsetting/hasInitializedPassword", null, callback)
    }

    /**
     * Builds page, size and the optional sort value, then merges the caller's map on top, so keys
     * in map replace page or size.
     */
    fun getDiaryCommunity(context: Context?, type: Int, page: Int, size: Int, sortType: String?, map: Map<String, Any>, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["page"] = page
        parameters["size"] = size
        // The sort value is sent under the key "random".
        sortType?.let { parameters["random"] = it }
        parameters.putAll(map)
        val path = when (type) {
            1 -> "/v2.2/userDiary/getDiaryOfCommunityByUser"
            2 -> "/v2.2/userDiary/getDiaryOfCommunityByMatchId"
            3 -> "/v2.2/userDiary/subscriptionDiaryList"
            else -> "/v2.2/userDiary/getDiaryOfCommunity"
        }
        // Type 3 is a signed POST without cache; the other types are GETs.
        if (type == 3) {
            postRequest(context, "live-api" + path, parameters, null, callback, ApiDomain.API)
        } else {
            // Only page 1 is shown from cache first; later pages always hit the network.
            val mode = if (page == 1) CacheMode.FIRST_CACHE_THEN_REQUEST else CacheMode.NO_CACHE
            executeGet(context, "live-api" + path, parameters, mode, 604800000L, callback, ApiDomain.API, null)
        }
    }

    fun setChatSettings(context: Context?, enableInterception: Boolean, enableNotify: Boolean, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["enableMessageInterception"] = enableInterception
        parameters["enableMessageNotify"] = enableNotify
        postRequestDefault(context, "live-api" + "/v2.0.0/chatsetting/set", parameters, callback)
    }

    fun setChatPassword(context: Context?, originalPassword: String?, password: String, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        originalPassword?.let { parameters["originalPassword"] = it }
        parameters["password"] = password
        postRequestDefault(context, "live-api" + "/v2.0.0/chatsetting/setPassword", parameters, callback)
    }

    /**
     * Types 3 and 6 are unsigned GETs; every other type, including unknown ones with an empty
     * path, is a signed POST.
     */
    fun getUserDiary(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            1 -> "live-api/v1.5.9/userDiary/reply"
            2 -> "live-api/v1.3/userDiary/getDetail"
            3 -> "live-api/v2.1.0/userDiary/getReply"
            4 -> "live-api/v1.3/userDiary/getUnlockHistory"
            5 -> "live-order-api/v1.3/order/buyUserDiary"
            6 -> "live-api/v2.1.0/userDiaryComment/getReply"
            else -> ""
        }
        if (type == 3 || type == 6) {
            executeGet(context, path, maps, null, 604800000L, callback, ApiDomain.API, null)
        } else {
            postRequest(context, path, maps, null, callback, ApiDomain.API)
        }
    }

    /**
     * Every type is a GET to the SCORE domain with cache-first display; unknown types request an
     * empty path.
     */
    fun getSportsTeamInfo(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            1 -> "api/v1.2/sportsData/fbTeamInfo"
            2 -> "api/v1.2/sportsData/bkTeamInfo"
            3 -> "api/v1.2/sportsData/fbTeamLineup"
            4 -> "api/v1.2/sportsData/bkTeamLineup"
            5 -> "api/v1.5/sportsData/teamVideo"
            6 -> "api/v1.2/sportsData/bkTeamSchedule"
            7 -> "api/v1.2/sportsData/fbTeamSchedule"
            8 -> "api/v1.2/sportsData/bkPlayerInfo"
            9 -> "api/v1.2/sportsData/fbPlayerInfo"
            else -> ""
        }
        // Writes the common params into the caller's map, so the caller sees these keys added
        // after the call.
        addCommonParams(maps)
        executeGet(context, path, maps, CacheMode.FIRST_CACHE_THEN_REQUEST, 604800000L, callback, ApiDomain.SCORE, null)
    }

    /**
     * Chooses both the endpoint and the HTTP method by type; a type outside 1 to 8 sends nothing.
     */
    fun getMatchPredict(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        when (type) {
            1 -> postRequest(context, "api/v1.6/matchPredict/lists", maps, null, callback, ApiDomain.SCORE)
            2 -> postRequest(context, "api/v1.6/matchPredict/releaseLog", maps, null, callback, ApiDomain.SCORE)
            3 -> executeGet(context, "api/v1.6/matchPredict/releaseLog", maps, null, 604800000L, callback, ApiDomain.SCORE, null)
            4 -> postRequest(context, "api/v1.6/matchPredict/release", maps, null, callback, ApiDomain.SCORE)
            5 -> executeGet(context, "api/v1.6/matchPredict/rule", maps, CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
            6 -> executeGet(context, "api/v1.6/matchPredict/ranking", maps, CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
            7 -> executeGet(context, "api/v2.2.0/recommend/rule", maps, CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
            8 -> executeGet(context, "api/v2.3/matchPredict/rankingReleaseLog", maps, CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
        }
    }

    /**
     * Paths here start with "/", unlike most others; unknown types send an empty path.
     */
    fun getRankData(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            0 -> "/api/v1.2/sportsData/fbSubLeagueRank"
            1 -> "/api/v1.2/sportsData/fbLeagueRank"
            2 -> "/api/v1.5/sportsData/fbCupMatchRank"
            3 -> "/api/v1.2/sportsData/bkLeagueRank"
            4 -> "/api/v1.2/sportsData/fiFAUefaRank"
            5 -> "/api/v1.2/sportsData/fbTeamTech"
            6 -> "/api/v1.2/sportsData/bkTeamTech"
            7 -> "/api/v1.2/sportsData/fbPlayerTech"
            8 -> "/api/v1.2/sportsData/bkPlayerTech"
            9 -> "/api/v1.2/sportsData/fbLeagueMatch"
            10 -> "/api/v1.2/sportsData/bkLeagueMatch"
            else -> ""
        }
        // Mutates the caller's map in place, as in getSportsTeamInfo.
        addCommonParams(maps)
        executeGet(context, path, maps, CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
    }

    /**
     * Types outside 1 to 6 send nothing.
     */
    fun getRecommendRecord(context: Context?, type: Int, maps: MutableMap<String, Any>, callback: ResultCallback<out BaseResult>?) {
        when (type) {
            1 -> executeGet(context, "api/v1.3/recommend/userFactRecord", maps, null, 604800000L, callback, ApiDomain.SCORE, null)
            // The same endpoint is posted with signing for a logged-in user and fetched by
            // unsigned GET for a guest.
            2 -> if (UserSession.instance.hasUserInfo()) {
                postRequest(context, "api/v1.3/recommend/userFactRecommend", maps, null, callback, ApiDomain.SCORE)
            } else {
                executeGet(context, "api/v1.3/recommend/userFactRecommend", maps, null, 604800000L, callback, ApiDomain.SCORE, null)
            }
            3 -> postRequest(context, "api/v1.3/recommend/checkBuy", maps, null, callback, ApiDomain.SCORE)
            4 -> postRequest(context, "api/v1.3/recommend/checkLog", maps, null, callback, ApiDomain.SCORE)
            5 -> postRequest(context, "api/v1.3/recommend/userFactSheet", maps, null, callback, ApiDomain.SCORE)
            6 -> postRequest(context, "api/v1.3/recommend/userFactSheetPush", maps, null, callback, ApiDomain.SCORE)
        }
    }

    /**
     * Type 6 maps to a bk path even though this method is for fb data; unknown types request an
     * empty path.
     */
    fun getFbGameData(context: Context?, postMap: Map<String, Any>, type: Int, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            0 -> "api/v1/fbdata/gameInfo"
            1 -> "api/v1/fbdata/gameDetail"
            2 -> "api/v1/fbdata/gameLineup"
            3 -> "api/v1/fbdata/gameAnalysis"
            4 -> "api/v1/fbdata/gameOddsEuro"
            5 -> "api/v1.4/fbdata/gameQingbao"
            6 -> "api/v1.4/bkdata/gameQingbao"
            7 -> "api/v1.5/fbdata/gameEvent"
            else -> ""
        }
        // toMutableMap copies postMap, so the common params are added to the copy and the caller's
        // map is left unchanged.
        executeGet(context, path, addCommonParams(postMap.toMutableMap()), CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
    }

    /**
     * Copies maps before adding common params, so the caller's map is not modified.
     */
    fun getBkGameData(context: Context?, maps: Map<String, Any>, type: Int, callback: ResultCallback<out BaseResult>?) {
        val path = when (type) {
            0 -> "api/v1/bkdata/gameInfo"
            1 -> "api/v1/bkdata/gameDetail"
            2 -> "api/v1/bkdata/gameLineup"
            3 -> "api/v1/bkdata/gameAnalysis"
            4 -> "api/v1/bkdata/gameOddsEuro"
            5 -> "api/v1/bkdata/gameOdds"
            else -> ""
        }
        executeGet(context, path, addCommonParams(maps.toMutableMap()), CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.SCORE, null)
    }

    /**
     * Sends a DELETE carrying attention_uid in the encrypted body.
     */
    fun addAttention(context: Context?, attentionUid: Long, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["attention_uid"] = attentionUid
        deleteRequest(context, "live-api/v1.5.9/attentions", parameters, callback)
    }

    /**
     * Fire-and-forget: no callback, so only TokenAwareCallback's own handling runs.
     */
    fun uploadClickNum(context: Context?, id: Long) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["id"] = id
        postRequest<BaseResult>(context, "api/v1.2/video/upClickNum", parameters, null, null, ApiDomain.SCORE)
    }

    /**
     * Passes null as the context, so this request carries no tag.
     */
    fun getAppChannelPromotionStatus(context: Context?, callback: ResultCallback<out BaseResult>?) {
        executeGet(null, "live-api" + "/v1.5.9/appVersion/getAppChannelPromotionStatus", addCommonParams(null), CacheMode.NO_CACHE, 604800000L, callback, ApiDomain.API, null)
    }

    /**
     * A POST is used only when method is not GET and a user exists; a null method with a session
     * also posts.
     */
    fun getRedEnvelopesLog(context: Context?, method: HttpMethod?, roomId: Long, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["roomId"] = roomId
        if (method != HttpMethod.GET && UserSession.instance.hasUserInfo()) {
            postRequest(context, "live-api/v2.3.0/redEnvelopesLog/list", parameters, null, callback, ApiDomain.API)
        } else {
            executeGet(context, "live-api/v2.3.0/redEnvelopesLog/list", parameters, null, 604800000L, callback, ApiDomain.API, null)
        }
    }

    /**
     * Copies the five fields of params into a flat map that becomes the encrypted body and the
     * signed fields.
     */
    fun giveRedEnvelopes(context: Context?, params: GetRedEnvelopesParams, callback: ResultCallback<out BaseResult>?) {
        val parameters = LinkedHashMap<String, Any>()
        parameters["num"] = params.num
        parameters["roomId"] = params.roomId
        parameters["sum"] = params.sum
        parameters["titleId"] = params.titleId
        parameters["type"] = params.type
        postRequest(context, "live-order-api/v2.3/order/giveRedEnvelopes", parameters, null, callback, ApiDomain.API)
    }

    /**
     * Shorthand for sendPostRequest with no explicit user and no query params, so the session
     * token is used if present.
     */
    fun <T : BaseResult> postRequest(context: Context?, path: String, parameters: Map<String, Any>?, cacheMode: CacheMode? = null, callback: ResultCallback<T>?, domain: ApiDomain = ApiDomain.API) {
        sendPostRequest(context, path, null, null, parameters, cacheMode, callback, domain)
    }

    // Every call goes through a generic system endpoint; the real path and query are sent encrypted in "data".
    fun buildUrl(method: HttpMethod, path: String, parameters: Map<String, Any>? = null, domain: ApiDomain? = null): String {
        // Holds the real path and, when given, its query params as name/value strings; a null
        // value becomes the text "null".
        val dataObj = EncryptDataVo()
        dataObj.url = path
        val urlParams = ArrayList<EncryptDataVo.UrlParameter>()
        if (parameters != null) {
            for (key in parameters.keys) {
                urlParams.add(EncryptDataVo.UrlParameter().apply {
                    name = key
                    value = parameters[key].toString()
                })
            }
        }
        // The parameter list is set only when it has entries, so a call without params leaves it
        // unset.
        if (urlParams.isNotEmpty()) dataObj.parameters = urlParams
        val jsonString = JSON.toJSONString(dataObj)
        // The JSON is encrypted with ListUtils.encrypt, and the server must decrypt "data" with
        // the same key.
        val encodedData = ListUtils.encrypt(jsonString, "REPLACE_WITH_ENCRYPTION_KEY")
        // Any domain other than SCORE, including null, resolves to the API base URL.
        val baseApi = if (domain == ApiDomain.SCORE) DomainManager.domain.score else DomainManager.domain.api
        // PUT, DELETE and POST have their own endpoints; GET and every other method fall back to
        // the get endpoint.
        val endpoint = when (method) {
            HttpMethod.PUT -> "/v1.5.9/system/put"
            HttpMethod.DELETE -> "/v1.5.9/system/delete"
            HttpMethod.POST -> "/v1.5.9/system/post"
            else -> "/v1.5.9/system/get"
        }
        // terminalflag is always 1; the encrypted blob is the only carrier of the real path.
        val queryParams = mapOf("data" to encodedData, "terminalflag" to 1)
        return buildUrlWithParams(baseApi + endpoint, queryParams)
    }

    /**
     * POST to the API domain with no caching, the default for most write calls.
     */
    fun <T : BaseResult> postRequestDefault(context: Context?, path: String, parameters: Map<String, Any>?, callback: ResultCallback<T>?) {
        postRequest(context, path, parameters, null, callback, ApiDomain.API)
    }

    /**
     * Adds clientType, channel and version, overwriting any values already under those keys.
     */
    fun addCommonParams(map: MutableMap<String, Any>?): MutableMap<String, Any> {
        // With a non-null map the same instance is changed and returned; with null a new ordered
        // map is created.
        val parameters = map ?: LinkedHashMap()
        parameters["clientType"] = "1"
        parameters["channel"] = "Official"
        parameters["version"] = "2.4.5"
        return parameters
    }

    /**
     * Plain String.compareTo, so keys sort by character code: uppercase before lowercase, e.g.
     * "Zone" before "apikey".
     */
    private fun compareKeys(key1: String, key2: String): Int {
        return key1.compareTo(key2)
    }

    /**
     * A null map leaves the URL unchanged; otherwise each value's toString() is appended and
     * encoded by Uri.Builder.
     */
    fun buildUrlWithParams(url: String, params: Map<String, Any>?): String {
        val uriBuilder = Uri.parse(url).buildUpon()
        if (params != null) {
            for (key in params.keys) {
                // Keys already in the URL are not replaced; a repeated name is appended as a
                // second parameter.
                uriBuilder.appendQueryParameter(key, params[key].toString())
            }
        }
        return uriBuilder.toString()
    }

    /**
     * Builds the sign header: a sorted key=value string made from apikey, timestamp, nonce and the
     * body fields, then hashed by Md5.md5.
     */
    fun generateSign(timeStr: String, nonce: String, bodyParams: Map<String, Any>? = null, uidOverride: String? = null): String {
        try {
            // An explicit uid (from a UserInfoBean passed to sendPostRequest) takes priority over
            // the stored session user.
            val userUid = if (uidOverride != null) uidOverride else UserSession.instance.getUserInfo()?.uid
            // With no uid available, nothing is signed and an empty string is returned.
            if (userUid != null) {
                // The api key is a rotation of the uid, offset by its digit sum.
                val digitSum = userUid.toCharArray().sumOf { c -> Integer.parseInt(c.toString()) }
                // Every uid character must be a digit, or parseInt throws and the sign becomes "".
                // The result is 0 to 7; e.g. "123456789012" has a digit sum of 48, giving 49 % 8 =
                // 1.
                val splitIndex = (digitSum + 1) % 8
                // Takes the last splitIndex characters; for the example uid that is "2", and with
                // splitIndex 0 it is empty.
                val prefix = userUid.substring(userUid.length - splitIndex)
                // Takes the first 12 - splitIndex characters, so the key is always 12 long, e.g.
                // "2" + "12345678901" = "212345678901"; a uid shorter than 12 throws and the sign
                // is "".
                val suffix = userUid.substring(0, 12 - splitIndex)
                val apiKey = prefix + suffix
                // Sorted map, so the signed string lists keys in ascending order no matter how
                // callers inserted them.
                val signMap = TreeMap<String, String>(Comparator<String> { key1, key2 -> compareKeys(key1, key2) })
                signMap["apikey"] = apiKey
                signMap["timestamp"] = timeStr
                signMap["nonce"] = nonce
                // A body key named apikey, timestamp or nonce replaces the value set above, since
                // map keys are unique.
                if (bodyParams != null && bodyParams.isNotEmpty()) {
                    for (param in bodyParams.keys) {
                        val paramValue = bodyParams[param]
                        // Lists are turned into JSON with map fields sorted, so both sides can
                        // produce the same text for nested maps.
                        if (paramValue is ArrayList<*>) {
                            signMap[param] = JSON.toJSONString(paramValue, SerializerFeature.MapSortField)
                        } else {
                            // Other values use toString(); a null value is signed as "null" and a
                            // File as its path.
                            signMap[param] = paramValue.toString()
                        }
                    }
                }
                // Joins entries as "k1=v1&k2=v2&", e.g. apikey, nonce and timestamp give
                // "apikey=…&nonce=…&timestamp=…&".
                val signBuilder = StringBuilder()
                for (key in signMap.keys) {
                    signBuilder.append(key + "=" + signMap[key])
                    signBuilder.append("&")
                }
                // The map always holds at least three entries, so a trailing "&" always exists and
                // is cut off before hashing.
                return Md5.md5(signBuilder.substring(0, signBuilder.lastIndexOf("&")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also reached when any step above throws, so callers get an empty sign instead of an
        // exception.
        return ""
    }

    /**
     * Sends form fields and files as a multipart POST; the path still travels encrypted in the
     * URL, but the fields are not encrypted.
     */
    fun <T : BaseResult> postMultipart(context: Context?, path: String, parameters: Map<String, Any>, callback: ResultCallback<T>?) {
        val requestUrl = buildUrl(HttpMethod.POST, path)
        val request = PostRequest<T>(requestUrl)
            .retryCount(0)
            .tag(context)
            .cacheMode(CacheMode.NO_CACHE)
        // Each value is sent by its runtime type, so one map can mix text fields and file uploads.
        for (key in parameters.keys) {
            val value = parameters[key]
            when (value) {
                is File -> request.params(key, value)
                is List<*> -> try {
                    // A list whose first element is not a File is sent as one text field, e.g.
                    // "[1, 2]"; a list starting with a File is cast to List<File> and uploaded as
                    // files.
                    if (value.isEmpty() || value[0] !is File) {
                        request.params(key, value.toString())
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        request.addFileParams(key, value as? List<File>)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                else -> request.params(key, value.toString())
            }
        }
        // Signing covers the original parameters map, so File values are signed by their path
        // string.
        if (UserSession.instance.hasUserInfo()) {
            request.headers("Authorization", UserSession.instance.token)
            addSignHeaders(request, parameters, null)
        }
        // Passing the request lets TokenAwareCallback resend this multipart POST after a token
        // swap.
        request.execute(wrapCallback(context, callback, request))
    }

    /**
     * Every non-GET sender goes through here, so 401, 550 and 553 handling applies to them but not
     * to executeGet.
     */
    fun <T : BaseResult> wrapCallback(context: Context?, callback: ResultCallback<T>?, request: PostRequest<T>? = null, params: Map<String, Any>? = null): ResultCallback<T> {
        // The result class is taken from the caller's callback; with no callback it is null.
        return TokenAwareCallback(callback, context, request, params, callback?.resultClass)
    }

    /**
     * Unlike most senders, url here is a path that buildUrl turns into the delete endpoint; the
     * body is the encrypted JSON of parameters.
     */
    fun <T : BaseResult> deleteRequest(context: Context?, url: String, parameters: Map<String, Any>?, callback: ResultCallback<T>?) {
        val requestUrl = buildUrl(HttpMethod.DELETE, url)
        // A null parameters map is serialised by fastjson and encrypted like any other body.
        val body = JSON.toJSONString(parameters)
        val encodedData = ListUtils.encrypt(body, "REPLACE_WITH_ENCRYPTION_KEY")
        val request = DeleteRequest<T>(requestUrl)
            .retryCount(0)
            .tag(context)
            .upJson(encodedData)
            .cacheMode(CacheMode.NO_CACHE)
        // Same header steps as putAttention: nothing is added without a stored user.
        if (UserSession.instance.hasUserInfo()) {
            request.headers("Authorization", UserSession.instance.token)
            if (UserSession.instance.hasUserInfo()) {
                val timestamp = (System.currentTimeMillis() + serverTimeOffset).toString()
                val nonce = random.nextLong().toString()
                request.headers("timestamp", timestamp)
                request.headers("nonce", nonce)
                request.headers("sign", generateSign(timestamp, nonce, parameters))
            }
        }
        // No request is passed, so a token swap on 401 cannot resend this DELETE.
        request.execute(wrapCallback(context, callback))
    }

    /**
     * Sets timestamp, nonce and sign headers; an explicit user allows signing even when no session
     * is stored.
     */
    fun <T : BaseResult> addSignHeaders(request: PostRequest<T>?, bodyParams: Map<String, Any>?, user: UserInfoBean?) {
        // Without either an explicit user or a session, the request goes out unsigned.
        if (user == null && !UserSession.instance.hasUserInfo()) return
        // Timestamp and nonce are created once and used both as headers and inside the sign, so
        // the server can recompute the same hash.
        val timestamp = (System.currentTimeMillis() + serverTimeOffset).toString()
        val nonce = random.nextLong().toString()
        request?.headers("timestamp", timestamp)
        request?.headers("nonce", nonce)
        // A null request is skipped by the safe calls, but a sign is still computed.
        request?.headers("sign", generateSign(timestamp, nonce, bodyParams, user?.uid))
    }

    /**
     * Shared POST path: the encrypted route goes in the URL, the encrypted JSON body is the
     * payload, and optional caching, auth and signing are added.
     */
    fun <T : BaseResult> sendPostRequest(context: Context?, path: String, user: UserInfoBean?, queryParams: Map<String, Any>?, bodyParams: Map<String, Any>?, cacheMode: CacheMode?, callback: ResultCallback<T>?, domain: ApiDomain) {
        val requestUrl = buildUrl(HttpMethod.POST, path, queryParams, domain)
        // A null map gives an empty body; an empty map still gives "{}" and is encrypted.
        val body = if (bodyParams == null) "" else JSON.toJSONString(bodyParams)
        // Only a truly empty body is left unencrypted and passed on as null.
        val encodedData = if (TextUtils.isEmpty(body)) null else ListUtils.encrypt(body, "REPLACE_WITH_ENCRYPTION_KEY")
        // Caching is enabled only for a mode other than NO_CACHE; then the response is kept for a
        // fixed 7 days whatever the caller wants.
        val request = if (cacheMode != null && cacheMode != CacheMode.NO_CACHE) {
            // The cache key adds the plain body fields to the URL, so the same path with different
            // bodies is cached separately.
            val cacheKey = buildUrlWithParams(requestUrl, bodyParams)
            PostRequest<T>(requestUrl)
                .retryCount(0)
                .tag(context)
                .upJson(encodedData)
                .cacheKey(cacheKey)
                .cacheMode(cacheMode)
                .cacheTime(604800000L)
        } else {
            PostRequest<T>(requestUrl)
                .retryCount(0)
                .tag(context)
                .upJson(encodedData)
                .cacheMode(CacheMode.NO_CACHE)
        }
        // A token on an explicit user wins; otherwise the session token is used, and with neither
        // no Authorization header is sent.
        if (user?.token != null) {
            request.headers("Authorization", user.token)
        } else if (UserSession.instance.hasUserInfo()) {
            request.headers("Authorization", UserSession.instance.token)
        }
        // Signed over the plain bodyParams, not the encrypted body.
        addSignHeaders(request, bodyParams, user)
        // Passing request and bodyParams lets TokenAwareCallback resend the same request and lets
        // the 553 handling reuse them.
        request.execute(wrapCallback(context, callback, request, bodyParams))
    }

    /**
     * Sends a GET whose default cache time depends on the mode: 3 days for IF_NONE_CACHE_REQUEST
     * and 7 days otherwise; GETs are never signed.
     */
    fun <T : BaseResult> executeGet(
        context: Context?,
        path: String,
        parameters: Map<String, Any>? = null,
        cacheMode: CacheMode? = null,
        cacheTime: Long = if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) 259200000L else 604800000L,
        callback: ResultCallback<T>? = null,
        domain: ApiDomain = ApiDomain.API,
        timeoutSeconds: Long? = null
    ) {
        val requestUrl = buildUrl(HttpMethod.GET, path, parameters, domain)
        // With NO_CACHE the key is empty; any other mode, including null, uses the full encrypted
        // URL as the key.
        val cacheKey = if (cacheMode == CacheMode.NO_CACHE) "" else requestUrl
        val request = GetRequest<T>(requestUrl)
            .tag(context)
            .cacheKey(cacheKey)
            .cacheMode(cacheMode ?: CacheMode.NO_CACHE)
            .cacheTime(cacheTime)
        if (UserSession.instance.hasUserInfo()) {
            request.headers("Authorization", UserSession.instance.token)
        }
        // Splits the value into three equal timeouts, e.g. 9 gives 3 seconds each for read, write
        // and connect; values under 3 round down to 0.
        if (timeoutSeconds != null) {
            val okHttpClient = OkHttpClient.Builder()
            // Each call builds its own OkHttpClient, so these timeouts do not affect other
            // requests.
            okHttpClient.readTimeout(timeoutSeconds / 3, TimeUnit.SECONDS)
            okHttpClient.writeTimeout(timeoutSeconds / 3, TimeUnit.SECONDS)
            okHttpClient.connectTimeout(timeoutSeconds / 3, TimeUnit.SECONDS)
            request.client(okHttpClient.build())
        }
        // The callback is used as is, not wrapped by wrapCallback, so GET errors skip the
        // 401/550/553 handling.
        if (callback != null) {
            request.execute(callback)
        } else {
            request.execute(EmptyCallback<T>())
        }
    }

    /**
     * Forwards to executeGet with the default cache time for the given mode.
     */
    fun <T : BaseResult> requestCached(context: Context?, path: String, parameters: Map<String, Any>? = null, cacheMode: CacheMode? = null, callback: ResultCallback<T>?, domain: ApiDomain = ApiDomain.API) {
        executeGet(context, path, parameters, cacheMode, callback = callback, domain = domain)
    }

    /**
     * Wraps a caller's callback so auth-related error codes are handled centrally before the
     * caller sees them; request and params are kept so a failed POST can be resent.
     */
    class TokenAwareCallback<T : BaseResult>(
        private val callback: ResultCallback<T>?,
        private val context: Context?,
        private val request: PostRequest<T>?,
        private val params: Map<String, Any>?,
        resultClass: Class<*>?
    ) : ResultCallback<T>(resultClass) {
        /**
         * Results are forwarded unchanged; a null inner callback makes this a no-op.
         */
        override fun onResult(result: T?) {
            callback?.onResult(result)
        }

        /**
         * Handles codes 401, 550 and 553 before passing the code to the inner callback; null and
         * 200 are only forwarded.
         */
        override fun showErrorToast(code: Int?, detail: String?) {
            // Codes other than the three handled ones just fall through to the forward at the end.
            if (code != null && code != 200) {
                when (code) {
                    401 -> {
                        // The server may send a replacement token; resend once with it, otherwise log out.
                        var didRefresh = false
                        // An empty detail can carry no replacement token, so it leads straight to
                        // logout.
                        if (!TextUtils.isEmpty(detail)) {
                            val now = System.currentTimeMillis()
                            // Only one swap per hour is accepted; a second 401 within that hour
                            // logs the user out even if it carries a new token.
                            if (now - LiveApi.lastTokenRefreshTime > 3600000L) {
                                try {
                                    if (detail!!.startsWith("JWT-REPLACE:")) {
                                        didRefresh = true
                                        // The prefix is exactly 12 characters, so the rest, after
                                        // trimming, is used as the new token.
                                        val newToken = detail.substring(12).trim()
                                        val userInfo = UserSession.instance.getUserInfo()
                                        userInfo?.token = newToken
                                        val userManager = UserSession.instance
                                        // Saves the updated user info, so later requests read the
                                        // new token from the session.
                                        userManager.saveUserInfo(userManager.getUserInfo())
                                        LiveApi.lastTokenRefreshTime = now
                                        // Replaces the header on the same request object before
                                        // resending it.
                                        request?.headers("Authorization", newToken)
                                        // The resend's wrapper has no request, so a second 401 on
                                        // it cannot trigger another resend.
                                        request?.execute(LiveApi.wrapCallback(context, callback))
                                        // Only returns when a resend happened; with no request the
                                        // code skips logout and still forwards the error to the
                                        // inner callback.
                                        if (request != null) return
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // A 401 that did not swap the token ends the session: show a toast, clear
                        // the user and maybe open login.
                        if (!didRefresh) {
                            ToastUtils.showToast(2131820625)
                            UserSession.instance.logout()
                            // Only an Activity context can open the login page; other contexts
                            // just log out.
                            if (context != null && context is Activity) {
                                try {
                                    // Does not open login when the login screen or the quick-login
                                    // screen is already showing.
                                    if (context !is LoginActivity && OnePassLoginHelper.findCurrentActivity() !is YDQuickLoginActivity) {
                                        val now = System.currentTimeMillis()
                                        // Opens login at most once per 10 minutes (600000 ms), so
                                        // a burst of 401s from parallel calls opens only one login
                                        // page.
                                        if (now - LiveApi.lastLoginPromptTime > 600000L) {
                                            OnePassLoginHelper.goToLoginPage(context)
                                            LiveApi.lastLoginPromptTime = now
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Code 550 always logs out, with no retry or login prompt.
                    550 -> {
                        ToastUtils.showToast(2131821099)
                        UserSession.instance.logout()
                    }
                    553 -> {
                        // Fetch the server time first, then hand over to the resend action.
                        val resendAction = PostGiftAction(request, params, context, callback)
                        // Passes null as the timeout, so the time request uses the shared client.
                        LiveApi.getSystemTime(context, NumericTimeCallback(resendAction, StringDataResult::class.java), null)
                    }
                }
            }
            // Reached for every code except a 401 that resent the request, so callers still see
            // handled errors.
            callback?.showErrorToast(code, detail)
        }

        /**
         * Data is forwarded unchanged to the inner callback.
         */
        override fun handleData(response: T) {
            callback?.handleData(response)
        }

        override fun onFinish() {
            callback?.onFinish()
        }
    }

    /**
     * Used by executeGet when no callback is given; it has no result class and ignores the data.
     */
    class EmptyCallback<T : BaseResult> : ResultCallback<T>(null) {
        override fun handleData(response: T) {
        }
    }
}
