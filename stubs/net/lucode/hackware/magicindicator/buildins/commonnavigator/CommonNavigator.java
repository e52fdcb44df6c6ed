// Stand-in for MagicIndicator 1.7 (net.lucode.hackware.magicindicator). A CommonNavigator lays
// out the adapter's titles in a row (scrolling, or sharing the width in adjust mode) with the
// adapter's indicator over them, and follows the pager: the selected title is told it is
// selected, titles fade in and out as the pager scrolls, the indicator gets the titles'
// positions and the scroll, and the row scrolls to keep the selected title in view. Switching
// the pager on a tap is the app's own click listener on each title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private int selected;
    private final List<PositionData> positions = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() { return adapter; }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        init();
    }

    public boolean isAdjustMode() { return adjustMode; }

    public void setAdjustMode(boolean adjustMode) { this.adjustMode = adjustMode; }

    public float getScrollPivotX() { return scrollPivotX; }

    public void setScrollPivotX(float scrollPivotX) { this.scrollPivotX = scrollPivotX; }

    public LinearLayout getTitleContainer() { return titleContainer; }

    public IPagerIndicator getPagerIndicator() { return indicator; }

    public IPagerTitleView getPagerTitleView(int index) {
        return titleContainer == null ? null : (IPagerTitleView) titleContainer.getChildAt(index);
    }

    private int count() { return titleContainer == null ? 0 : titleContainer.getChildCount(); }

    private void init() {
        removeAllViews();
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        indicatorContainer = new FrameLayout(getContext());
        content.addView(indicatorContainer, new LayoutParams(-1, -1));
        content.addView(titleContainer, new LayoutParams(adjustMode ? -1 : -2, -1));
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(-1, -1));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(-2, -1));
            addView(scrollView, new LayoutParams(-1, -1));
        }
        indicator = null;
        if (adapter == null) return;
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (!(title instanceof View)) continue;
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, -1, adapter.getTitleWeight(getContext(), i))
                    : new LinearLayout.LayoutParams(-2, -1);
            titleContainer.addView((View) title, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) indicatorContainer.addView((View) indicator, new LayoutParams(-1, -1));
        if (selected >= count()) selected = Math.max(count() - 1, 0);
        onPageSelected(selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        positions.clear();
        for (int i = 0; i < count(); i++) {
            View v = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            // The content bounds are copied from the title's own bounds here, while the library
            // asks titles that implement IMeasurablePagerTitleView for their content bounds; so an
            // indicator that follows content bounds spans the whole title in this stub.
            data.mLeft = data.mContentLeft = v.getLeft();
            data.mTop = data.mContentTop = v.getTop();
            data.mRight = data.mContentRight = v.getRight();
            data.mBottom = data.mContentBottom = v.getBottom();
            positions.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(selected, 0, 0);
        }
        scrollTo(selected);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int n = count();
        // The leftToRight flag is always true here, while the library works out the scroll
        // direction and passes false when the pager moves toward a lower page.
        if (position >= 0 && position < n && positionOffset > 0) {
            ((IPagerTitleView) titleContainer.getChildAt(position)).onLeave(position, n, positionOffset, true);
            if (position + 1 < n) {
                ((IPagerTitleView) titleContainer.getChildAt(position + 1)).onEnter(position + 1, n, positionOffset, true);
            }
        }
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        int n = count();
        for (int i = 0; i < n; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.onEnter(i, n, 1f, true);
                title.onSelected(i, n);
            } else {
                title.onLeave(i, n, 1f, true);
                title.onDeselected(i, n);
            }
        }
        if (indicator != null) indicator.onPageSelected(position);
        scrollTo(position);
    }

    private void scrollTo(int position) {
        if (scrollView == null || position < 0 || position >= positions.size()) return;
        int target = positions.get(position).horizontalCenter() - (int) (getWidth() * scrollPivotX);
        scrollView.smoothScrollTo(Math.max(target, 0), 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
