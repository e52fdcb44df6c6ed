// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku): see DanmakuView.
package master.flame.danmaku.danmaku.model;

/** One danmaku: its text and look, and the time (danmaku clock) it enters at. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;
    private final int type;
    private long time;
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize = -1;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public Object tag;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() { return type; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }
}
