// Stand-in for MagicIndicator 1.7 (net.lucode.hackware.magicindicator): see CommonNavigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one title sits in the navigator, and where its content (text) sits. */
public class PositionData {
    public int mLeft, mTop, mRight, mBottom;
    public int mContentLeft, mContentTop, mContentRight, mContentBottom;

    public int width() { return mRight - mLeft; }

    public int height() { return mBottom - mTop; }

    public int horizontalCenter() { return mLeft + width() / 2; }
}
