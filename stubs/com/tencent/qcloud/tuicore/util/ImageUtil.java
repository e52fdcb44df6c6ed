// Stand-in for Tencent TUIKit TUICore's ImageUtil.
package com.tencent.qcloud.tuicore.util;

import android.graphics.BitmapFactory;

public class ImageUtil {
    /** Width and height of the image file at path, read from its header (0, 0 if unreadable). */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
