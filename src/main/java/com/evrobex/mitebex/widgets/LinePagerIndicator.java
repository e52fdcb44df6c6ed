/*
 * Draws the selection line of a MagicIndicator navigator. The navigator passes each tab's bounds
 * through onPositionDataProvide. On each onPageScrolled the line's rectangle is moved between the
 * current tab's edges and the next tab's edges, and its fill colour is set. onDraw then paints
 * that rectangle as a rounded rectangle. Until position data arrives, scrolling only records its
 * arguments and nothing is drawn. Most setters only store a value and do not redraw: the line's
 * geometry is recomputed at the next onPageScrolled, while the radii, gradient colours and stroke
 * are read in onDraw.
 */
package com.evrobex.mitebex.widgets;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The line under the selected tab of a MagicIndicator navigator, following the pager as it
 * scrolls. Beside MagicIndicator's own line indicator it can fill the line with a gradient from
 * startColor to endColor, round it by x and y radii and outline it with a stroke colour.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * Sets how each tab's line edges are found. MATCH_EDGE spans the whole tab, WRAP_CONTENT spans
     * its content, and EXACTLY is lineWidth centred on the tab. Any other value behaves as
     * MATCH_EDGE.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    /**
     * xOffset pulls both ends inward in MATCH_EDGE and WRAP_CONTENT and is ignored in EXACTLY.
     * yOffset lifts the whole line off the bottom edge.
     */
    private float xOffset;
    private float yOffset;
    /**
     * When positive, xRadius and yRadius replace roundRadius on their own axis in onDraw.
     */
    private float xRadius;
    private float yRadius;
    /**
     * rectXOffset trims the line by this much at each end after interpolation. rectYOffset moves
     * the top down and the bottom up by its value, so the line is lineHeight - 2 * rectYOffset
     * tall.
     */
    private float rectXOffset;
    private float rectYOffset;
    /**
     * Separate interpolators for the left and right edges let one edge lead the other during a
     * scroll.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * Solid fill colours, cycled by page index. While the list is empty, the paint keeps whatever
     * colour it last had.
     */
    private List<Integer> colors = new ArrayList<>();
    /**
     * A null strokeColor means no outline is drawn.
     */
    private Integer strokeColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * onPositionDataProvide replaces this list by reference. While it is empty, onPageScrolled and
     * onDraw return early.
     */
    private List<PositionData> positionDataList = new ArrayList<>();

    /**
     * The line bounds from the last onPageScrolled, read by onDraw and by createGradient.
     */
    protected final RectF mRect = new RectF();
    protected Integer mStartColor;
    protected Integer mEndColor;
    /**
     * These are recorded before the empty-data check, so they hold the latest scroll even when no
     * line is drawn.
     */
    protected int mCurrentPosition;
    protected float mCurrentPositionOffset;
    protected int mCurrentPositionOffsetPixels;

    public LinePagerIndicator(Context context) {
        super(context);
        // Sizes are in pixels: the default line is 3dp high and 10dp wide at the screen's density.
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    /** The gradient that fills the line; null fills it with the colour of the current tab. */
    protected LinearGradient createGradient() {
        if (mStartColor == null || mEndColor == null) {
            return null;
        }
        // A horizontal gradient spanning exactly the line; CLAMP keeps the end colours beyond its
        // ends. Set on the paint, the shader takes the place of the solid colour.
        return new LinearGradient(mRect.left, 0, mRect.right, 0, mStartColor, mEndColor, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positionDataList.isEmpty()) {
            return;
        }
        LinearGradient gradient = createGradient();
        // The shader is set on every draw, so clearing either gradient colour brings back the
        // solid colour at the next draw.
        paint.setShader(gradient);
        // Example: xRadius 0, yRadius 6 and roundRadius 4 give rx 4 and ry 6.
        float rx = xRadius > 0 ? xRadius : roundRadius;
        float ry = yRadius > 0 ? yRadius : roundRadius;
        canvas.drawRoundRect(mRect, rx, ry, paint);
        // The outline is drawn over the fill, using the same rectangle and radii.
        if (strokeColor != null) {
            strokePaint.setColor(strokeColor);
            canvas.drawRoundRect(mRect, rx, ry, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
        mCurrentPositionOffset = positionOffset;
        mCurrentPositionOffsetPixels = positionOffsetPixels;
        if (positionDataList.isEmpty()) {
            return;
        }
        // Blends from this page's colour towards the next page's colour by the scroll offset.
        // Math.abs and the modulo keep the index inside the list for any position, wrapping past
        // the end. Example: with 3 colours, position 4 and offset 0.5, the result is halfway
        // between colours 1 and 2.
        if (!colors.isEmpty()) {
            int current = colors.get(Math.abs(position) % colors.size());
            int next = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, current, next));
        }
        // On the last tab, position + 1 is clamped to the same tab, so the line stays where it is.
        PositionData now = positionAt(position);
        PositionData next = positionAt(position + 1);
        float nowLeft = leftOf(now), nowRight = rightOf(now);
        float nextLeft = leftOf(next), nextRight = rightOf(next);
        // Each edge moves from this tab's edge to the next tab's by the interpolated offset.
        // Example: in MATCH_EDGE, tab 0 at 0 to 100, tab 1 at 100 to 240, offset 0.5 and linear
        // interpolators give left 50 and right 170.
        mRect.left = nowLeft + (nextLeft - nowLeft) * startInterpolator.getInterpolation(positionOffset) + rectXOffset;
        mRect.right = nowRight + (nextRight - nowRight) * endInterpolator.getInterpolation(positionOffset) - rectXOffset;
        // The vertical position is measured from the view's height, which keeps the line at the
        // bottom.
        mRect.top = getHeight() - lineHeight - yOffset + rectYOffset;
        mRect.bottom = getHeight() - yOffset - rectYOffset;
        invalidate();
    }

    private PositionData positionAt(int index) {
        // Clamps to the first or last entry, so an index past either end maps to an end tab.
        // Callers have already checked that the list is not empty.
        return positionDataList.get(Math.max(0, Math.min(index, positionDataList.size() - 1)));
    }

    private float leftOf(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.mContentLeft + xOffset;
            case MODE_EXACTLY:
                // Example: a tab from 100 to 240 with lineWidth 30 centres the line at 170, giving
                // 155 to 185.
                return (data.mLeft + data.mRight) / 2f - lineWidth / 2;
            default:
                return data.mLeft + xOffset;
        }
    }

    private float rightOf(PositionData data) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return data.mContentRight - xOffset;
            case MODE_EXACTLY:
                return (data.mLeft + data.mRight) / 2f + lineWidth / 2;
            default:
                return data.mRight - xOffset;
        }
    }

    /**
     * Selection needs no work here; the line follows onPageScrolled alone.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
    }

    /**
     * Replaces the colour list and drops null entries. Calling it with no arguments empties the
     * list, so the paint keeps its last colour. Nothing is redrawn until the next scroll.
     */
    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>();
        for (Integer color : colors) {
            if (color != null) {
                this.colors.add(color);
            }
        }
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public float getLineHeight() { return lineHeight; }
    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getRoundRadius() { return roundRadius; }
    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; }
    public float getXOffset() { return xOffset; }
    public void setXOffset(float xOffset) { this.xOffset = xOffset; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float yOffset) { this.yOffset = yOffset; }
    public float getXRadius() { return xRadius; }
    public void setXRadius(float xRadius) { this.xRadius = xRadius; }
    public float getYRadius() { return yRadius; }
    public void setYRadius(float yRadius) { this.yRadius = yRadius; }
    public float getRectXOffset() { return rectXOffset; }
    public void setRectXOffset(float rectXOffset) { this.rectXOffset = rectXOffset; }
    public float getRectYOffset() { return rectYOffset; }
    public void setRectYOffset(float rectYOffset) { this.rectYOffset = rectYOffset; }
    public Interpolator getStartInterpolator() { return startInterpolator; }
    /**
     * A null interpolator falls back to linear, so getInterpolation can always be called.
     */
    public void setStartInterpolator(Interpolator interpolator) { startInterpolator = interpolator == null ? new LinearInterpolator() : interpolator; }
    public Interpolator getEndInterpolator() { return endInterpolator; }
    public void setEndInterpolator(Interpolator interpolator) { endInterpolator = interpolator == null ? new LinearInterpolator() : interpolator; }
    public Integer getStartColor() { return mStartColor; }
    public void setStartColor(Integer startColor) { mStartColor = startColor; }
    public Integer getEndColor() { return mEndColor; }
    public void setEndColor(Integer endColor) { mEndColor = endColor; }
    /**
     * Returns a fixed-size copy; changing it does not change the indicator's colours.
     */
    public List<Integer> getColors() { return Arrays.asList(colors.toArray(new Integer[0])); }
}
