// Stand-in for MagicIndicator 1.7: a badge's place on one axis, an anchor edge plus an offset.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public class BadgeRule {
    private BadgeAnchor anchor;
    private int offset;

    public BadgeRule(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BadgeAnchor getAnchor() { return anchor; }

    public void setAnchor(BadgeAnchor anchor) { this.anchor = anchor; }

    public int getOffset() { return offset; }

    public void setOffset(int offset) { this.offset = offset; }
}
