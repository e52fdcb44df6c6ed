package app.live.adapter

import android.text.Spanned
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

/** Lets go of the images (emoji, red packet icon) that a danmaku held once it has left the screen. */
class DanmakuCacheStufferProxy : BaseCacheStuffer.Proxy() {
    override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {
    }

    override fun releaseResource(danmaku: BaseDanmaku) {
        if (danmaku.text is Spanned) {
            danmaku.text = ""
        }
    }
}
