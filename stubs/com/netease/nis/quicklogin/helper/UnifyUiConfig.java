// Stand-in for NetEase Yidun one-click login (quicklogin): the look of the SDK's login page.
// The stand-in never shows that page (no carrier network answers here), so the settings are
// taken and not kept.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class UnifyUiConfig {
    /**
     * Every setter returns the builder without keeping its value, and build gives an empty config.
     * The SDK's builder keeps these values, and they shape its one-click login page.
     */
    public static class Builder {
        public Builder setActivityTranslateAnimation(String enterAnimation, String exitAnimation) { return this; }
        public Builder setBackgroundImageDrawable(Drawable drawable) { return this; }
        public Builder setDialogMode(boolean dialogMode, int width, int height, int x, int y, boolean bottom) { return this; }
        public Builder setHideLogo(boolean value) { return this; }
        public Builder setHideNavigation(boolean value) { return this; }
        public Builder setHidePrivacyCheckBox(boolean value) { return this; }
        public Builder setLoginBtnBackgroundRes(String value) { return this; }
        public Builder setLoginBtnBottomYOffset(int value) { return this; }
        public Builder setLoginBtnHeight(int value) { return this; }
        public Builder setLoginBtnText(String value) { return this; }
        public Builder setLoginBtnTextColor(int value) { return this; }
        public Builder setLoginBtnTextSize(int value) { return this; }
        public Builder setLoginBtnTopYOffset(int value) { return this; }
        public Builder setLoginBtnWidth(int value) { return this; }
        public Builder setLoginBtnXOffset(int value) { return this; }
        public Builder setLogoHeight(int value) { return this; }
        public Builder setLogoIconName(String value) { return this; }
        public Builder setLogoTopYOffset(int value) { return this; }
        public Builder setLogoWidth(int value) { return this; }
        public Builder setLogoXOffset(int value) { return this; }
        public Builder setMaskNumberBottomYOffset(int value) { return this; }
        public Builder setMaskNumberColor(int value) { return this; }
        public Builder setMaskNumberSize(int value) { return this; }
        public Builder setMaskNumberTopYOffset(int value) { return this; }
        public Builder setMaskNumberXOffset(int value) { return this; }
        public Builder setNavigationBackIconHeight(int value) { return this; }
        public Builder setNavigationBackIconWidth(int value) { return this; }
        public Builder setNavigationBackgroundColor(int value) { return this; }
        public Builder setNavigationHeight(int value) { return this; }
        public Builder setNavigationIcon(String value) { return this; }
        public Builder setNavigationTitle(String value) { return this; }
        public Builder setNavigationTitleColor(int value) { return this; }
        public Builder setPrivacyBottomYOffset(int value) { return this; }
        public Builder setPrivacyMarginRight(int value) { return this; }
        public Builder setPrivacyProtocolColor(int value) { return this; }
        public Builder setPrivacySize(int value) { return this; }
        public Builder setPrivacyState(boolean value) { return this; }
        public Builder setPrivacyTextColor(int value) { return this; }
        public Builder setPrivacyTextEnd(String value) { return this; }
        public Builder setPrivacyTextGravityCenter(boolean value) { return this; }
        public Builder setPrivacyTextStart(String value) { return this; }
        public Builder setPrivacyXOffset(int value) { return this; }
        public Builder setProtocol2Link(String value) { return this; }
        public Builder setProtocol2Text(String value) { return this; }
        public Builder setProtocolLink(String value) { return this; }
        public Builder setProtocolPageNavBackIcon(String value) { return this; }
        public Builder setProtocolPageNavBackIconHeight(int value) { return this; }
        public Builder setProtocolPageNavBackIconWidth(int value) { return this; }
        public Builder setProtocolPageNavColor(int value) { return this; }
        public Builder setProtocolText(String value) { return this; }
        public Builder setSloganBottomYOffset(int value) { return this; }
        public Builder setSloganColor(int value) { return this; }
        public Builder setSloganSize(int value) { return this; }
        public Builder setSloganTopYOffset(int value) { return this; }
        public Builder setSloganXOffset(int value) { return this; }
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setStatusBarDarkColor(boolean value) { return this; }

        /**
         * The view and its listener are dropped, so the listener is never called here. In the SDK
         * the view is added to the login page, and the listener runs when the view is clicked.
         */
        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) { return this; }

        public UnifyUiConfig build(Context context) { return new UnifyUiConfig(); }
    }
}
