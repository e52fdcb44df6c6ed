/*
 * Fixed int resource ids kept as constants under their resource names. The values are used as they
 * are, so they have to match the app's compiled resource table.
 */
package app.bririlin.ids;

public final class WbcfResourceIds {

    public static final int WbcfAlertButton = 2131886627;
    public static final int wbcfFaceProtocolThemeBlack = 2131886848;
    public static final int wbcfFaceProtocolThemeCustom = 2131886849;
    public static final int wbcfFaceProtocolThemeWhite = 2131886850;
    public static final int wbcfFaceThemeBlack = 2131886851;
    public static final int wbcfFaceThemeCustom = 2131886852;
    public static final int wbcfFaceThemeWhite = 2131886853;
    public static final int wbcf_white_text_16sp_style = 2131886854;
}
