/*
 * Text helpers for chat and live content. Encoded links are turned into usable URLs with one of
 * two keys, and Unix-second timestamps become relative "ago" text or a formatted date. URLs found
 * in a substring are made into blue clickable spans on a SpannableString, each behind a confirm
 * dialog.
 */
package app.live.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.common.util.ListUtils
import com.tencent.jg.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import java.text.SimpleDateFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 文本处理工具类
 */
object TextLinkUtils {

    /**
     * Compiled on the first addLinkSpans call and reused afterwards.
     */
    private var linkPattern: Pattern? = null

    /**
     * 返回一个解密后的链接
     *
     * @param link url
     * @return 如果[link]以http开头，返回原[link]，否则返回解密后的链接，解密失败或[link]为空时返回null
     */
    fun linkify(link: String?) = decryptUrl(link, "YOUR_LINK_KEY")

    /**
     * Links starting with "http" (which covers "https") are returned as is; anything else is
     * decrypted, and a failed decrypt gives null instead of throwing.
     */
    private fun decryptUrl(link: String?, key: String): String? {
        return link?.let { url ->
            if (url.startsWith("http")) {
                url
            } else {
                try {
                    ListUtils.decrypt(url, key)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }

    fun decryptLiveUrl(link: String?) = decryptUrl(link, "YOUR_LIVE_LINK_KEY")

    /**
     * @param dateFormat 时间格式
     * @param timestamp 时间戳
     * @return 小于1分钟的显示1分钟前，小于1小时的显示xx分钟前，小于1天的显示xx小时前，否则显示时间[timestamp]转换后的[dateFormat]格式；[timestamp]为空时返回空字符串
     */
    fun formatCreateTime(dateFormat: SimpleDateFormat, timestamp: Long?): String {
        // The timestamp is in seconds; e.g. 7300 s ago is under a day and gives 7300/60/60 = 2,
        // "2小时前". Differences under 60, including future times, all show "1分钟前".
        return timestamp?.let {
            val now: Long = System.currentTimeMillis() / 1000 - it
            when {
                now < 60 -> "1分钟前"

                //小于1小时
                now < 60 * 60 -> "${now / 60}分钟前"

                //小于1天
                now < 60 * 60 * 24 -> "${now / 60 / 60}小时前"

                else -> dateFormat.format(timestamp * 1000)
            }
        } ?: ""
    }

    /**
     * 识别出链接并变色
     * @param text 要操作的字符串
     * @param offsetPosition 字符串在目标字符串的位置
     */
    fun addLinkSpans(
        context: Context,
        targetStringBuilder: SpannableString,
        text: String,
        offsetPosition: Int
    ) {
        // The final character class leaves out '.', ',', ';', '!', '?' and ':', so trailing
        // punctuation after a URL isn't made part of the link.
        val sBasicLinkPattern = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"
        linkPattern = linkPattern ?: Pattern.compile(sBasicLinkPattern.trim())
        // Matches run against text alone, so text must sit inside targetStringBuilder starting at
        // offsetPosition; otherwise spans land on the wrong characters or go past the end.
        val matcher: Matcher? =
            linkPattern?.matcher(text)
        while (matcher?.find() == true) {
            // 需要添加偏移量，不然替换多个相同字符串会出错
            val start = matcher.start() + offsetPosition
            val end = matcher.end() + offsetPosition
            val url = matcher.group()

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the URL outside the
            // clickable span.
            targetStringBuilder.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // Blue with no underline, so links stand out by colour only.
                    ds.color = context.resources.getColor(R.color.blue)
                    ds.isUnderlineText = false
                }

                // A tap doesn't open the link directly; the dialog asks first and only onConfirm
                // opens it.
                override fun onClick(widget: View) {
                    val appName = context.resources.getString(R.string.app_name)
                    val title = context.resources.getString(R.string.app_link_title) + appName
                    val contentTitle =
                        String.format(context.resources.getString(R.string.alert_ill_live_content), appName)
                    val dialog =
                        ConfirmDialog(context)
                    dialog.setTitle(title)
                    dialog.setContent(contentTitle)
                    dialog.setCancelText(context.resources.getString(R.string.pop_pick_cancel))
                    dialog.setOkText(context.resources.getString(R.string.alert_ill_live_go_on))
                    dialog.setListener(object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            if (context != null && url != null) {
                                try {
                                    val uri = Uri.parse(url)
                                    // ACTION_VIEW hands the URL to whatever app handles it; if
                                    // none is installed, the exception is caught and the tap does
                                    // nothing.
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    dialog.show()
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
