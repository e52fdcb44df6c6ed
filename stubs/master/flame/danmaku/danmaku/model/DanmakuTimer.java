// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku): see DanmakuView.
package master.flame.danmaku.danmaku.model;

/** The danmaku clock, in milliseconds since the view started. */
public class DanmakuTimer {
    public long currMillisecond;
}
