/*
 * Binds live-room chat rows of ten numeric item types, each mapped to a layout in init. convert
 * switches on ChatItem.itemType and builds colored SpannableStrings from the row's ChatBean. Types
 * 1, 5 and 10 share three helpers: a nickname binder or clickable nickname span, a rank-mark check
 * against prophesyRanks, and a team-tag stripper that shows an avatar from anchorAvatarUrl or
 * guestAvatarUrl. Those properties are read on every bind, so rows already on screen keep the old
 * values until they are rebound. Nickname taps are forwarded to itemChildClickListener with the
 * row position, and after the switch every type also updates the optional level badge.
 */
package app.live.adapter

import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.live.util.EmojiCache
import app.live.util.TextLinkUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ChatBean
import com.evrobex.mitebex.model.ProphesyRank
import com.evrobex.mitebex.model.ProphesyRankBean
import com.evrobex.mitebex.widgets.LevelView
import com.tencent.qcloud.tuikit.tuicontact.R as TuiContactR
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * Every layout reached by types 1, 5 and 10 must contain chat_item_nickname and iv_team_avatar,
 * because those are fetched with the non-null getView.
 */
class ChatMessageAdapter : BaseMultiItemQuickAdapter<ChatMessageAdapter.ChatItem, BaseViewHolder>() {

    /**
     * Receives nickname taps from NicknameClickableSpan (type 1) and from bindNickname's view
     * listener (types 5 and 10), with this adapter, the tapped view and the position captured at
     * bind time. While it is null, taps do nothing.
     */
    var itemChildClickListener: OnItemChildClickListener? = null
    /**
     * Used by stripTeamTag for messages starting with the first bracketed tag, while
     * guestAvatarUrl serves the second tag. When the matching URL is null, the tag is still
     * removed but no avatar is shown.
     */
    var anchorAvatarUrl: String? = null
    var guestAvatarUrl: String? = null

    /**
     * A row shows its iv_prophesy mark only when its ChatBean.uid equals the uid of some entry
     * here. A null or empty value hides the mark on every row.
     */
    var prophesyRanks: ProphesyRankBean? = null

    init {
        // Types 1, 3 and 4 reuse one message layout, and 7, 8 and 9 share another. These numbers
        // must match the when branches in convert.
        addItemType(1, R.layout.chat_list_item_msg)
        addItemType(2, R.layout.chat_list_item_tips)
        addItemType(3, R.layout.chat_list_item_msg)
        addItemType(4, R.layout.chat_list_item_msg)
        addItemType(5, R.layout.chat_list_item_emoji)
        addItemType(6, R.layout.chat_list_item_gift)
        addItemType(7, R.layout.chat_list_item_vipcome)
        addItemType(8, R.layout.chat_list_item_vipcome)
        addItemType(9, R.layout.chat_list_item_vipcome)
        addItemType(10, R.layout.chat_list_item_taskinfo)
        // Taps on the envelope frame of type 10 rows go through the base adapter's child-click
        // dispatch, not through itemChildClickListener.
        addChildClickViewIds(R.id.fl_redevelope)

    }

    /**
     * itemType picks both the layout and the convert branch. Branches 1 to 6 and 10 skip their
     * binding when chatBean is null.
     */
    class ChatItem(override val itemType: Int) : MultiItemEntity {
        var chatBean: ChatBean? = null
    }


    override fun convert(holder: BaseViewHolder, item: ChatItem) {
        when (item.itemType) {
            1 -> {
                val chatBean = item.chatBean
                if (chatBean != null) {
                    // A null nickname is replaced with an empty string on the bean itself, so the
                    // length math below never sees null.
                    if (chatBean.nickname == null) {
                        chatBean.nickname = ""
                    }
                    // Position in the data list at bind time, handed to the clickable span. If
                    // rows are inserted above this one, it needs a rebind before taps report the
                    // current index.
                    val index = getItemPosition(item)

                    bindProphesyMark(holder, chatBean)

                    // Also shows or hides the team avatar, and returns the message text with the
                    // team tag removed.
                    val text = stripTeamTag(holder, chatBean)

                    val p = chatBean.nickname + "：" + text
                    val spannableString
                    = SpannableString(p)
                    // The +1 makes the colored and clickable range cover the full-width colon too.
                    // For nickname "Amy", the range is 0 to 4 of "Amy：hi".
                    val nicknameLen = chatBean.nickname.length + 1
                    val color = if (chatBean.isAnchor) R.color.live_purple else R.color.app_color_gray_5
                    spannableString.setSpan(
                        ForegroundColorSpan(context.resources.getColor(color)),
                        0,
                        nicknameLen,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Clickable over the same range, so tapping the name and colon reports index
                    // through itemChildClickListener.
                    spannableString.setSpan(
                        NicknameClickableSpan(this, index),
                        0,
                        nicknameLen,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // nicknameLen is passed as the index where text begins inside spannableString.
                    TextLinkUtils.addLinkSpans(context, spannableString, text, nicknameLen)


                    val nicknameView = holder.getView<TextView>(R.id.chat_item_nickname)
                    holder.setText(R.id.chat_item_nickname, spannableString)
                    // A ClickableSpan only receives taps when its TextView uses
                    // LinkMovementMethod.
                    nicknameView.movementMethod = LinkMovementMethod.getInstance()
                    nicknameView.setHintTextColor(context.resources.getColor(TuiContactR.color.transparent))

                    holder.setGone(R.id.tv_anchor, !chatBean.isAnchor)
                }

            }
            2 -> {
                val chatBean = item.chatBean
                if (chatBean != null) {
                    // Tip rows show only the bean text; the shared level-badge step after the
                    // switch still runs.
                    holder.setText(R.id.chat_item_text, chatBean.text)
                }
            }
            3, 4, 6 -> {
                val chatBean = item.chatBean
                if (chatBean != null) {
                    if (chatBean.nickname == null) {
                        chatBean.nickname = ""
                    }
                    // Appends the join, leave or send phrase for the type. The else case is never
                    // reached, because only 3, 4 and 6 enter this branch.
                    val p = when (item.itemType) {
                        3 -> {
                            chatBean.nickname + context.getString(R.string.gift_come)
                        }
                        4 -> {
                            chatBean.nickname + context.getString(R.string.gift_leave)
                        }
                        6 -> {
                            chatBean.nickname + context.getString(R.string.gift_send)
                        }
                        else -> {
                            chatBean.nickname
                        }
                    }
                    val spannableString = SpannableString(p)
                    // There is no +1 here, so only the nickname itself turns blue. For example,
                    // "Amy" colors range 0 to 3.
                    val nicknameLen = chatBean.nickname.length
                    spannableString.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.live_blue)), 0,
                        nicknameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    holder.setText(R.id.chat_item_nickname, spannableString)

                    if (item.itemType == 6) {
                        val imageView = holder.getView<SimpleDraweeView>(R.id.gif_image)
                        val tvNum: TextView? = holder.getView(R.id.tv_gift_num)
                        // Gift rows also load the gift image and show the count as "x" plus
                        // giftNum, for example x5.
                        imageView.setImageURI(chatBean.giftImg)
                        tvNum?.text = "x" + chatBean.giftNum

                    }
                }
            }
            5 -> {
                // Fetched before the null check, so the emoji layout must contain iv_emoji.
                val iv_emoji = holder.getView<DraweeView<*>>(R.id.iv_emoji)
                val chatBean = item.chatBean
                if (chatBean != null) {
                    // Emoji rows use plain nickname text with a whole-view click listener instead
                    // of a span.
                    bindNickname(holder, chatBean, getItemPosition(item))

                    bindProphesyMark(holder, chatBean)

                    val text = stripTeamTag(holder, chatBean)

                    // The stripped text is used as the emoji lookup key. If EmojiCache has no
                    // match, uri is null and the controller is built without an image source.
                    var emojiHTTP = EmojiCache.findEmoji(text)?.imageUrl
                    val uri = emojiHTTP?.let { Uri.parse(it) }
                    // Auto-play makes animated emoji start as soon as they load.
                    val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build()
                    iv_emoji.controller= controller


                    holder.setGone(R.id.tv_anchor, !chatBean.isAnchor)



                }
            }
            7 -> {

                val message = item.chatBean
                // The text is highLight, nickname, normalStr, then the message text. The nickname
                // is gray and the message text red.
                val highLight = context.resources.getString(R.string.live_chat_congratulations)
                val normalStr = context.resources.getString(R.string.live_chat_winning_the_prize)


                val p = highLight + message?.nickname + normalStr + message?.text

                val spannableString = SpannableString(p)
                // nicknameLen is the end index of the nickname, not its length. With a highLight
                // of length 3, nickname "Bob" and a normalStr of length 4, gray covers 3 to 6 and
                // red starts at 10 and runs for the text's length.
                val nicknameLen = highLight.length + (message?.nickname?.length ?: 0)
                val btnStart = normalStr.length + nicknameLen
                val btnLen = btnStart + (message?.text?.length ?: 0)

                spannableString.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.app_color_gray_2)), highLight.length,
                    nicknameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannableString.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.live_red)), btnStart,
                    btnLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                holder.setText(R.id.task_item_nickname, spannableString)
            }
            8 -> {

                val nickname = item.chatBean?.nickname
                // The text is nickname, success phrase, bean text, then finish phrase. Only the
                // nickname range, 0 to its length, is gray.
                val p = nickname +
                        context.resources.getString(R.string.chat_msg_take_success) +
                item.chatBean?.text+
                context.resources.getString(R.string.task_finish)

                val spannableString = SpannableString(p)
                val nicknameLen = nickname?.length ?: 0
                spannableString.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.app_color_gray_2)), 0,
                    nicknameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.setText(R.id.task_item_nickname, spannableString)
            }

            9 -> {

                val message = item.chatBean
                val normalStr = context.resources.getString(R.string.live_chat_prediction)

                // The order is text, nickname, prediction phrase, then content. Gray covers the
                // nickname and red covers the content.
                val p = message?.text + message?.nickname + normalStr + message?.content

                val spannableString = SpannableString(p)
                val textLen = message?.text?.length ?: 0
                // Worked offsets: text "AB", nickname "Cat", a phrase of length 5 and content
                // "win" give gray from 2 to 5 and red from 10 to 13.
                val nicknameLen = textLen + (message?.nickname?.length ?: 0)
                val contentStart = normalStr.length + nicknameLen
                val contentEnd = contentStart + (message?.content?.length ?: 0)

                spannableString.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.app_color_gray_2)), textLen,
                    nicknameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannableString.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.live_red)), contentStart,
                    contentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                holder.setText(R.id.task_item_nickname, spannableString)
            }

            10 -> {
                val message = item.chatBean
                if (message != null) {
                    bindNickname(holder, message, getItemPosition(item))
                    bindProphesyMark(holder, message)

                    // Called only for its effect on the team avatar. The returned text is unused,
                    // so tv_redevelope shows the raw bean text.
                    stripTeamTag(holder, message)

                    holder.setGone(R.id.tv_anchor, !message.isAnchor)
                    holder.setText(R.id.tv_redevelope, message.text)

                    // Compared to true so that a null flag counts as unopened.
                    if (message.redEnvelopesOpened == true){
                        holder.setBackgroundResource(R.id.fl_redevelope, R.drawable.bg_opened)
                        holder.setImageResource(R.id.iv_open_redevelope, R.mipmap.ic_open)
                    }else{
                        holder.setBackgroundResource(R.id.fl_redevelope, R.drawable.bg_no_open)
                        holder.setImageResource(R.id.iv_open_redevelope, R.mipmap.ic_no_open)
                    }
                }
            }


        }

        // Runs for every type after the switch. getViewOrNull is used because only some layouts
        // include level_view, and a null or non-positive level hides the badge.
        val level = item.chatBean?.level
        holder.getViewOrNull<LevelView>(R.id.level_view)?.let {
            if (level != null && level > 0) {
                it.visibility = View.VISIBLE
                it.setLevel(level)
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Sets nickname-plus-colon text, colored purple for anchors and gray otherwise, and makes the
     * whole TextView report index through itemChildClickListener. A null nickname on the bean is
     * replaced with an empty string first.
     */
    private fun bindNickname(holder: BaseViewHolder, it: ChatBean, index: Int) {
        if (it.nickname == null) {
            it.nickname = ""
        }
        holder.setText(R.id.chat_item_nickname, it.nickname + "：")
        holder.setTextColorRes(
            R.id.chat_item_nickname,
            if (it.isAnchor) R.color.live_purple else R.color.app_color_gray_5
        )

        // Each bind replaces the previous listener, so a recycled view reports this row's index.
        // itemChildClickListener is read at click time, not at bind time.
        holder.getView<View>(R.id.chat_item_nickname).setOnClickListener { view ->
            itemChildClickListener?.onItemChildClick(
                this,
                view,
                index
            )
        }

    }




    /**
     * Scans prophesyRanks in order for an entry whose uid equals the message's uid and stops at
     * the first match. iv_prophesy is hidden when there is no match, including when the list is
     * null or empty.
     */
    private fun bindProphesyMark(
        holder: BaseViewHolder,
        chatBean: ChatBean
    ) {
        var visible = false
        val ranks = prophesyRanks
        if (ranks != null && !ranks.isEmpty()) {
            for (i in 0 until ranks.size) {
                val rank: ProphesyRank = ranks[i]
                if (rank.uid == chatBean.uid) {
                    visible = true
                    break
                }
            }
        }
        holder.setGone(R.id.iv_prophesy, !visible)
    }

    /**
     * 处理队伍的标记
     * @return bean中的文本去除了队伍文本的文字
     */
    private fun stripTeamTag(
        holder: BaseViewHolder,
        chatBean: ChatBean
    ): String {
        var display = false
        // Fetched unconditionally, so every layout passed here must contain iv_team_avatar.
        val avatarView = holder.getView<SimpleDraweeView>(R.id.iv_team_avatar)

        var text = chatBean.text
        // Only a leading tag is detected, but replace then removes every occurrence of it in the
        // text. A message starting with the first tag comes back without it and uses
        // anchorAvatarUrl.
        if (text.startsWith("[主队]")) {
            text = text.replace("[主队]", "")
            anchorAvatarUrl?.let {
                // display becomes true only when the matching URL is set. Otherwise the tag is
                // stripped but the avatar stays hidden.
                display = true
                avatarView.setImageURI(it)
            }
        } else if (text.startsWith("[客队]")) {
            text = text.replace("[客队]", "")
            guestAvatarUrl?.let {
                display = true
                avatarView.setImageURI(it)
            }
        }
        // Hidden whenever no avatar was set on this call, so a recycled row never keeps another
        // row's team avatar visible.
        holder.setGone(R.id.iv_team_avatar, !display)
        return text
    }
    
}
