/*
 * Loads match score lists from the score API, turns each row of string fields into a
 * MatchScoreBean, marks followed matches and caches the result in memory per type and date for 30
 * seconds. loadScores chooses between the cache and the network. On the network path, parsing runs
 * on a new thread; fetchFollowedIds then reuses or refetches followedMatchIds, and storeAndFilter
 * writes the cache before filterByLeague trims the list by saved league ids. Type 4 skips the
 * followed-id lookup and marks every match followed. Score settings, and league filters for types
 * other than 2 and 3, are kept in MMKV, while filters for 2 and 3 live in filterCache. State is
 * shared across threads, and only scoreCache access and dateFormat are synchronized.
 */
package app.live.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.MatchIdBean
import com.evrobex.mitebex.model.MatchImmediateResult
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.NumberListResult
import com.evrobex.mitebex.model.QueryFollowsSuccessEvent
import com.evrobex.mitebex.model.QueryScoresSuccessEvent
import com.evrobex.mitebex.model.ScheduleLiveBean
import com.evrobex.mitebex.model.ScoreSettingBean
import com.evrobex.mitebex.model.SelectMatchIdBean
import java.text.SimpleDateFormat
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

object MatchScoreManager {
    /**
     * Returns the object itself, so MatchScoreManager.instance and MatchScoreManager reach the
     * same state.
     */
    val instance: MatchScoreManager
        get() = this
    /**
     * Fallback from loadSetting when nothing is stored; once returned it is also held in
     * scoreSetting, so edits to it affect later reads.
     */
    private val defaultSetting = ScoreSettingBean()
    var currentDate: String? = null // 立即比比分当前请求的日期
    var lastType: Int? = 0 // 立即比比分当前请求的type
    /**
     * Filled lazily by loadSetting and replaced by saveSetting.
     */
    private var scoreSetting: ScoreSettingBean? = null
    /**
     * Parsed lists keyed by loadScores' cacheDate; scoreCacheTime holds the request start time for
     * the same key, and both maps are only touched under the scoreCache lock.
     */
    private val scoreCache = LinkedHashMap<String, List<MatchScoreBean>>()
    private val scoreCacheTime = LinkedHashMap<String, Long>()
    /**
     * Shifted date (see fetchFollowedIds) of the last successful followed-id fetch; empty until
     * then.
     */
    private var todayDate = ""
    /**
     * null means the followed ids must be fetched again; reset sets it back to null.
     */
    var followedMatchIds: MutableList<Long>? = null
    /**
     * Filter keys built by saveFilterLeagueIds mapped to JSON arrays of league id strings, for
     * types 2 and 3 only; being a plain map, it is lost when the process ends.
     */
    val filterCache = LinkedHashMap<String, String>() // 赛程、赛果筛选缓存的id

    /**
     * SimpleDateFormat is not thread-safe, so every use below is wrapped in
     * synchronized(dateFormat).
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("yyyy-MM-dd") // 当前比分默认日期

    /**
     * 加载数据
     *
     * @param cancelCache  为false时不使用缓存，直接请求
     * @param filterLeague 是否筛选已选择的联赛
     */
    fun loadScores(
        context: Context,
        type: Int?,
        date: String?,
        cancelCache: Boolean?,
        filterLeague: Boolean?,
        callback: (List<MatchScoreBean>?) -> Unit
    ) {
        // 保存加载类型和日期
        lastType = type
        // Both are stored before any cache check, so they reflect the last request even when it
        // later fails.
        currentDate = date

        // Taken before the request, so cache age counts from when loading started rather than when
        // parsing finished.
        val time = System.currentTimeMillis()
        val finalDate = date ?: ""
        // The escaped dollar makes type 1 keys start with a literal "$0", keeping them apart from
        // type 0: with date D, type 0 gives "0D", type 1 gives "$0D" and type 3 gives "3D". A null
        // type gives "nullD".
        val cacheDate = if (type == 1) "\$0$finalDate" else "${type}${finalDate}"
        val list = synchronized(scoreCache) { scoreCache[cacheDate] }
        // A key with no stored time counts as 0, so period becomes huge and forces a refresh.
        val t = synchronized(scoreCache) { scoreCacheTime[cacheDate] } ?: 0L
        val period = time - t
        // cancelCache=false或缓存为空或缓存大于30s，刷新数据；type=4不缓存
        if (cancelCache == false || list == null || period > 30_000 || type == 4) {
            val requester = LiveApi.instance
            val requestType = type ?: 0
            val resultCallback = object : ResultCallback<MatchImmediateResult>(MatchImmediateResult::class.java) {
                override fun onSuccess(response: MatchImmediateResult) {
                    // Parsing runs on a new thread, so callback, the EventBus posts and
                    // storeAndFilter all run off the thread that delivered the response.
                    Thread {
                        val matches = ArrayList<MatchScoreBean>()
                        // Types 5 and 6 send 13-field rows, while the rest need at least 26
                        // fields. Shorter rows are skipped silently, and a row with a bad field,
                        // such as an invalid color string that makes Color.parseColor throw, is
                        // dropped after its stack trace is printed.
                        if (type == 5 || type == 6) {
                            response.data?.forEach {
                                if (it.size >= 13) {
                                    try {
                                        val match = MatchScoreBean().apply {
                                            matchId = NumberParser.parseLong(it[0])
                                            leagueId = NumberParser.parseLong(it[1])
                                            leagueColor = Color.parseColor(it[2])
                                            leagueLetter = it[3]
                                            gameState = NumberParser.parseInt(it[4])
                                            gameStateStr = it[5]
                                            matchTime = NumberParser.parseLong(it[6])
                                            leagueNames = JSON.parseArray(it[7], String::class.java)
                                            homeNames = JSON.parseArray(it[8], String::class.java)
                                            awayNames = JSON.parseArray(it[9], String::class.java)
                                            isImportant = NumberParser.parseInt(it[10])
                                            isOdds = NumberParser.parseInt(it[11])
                                            isNorth = NumberParser.parseInt(it[12])
                                        }
                                        match.stateStrToTimeMin()
                                        match.parseScore()
                                        matches.add(match)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else {
                            val cur = response.data
                            cur?.forEach {
                                if (it.size >= 26) {
                                    try {
                                        val match = MatchScoreBean().apply {
                                            matchId = NumberParser.parseLong(it[0])
                                            leagueId = NumberParser.parseLong(it[1])
                                            leagueColor = Color.parseColor(it[2])
                                            leagueLetter = it[3]
                                            gameState = NumberParser.parseInt(it[4])
                                            gameStateStr = it[5]
                                            matchTime = NumberParser.parseLong(it[6])
                                            leagueNames = JSON.parseArray(it[7], String::class.java)
                                            homeNames = JSON.parseArray(it[8], String::class.java)
                                            awayNames = JSON.parseArray(it[9], String::class.java)
                                            homeRanking = it[10]
                                            awayRanking = it[11]
                                            odds = it[12]
                                            totalScore = it[13] // 总比分
                                            halfScore = it[14] // 半场比分
                                            cornerScore = it[15] // 角球比分
                                            homeRedCard = NumberParser.parseInt(it[16])
                                            awayRedCard = NumberParser.parseInt(it[17])
                                            homeYellowCard = NumberParser.parseInt(it[18])
                                            awayYellowCard = NumberParser.parseInt(it[19])
                                            isHot = NumberParser.parseInt(it[20])
                                            isImportant = NumberParser.parseInt(it[21])
                                            isOdds = NumberParser.parseInt(it[22])
                                            isNorth = NumberParser.parseInt(it[23])
                                            liveInfo = JSON.parseObject(
                                                it[24],
                                                MatchScoreBean.LiveInfo::class.java
                                            )// 房间信息
                                            this.hasAnimation = NumberParser.parseInt(it[25]) // 是否有动画
                                            // Rows with 26 or 27 fields leave isQb and isRy at the
                                            // bean's defaults.
                                            if (it.size >= 28) {
                                                isQb = NumberParser.parseInt(it[26])
                                                isRy = NumberParser.parseInt(it[27])
                                            }
                                        }
                                        match.stateStrToTimeMin()
                                        match.parseScore()
                                        matches.add(match)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }

                        // The followed list needs no id lookup: every match is flagged followed,
                        // and the event carries the row count.
                        if (type == 4) { // 已关注，设置全部已关注
                            EventBus.getDefault().post(QueryFollowsSuccessEvent(matches.size))
                            matches.forEach {
                                it.isFollowed = true
                            }
                            storeAndFilter(
                                matches,
                                cacheDate,
                                time,
                                type,
                                date,
                                filterLeague,
                                callback
                            )
                        } else {
                            // Other types wait for the followed flags before caching, so the
                            // stored lists already carry isFollowed.
                            fetchFollowedIds(context, matches) {
                                storeAndFilter(
                                    matches,
                                    cacheDate,
                                    time,
                                    type,
                                    date,
                                    filterLeague,
                                    callback
                                )
                            }
                        }
                        // Posted as soon as fetchFollowedIds has been started, without waiting for
                        // its callback; only type 0 posts this event.
                        if (type == 0) {
                            EventBus.getDefault().post(QueryScoresSuccessEvent(matches))
                        }
                    }.start()
                }

                // On error the caller receives null and the cache is left unchanged.
                override fun showErrorToast(code: Int?, msg: String?) {
                    super.showErrorToast(code, msg)
                    callback(null)
                }
            }
            val params: HashMap<String, Any> = LinkedHashMap()
            if (date != null) {
                params["date"] = date
            }
            // The default time zone id from Calendar is added for every non-followed request.
            val timezone = Calendar.getInstance().timeZone.id
            if (timezone != null) {
                params["timezone"] = timezone
            }
            // The followed list goes through postRequest with only the common params, so date and
            // timezone are not sent, and requestCached is not used.
            if (requestType == 4) {
                requester.postRequest(
                    context,
                    "api/v1.4.1/fbScore/matchFollowLists",
                    requester.addCommonParams(null),
                    null,
                    resultCallback,
                    LiveApi.ApiDomain.SCORE
                )
            } else {
                requester.addCommonParams(params)
                if (requestType == 5) {
                    params["matchType"] = 1
                } else if (requestType == 6) {
                    params["matchType"] = 2
                }
                // A null type was mapped to 0 above, so it uses the matchImmediate path but caches
                // under a "null" key; any type outside 0–3, 5 and 6 gets an empty path.
                val path = when (requestType) {
                    0, 1 -> "api/v1.4.1/fbScore/matchImmediate"
                    2 -> "api/v1.4.1/fbScore/matchSchedule"
                    3 -> "api/v1.4.1/fbScore/matchFruit"
                    5, 6 -> "api/v2.2.0/matchScheduleList"
                    else -> ""
                }
                requester.requestCached(
                    context,
                    path,
                    params,
                    null,
                    resultCallback,
                    LiveApi.ApiDomain.SCORE
                )
            }
        } else {
            // On a cache hit the followed flags are refreshed in place on the cached objects
            // before filtering, so the cache also sees the new flags.
            fetchFollowedIds(context, list) {
                callback(filterByLeague(list, type, date, filterLeague))
            }
        }
    }

    /**
     * 请求关注列表, 并检查数据是否关注赋值
     */
    fun fetchFollowedIds(
        context: Context,
        matches: List<MatchScoreBean>,
        callback: (List<MatchScoreBean>?) -> Unit
    ) {
        // Without user info, the list is passed back unchanged and synchronously on the caller's
        // thread.
        val session = UserSession.instance
        if (session.hasUserInfo()) {
            // The day boundary is shifted back 12 hours, so the date changes at noon: at 09:00 the
            // formatted date is still the previous day, and at 12:00 it becomes the current one.
            val currTimeMillis = System.currentTimeMillis() - 12 * 60 * 60 * 1000
            val currDate = synchronized(dateFormat) { dateFormat.format(currTimeMillis) }
            // Ids are refetched only the first time or once the shifted date has moved; otherwise
            // the stored ids are reused.
            if (followedMatchIds == null || currDate != todayDate) { // 第一次查询或跨天需重新查询关注
                LiveApi.instance.postRequest(
                    context,
                    "api/v1.4.1/fbScore/matchFollowIds",
                    null, null,
                    FollowIdsRequest(currDate, matches, callback),
                    LiveApi.ApiDomain.SCORE
                )
            } else {
                // Reused ids are still applied on a new thread, so in this branch callback runs
                // off the caller's thread.
                Thread {
                    markFollowed(matches, followedMatchIds)
                    callback(matches)
                }.start()
            }
        } else {
            callback(matches)
        }
    }

    /**
     * Stores the fetched ids and the shifted date they belong to, then marks the given matches and
     * passes them on to callback.
     */
    class FollowIdsRequest(
        val currDate: String,
        val matches: List<MatchScoreBean>,
        val callback: (List<MatchScoreBean>?) -> Unit
    ) : ResultCallback<NumberListResult>(NumberListResult::class.java) {
        /**
         * On error, matches are passed on with their flags unchanged, and followedMatchIds and
         * todayDate are left alone, so the next call tries again.
         */
        override fun showErrorToast(code: Int?, msg: String?) {
            super.showErrorToast(code, msg)
            callback(matches)
        }

        override fun onSuccess(response: NumberListResult) {
            val list = response.data
            // Null data is stored as an empty list, which stops refetching until the date shifts.
            // markFollowed still receives the raw null and leaves the flags untouched, and the
            // event then reports a null count.
            if (list == null) {
                followedMatchIds = ArrayList<Long>()
            } else {
                followedMatchIds = list
            }
            todayDate = currDate
            Thread {
                markFollowed(matches, list)
                EventBus.getDefault().post(QueryFollowsSuccessEvent(list?.size))
                callback(matches)
            }.start()
        }
    }

    /**
     * 数据保存缓存和过滤筛选联赛
     */
    private fun storeAndFilter(
        matches: List<MatchScoreBean>,
        cacheDate: String,
        time: Long,
        type: Int?,
        date: String?,
        filterLeague: Boolean?,
        callback: (List<MatchScoreBean>?) -> Unit
    ) {
        // The unfiltered list is cached, so a later cache hit can be filtered with different
        // league settings.
        synchronized(scoreCache) {
            scoreCache[cacheDate] = matches
            scoreCacheTime[cacheDate] = time
        }
        callback(filterByLeague(matches, type, date, filterLeague))
    }

    /**
     * Returns matches unchanged unless filterLeague is true and saved ids exist; otherwise it
     * keeps matches whose leagueId, as a string, is among the ids. For example, ids ["12"] keep a
     * match with leagueId 12 and drop one with leagueId 7.
     */
    fun filterByLeague(
        matches: List<MatchScoreBean>,
        type: Int?,
        date: String?,
        filterLeague: Boolean?
    ): List<MatchScoreBean> {
        if (filterLeague != true) {
            return matches
        }
        // 获取保存的联赛ID
        val ids = loadFilterLeagueIds(type, date)
        if ((!ids.isNullOrEmpty())) {
            val newList = ArrayList<MatchScoreBean>()
            matches.forEach {
                if (ids.contains(it.leagueId.toString())) {
                    newList.add(it)
                }
            }
            return newList
        }
        return matches
    }

    /**
     * 标记已关注
     */
    fun markFollowed(matches: List<MatchScoreBean>, list: List<Long>?) {
        if (list != null) {
            matches.forEach {
                it.isFollowed = false
                list.forEach { id ->
                    if (it.matchId == id) {
                        it.isFollowed = true
                    }
                }
            }
        }
    }

    /**
     * 获取比分设置
     */
    fun loadSetting(): ScoreSettingBean {
        // The first call reads MMKV, and a missing value falls back to defaultSetting, which is
        // held but not written until saveSetting runs; the !! throws if defaultMMKV returns null.
        if (scoreSetting == null) {
            scoreSetting = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")!!.decodeParcelable(
                "SCORE_SETTING_MANAGER",
                ScoreSettingBean::class.java
            ) ?: defaultSetting
        }
        return scoreSetting ?: defaultSetting
    }

    /**
     * 保存比分设置
     */
    fun saveSetting(setting: ScoreSettingBean) {
        // The memory copy is replaced before encoding, so loadSetting returns the new value right
        // away.
        scoreSetting = setting
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")!!
            .encode("SCORE_SETTING_MANAGER", setting)
    }

    /**
     * 重置数据
     */
    fun reset() {
        // Only cache times are cleared, so every cached list counts as stale and the next
        // loadScores refetches, while the lists themselves stay.
        synchronized(scoreCache) { scoreCacheTime.clear() }
        followedMatchIds = null
        loadSetting().prompt = 2
        saveSetting(loadSetting())
    }

    /**
     * 保存筛选联赛（赛程、赛果使用内存保存，否则使用MMKV保存）
     */
    fun saveFilterLeagueIds(bean: SelectMatchIdBean) {
        // An empty bean date falls back to today's unshifted date, using the same rule as
        // loadFilterLeagueIds, so both build the same key.
        val ids = bean.selectMatchID
        val date = if (TextUtils.isEmpty(bean.date)){
            synchronized(dateFormat) { dateFormat.format(System.currentTimeMillis()) }
        }else {
            bean.date
        }
        // For type 2 with an empty date, the key is this prefix followed by "2" and today's
        // formatted date.
        val key = "filter_league_ids_cache_key" + bean.type + date
        val idsString = JSON.toJSONString(ids)
        // 赛程、赛果只保存在内存
        if (bean.type == 2 || bean.type == 3) {
            filterCache[key] = idsString
        } else {
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")!!.encode(key, idsString)
        }
    }
    /**
     * 加载筛选联赛
     */
    fun loadFilterLeagueIds(type: Int?, date: String?): List<String>? {
        try {
            // This date rule matches saveFilterLeagueIds, so a filter saved without a date is
            // found again only on the same calendar day.
            val currDate = if (TextUtils.isEmpty(date)){
                synchronized(dateFormat) { dateFormat.format(System.currentTimeMillis()) }
            }else{
                date
            }
            val key = "filter_league_ids_cache_key" + type + currDate // 联赛缓存根据类型和日期缓存保存
            val idsString: String? = if (type == 2 || type == 3) {
                filterCache[key]
            } else {
                MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")!!.decodeString(key)
            }
            // A missing or empty stored string yields null, and a parse error is caught and also
            // yields null, which filterByLeague treats as no filter.
            if (!TextUtils.isEmpty(idsString)) {
                return JSON.parseArray(idsString, String::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * @param list
     * 解析赛程信息列表
     */
    fun parseScheduleList(list: List<List<String>>?): List<ScheduleLiveBean> {
        // Rows of 24 or more fields are parsed by position. Shorter rows still add a bean with
        // default values, while a row that throws part-way is left out entirely.
        val array: MutableList<ScheduleLiveBean> = ArrayList()
        if (list != null) {
            for (strList in list) {
                try {
                    val liveBean = ScheduleLiveBean()
                    if (strList.size > 23) {
                        liveBean.game_type = NumberParser.parseInt(strList[0])
                        liveBean.game_id = NumberParser.parseLong(strList[1])
                        liveBean.league_id = NumberParser.parseLong(strList[2])
                        liveBean.level = NumberParser.parseInt(strList[3])
                        liveBean.gtime = NumberParser.parseLong(strList[4])
                        liveBean.game_state = NumberParser.parseInt(strList[5])
                        liveBean.state_str = (strList[6])
                        liveBean.home_score = NumberParser.parseInt(strList[7])
                        liveBean.away_score = NumberParser.parseInt(strList[8])
                        liveBean.unionName = strList[9]
                        liveBean.homeTeamName = strList[10]
                        liveBean.awayTeamName = strList[11]
                        liveBean.league_logo = strList[12]
                        liveBean.home_team_logo = strList[13]
                        liveBean.away_team_logo = strList[14]
                        liveBean.is_hot = NumberParser.parseInt(strList[15])
                        liveBean.is_hot_team = NumberParser.parseInt(strList[16])
                        liveBean.is_jj = NumberParser.parseInt(strList[17])
                        liveBean.is_lx = NumberParser.parseInt(strList[18])
                        liveBean.is_betting = NumberParser.parseInt(strList[19])
                        liveBean.bet_num = strList[20]
                        liveBean.is_qb = NumberParser.parseInt(strList[21])
                        liveBean.is_ry = NumberParser.parseInt(strList[22])
                        liveBean.room = JSON.parseObject(strList[23], MatchIdBean::class.java)
                    }
                    array.add(liveBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return array
    }
}
