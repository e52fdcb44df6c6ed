package com.evrobex.mitebex.widgets.player

import android.widget.TextView
import app.ui.dialog.RedPacketDialog
import com.evrobex.mitebex.R
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.IDanmakus

/** A tap on a red packet danmaku opens that packet, as a tap on it in the chat list does. */
class DanmakuTagClick(private val player: JqPlayer) : IDanmakus.Consumer<BaseDanmaku, Any>() {
    override fun accept(danmaku: BaseDanmaku): Int {
        val tag = danmaku.tag as? JqPlayer.RedPacketTag ?: return ACTION_CONTINUE
        RedPacketDialog(
            player.context,
            tag.logId,
            tag.type,
            tag.title,
            tag.userName,
            player.roomDetailBean?.anchor?.uid,
            player.findViewById<TextView>(R.id.tvTopFollowAnchor)?.isSelected == true
        ).show()
        return ACTION_BREAK
    }
}
