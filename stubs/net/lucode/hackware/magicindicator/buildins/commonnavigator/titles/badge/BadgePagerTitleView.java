// Stand-in for MagicIndicator 1.7: a title (the inner title view) with a badge view placed by
// its x and y rules; with autoCancelBadge the badge goes away once the title is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private boolean autoCancelBadge = true;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) innerPagerTitleView.onSelected(index, totalCount);
        if (autoCancelBadge) setBadgeView(null);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) innerPagerTitleView.onDeselected(index, totalCount);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView != null) innerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (innerPagerTitleView != null) innerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!(innerPagerTitleView instanceof View) || badgeView == null) return;
        View inner = (View) innerPagerTitleView;
        int x = inner.getRight() - badgeView.getWidth();
        int y = inner.getTop();
        if (xBadgeRule != null) {
            x = place(xBadgeRule, inner.getLeft(), inner.getRight(), badgeView.getWidth());
        }
        if (yBadgeRule != null) {
            y = place(yBadgeRule, inner.getTop(), inner.getBottom(), badgeView.getHeight());
        }
        badgeView.offsetLeftAndRight(x - badgeView.getLeft());
        badgeView.offsetTopAndBottom(y - badgeView.getTop());
    }

    private static int place(BadgeRule rule, int start, int end, int size) {
        switch (rule.getAnchor()) {
            // Here the CONTENT_* anchors use the inner view's own edges. The library places them
            // against the title's text bounds instead.
            case LEFT: case TOP: case CONTENT_LEFT: case CONTENT_TOP:
                return start + rule.getOffset();
            case CENTER_X: case CENTER_Y:
                return (start + end - size) / 2 + rule.getOffset();
            default:
                return end - size + rule.getOffset();
        }
    }

    public IPagerTitleView getInnerPagerTitleView() { return innerPagerTitleView; }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (this.innerPagerTitleView instanceof View) removeView((View) this.innerPagerTitleView);
        this.innerPagerTitleView = innerPagerTitleView;
        if (innerPagerTitleView instanceof View) {
            addView((View) innerPagerTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getBadgeView() { return badgeView; }

    public void setBadgeView(View badgeView) {
        if (this.badgeView != null) removeView(this.badgeView);
        this.badgeView = badgeView;
        if (badgeView != null) addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isAutoCancelBadge() { return autoCancelBadge; }

    public void setAutoCancelBadge(boolean autoCancelBadge) { this.autoCancelBadge = autoCancelBadge; }

    public BadgeRule getXBadgeRule() { return xBadgeRule; }

    public void setXBadgeRule(BadgeRule xBadgeRule) { this.xBadgeRule = xBadgeRule; }

    public BadgeRule getYBadgeRule() { return yBadgeRule; }

    public void setYBadgeRule(BadgeRule yBadgeRule) { this.yBadgeRule = yBadgeRule; }
}
