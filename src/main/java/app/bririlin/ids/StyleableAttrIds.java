/*
 * Styleable attribute id arrays, plus the index of each attribute within its array. For example,
 * WbcfTitleBarAttr[WbcfTitleBarAttr_wbcf_left_text] reads the id at index 3.
 */
package app.bririlin.ids;

public final class StyleableAttrIds {

    public static final int GPUImageView_gpuimage_show_loading = 0;
    public static final int GPUImageView_gpuimage_surface_type = 1;
    public static final int WbcfTitleBarAttr_wbcf_bar_title = 0;
    public static final int WbcfTitleBarAttr_wbcf_left_image = 1;
    public static final int WbcfTitleBarAttr_wbcf_left_image_visible = 2;
    public static final int WbcfTitleBarAttr_wbcf_left_text = 3;
    public static final int WbcfTitleBarAttr_wbcf_right_image_visible = 4;
    public static final int WbcfTitleBarAttr_wbcf_right_text = 5;

    /**
     * Each array's order must match its index constants, or index-based lookups read the wrong
     * attribute.
     */
    public static final int[] GPUImageView = {2130969031, 2130969032};
    public static final int[] WbcfTitleBarAttr = {2130969828, 2130969829, 2130969830, 2130969831, 2130969832,
            2130969833};
}
