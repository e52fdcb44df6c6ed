package app.live.util

import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.ScorePayloadBean
import com.evrobex.mitebex.utils.BaseCustemMsgBean

/**
 * Reads the custom IM messages that the backend sends. A message is a JSON object whose
 * businessType names its bean in com.evrobex.mitebex.utils, with or without the "Bean" suffix
 * (ScoreDataChanged or ScoreDataChangedBean, userGiftGiving); a score change carries its matches
 * as a JSON array in payload.
 */
object MessageParser {

    private const val BEAN_PACKAGE = "com.evrobex.mitebex.utils."

    /** The message as its bean; null for an empty text or a type no bean stands for. */
    fun parseCustomMessage(text: String?): BaseCustemMsgBean? {
        if (text.isNullOrEmpty()) return null
        val type = JSON.parseObject(text).getString("businessType") ?: return null
        val beanClass = listOf(type, type + "Bean").firstNotNullOfOrNull { name ->
            try {
                Class.forName(BEAN_PACKAGE + name).takeIf { BaseCustemMsgBean::class.java.isAssignableFrom(it) }
            } catch (e: ClassNotFoundException) {
                null
            }
        } ?: return null
        return JSON.parseObject(text, beanClass) as BaseCustemMsgBean
    }

    /** The score changes of a ScoreDataChanged message, for the score lists. */
    fun parseScorePayloads(topic: String?, payload: String?): List<ScorePayloadBean>? {
        if (payload.isNullOrEmpty()) return null
        return JSON.parseArray(payload, ScorePayloadBean::class.java)
    }

    /** The same changes as match headers (id, scores, half scores, state), for the match detail and the live room. */
    fun parseBallInfoList(topic: String?, payload: String?): List<BallInfoBean>? =
        parseScorePayloads(topic, payload)?.map {
            BallInfoBean(it.awayHalfScore.toString(), it.awayScore.toString(), null, null, null, it.matchId, it.matchState.toString(), null,
                it.homeHalfScore.toString(), it.homeScore.toString(), null, null, null, null, it.matchStateStr, null, null, null, null, null, null, null)
        }
}
