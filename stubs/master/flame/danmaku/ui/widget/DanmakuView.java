// Stand-in for DanmakuFlameMaster 0.9 (master.flame.danmaku) DanmakuView: a view that shows the
// danmakus added to it. Once prepared (the callback's prepared() follows prepare()) and started,
// it runs a clock; each danmaku enters at its time, scrolling right to left on one of the lines
// (TYPE_SCROLL_RL) or standing at the top (TYPE_FIX_TOP) for a while, drawn in its text size and
// colours. A tap on a danmaku goes to the click listener as that danmaku, elsewhere as a view
// click.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanmakuView extends View implements IDanmakuView {
    private static final long DURATION = 3800;
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final Map<BaseDanmaku, Integer> lines = new HashMap<>();
    private final Map<BaseDanmaku, RectF> shown = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean prepared, started, paused, visible = true;
    private long baseTime;
    private int nextLine;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) { this.callback = callback; }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) { clickListener = listener; }

    /**
     * Does nothing here, while the library's view draws a frames-per-second readout when this is
     * true.
     */
    public void showFPS(boolean show) {
    }

    /** Drawing always goes straight to the canvas here. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        if (parser != null) parser.setDisplayer(() -> getResources().getDisplayMetrics().density);
        if (parser != null && parser.getDanmakus() != null) {
            parser.getDanmakus().forEach(new IDanmakus.Consumer<BaseDanmaku, Object>() {
                @Override
                public int accept(BaseDanmaku danmaku) {
                    addDanmaku(danmaku);
                    return ACTION_CONTINUE;
                }
            });
        }
        post(() -> {
            prepared = true;
            if (callback != null) callback.prepared();
        });
    }

    public boolean isPrepared() { return prepared; }

    public void start() {
        if (!prepared) return;
        started = true;
        paused = false;
        baseTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (!started || paused) return;
        timer.currMillisecond = getCurrentTime();
        paused = true;
    }

    public boolean isPaused() { return paused; }

    public void resume() {
        if (!paused) return;
        paused = false;
        baseTime = SystemClock.uptimeMillis() - timer.currMillisecond;
        invalidate();
    }

    public void show() {
        visible = true;
        invalidate();
    }

    public void hide() {
        visible = false;
        invalidate();
    }

    @Override
    public boolean isShown() { return visible && super.isShown(); }

    public void release() {
        started = prepared = false;
        danmakus.clear();
        lines.clear();
        shown.clear();
    }

    public long getCurrentTime() {
        if (!started) return 0;
        return paused ? timer.currMillisecond : SystemClock.uptimeMillis() - baseTime;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
        Integer max = config == null ? null : config.maxLines.get(danmaku.getType());
        lines.put(danmaku, max == null || max <= 0 ? nextLine++ : nextLine++ % max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) return;
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null) callback.updateTimer(timer);
        float factor = config == null ? 1f : config.scrollSpeedFactor;
        for (BaseDanmaku d : new ArrayList<>(danmakus)) {
            long age = now - d.getTime();
            long duration = d.getType() == BaseDanmaku.TYPE_SCROLL_RL ? (long) (DURATION * factor) : DURATION;
            if (age < 0) continue;
            if (age > duration) {
                danmakus.remove(d);
                lines.remove(d);
                shown.remove(d);
                if (config != null && config.cacheStufferProxy != null) config.cacheStufferProxy.releaseResource(d);
                continue;
            }
            if (!shown.containsKey(d)) {
                if (config != null && config.cacheStufferProxy != null) config.cacheStufferProxy.prepareDrawing(d, false);
                if (callback != null) callback.danmakuShown(d);
            }
            shown.put(d, draw(canvas, d, age, duration));
        }
        if (danmakus.isEmpty()) {
            if (callback != null) callback.drawingFinished();
        } else if (!paused) {
            postInvalidateOnAnimation();
        }
    }

    private RectF draw(Canvas canvas, BaseDanmaku d, long age, long duration) {
        float scale = config == null ? 1f : config.scaleTextSize;
        paint.setTextSize((d.textSize > 0 ? d.textSize : 25 * getResources().getDisplayMetrics().density) * scale);
        String text = d.text == null ? "" : d.text.toString();
        float width = paint.measureText(text) + 2 * d.padding;
        float lineHeight = paint.getFontSpacing() + 2 * d.padding + (config == null ? 0 : config.margin);
        Integer line = lines.get(d);
        float top = d.getType() == BaseDanmaku.TYPE_SCROLL_RL ? (line == null ? 0 : line) * lineHeight : 0;
        float left = d.getType() == BaseDanmaku.TYPE_SCROLL_RL
                ? getWidth() - (getWidth() + width) * age / duration
                : (getWidth() - width) / 2;
        float baseline = top + d.padding - paint.ascent();
        if (visible) {
            // Only the stroke style is drawn here, so DANMAKU_STYLE_SHADOW gets no shadow, unlike
            // the library, which draws a shadow layer in textShadowColor.
            if (config != null && config.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(config.styleValue > 0 ? Math.min(config.styleValue, 4) : 2);
                paint.setColor(d.textShadowColor);
                canvas.drawText(text, left + d.padding, baseline, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(d.textColor);
            canvas.drawText(text, left + d.padding, baseline, paint);
            if (d.borderColor != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(d.borderColor);
                canvas.drawRect(left, top, left + width, top + lineHeight, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
        return new RectF(left, top, left + width, top + lineHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is read, so onDanmakuLongClick is never called here, unlike the library,
        // which reports a long press on a danmaku to it.
        if (clickListener == null || event.getAction() != MotionEvent.ACTION_UP) return clickListener != null;
        Danmakus hit = new Danmakus();
        for (Map.Entry<BaseDanmaku, RectF> e : shown.entrySet()) {
            if (visible && e.getValue().contains(event.getX(), event.getY())) hit.addItem(e.getKey());
        }
        return hit.size() > 0 ? clickListener.onDanmakuClick(hit) : clickListener.onViewClick(this);
    }
}
