package com.evrobex.mitebex.widgets

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The players' media engine. ExoPlayer, which the name refers to, is not among the build's
 * libraries, so it plays through jzvd's own engine on Android's MediaPlayer.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
