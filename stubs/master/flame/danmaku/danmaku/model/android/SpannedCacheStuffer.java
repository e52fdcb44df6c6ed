// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku): see DanmakuView.
package master.flame.danmaku.danmaku.model.android;

/** Draws a danmaku's text with its spans (the stand-in view draws the text as laid out). */
public class SpannedCacheStuffer extends BaseCacheStuffer {
}
