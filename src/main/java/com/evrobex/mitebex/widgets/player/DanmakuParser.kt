package com.evrobex.mitebex.widgets.player

import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

/** A live room has no recorded danmaku: the view starts empty and gets them as they are sent. */
class DanmakuParser : BaseDanmakuParser() {
    override fun parse(): IDanmakus = Danmakus()
}
