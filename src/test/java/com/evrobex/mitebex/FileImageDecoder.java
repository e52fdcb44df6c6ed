package com.evrobex.mitebex;

import android.graphics.ImageDecoder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * Host support (registered in robolectric.properties for the tests and the start): Robolectric's
 * legacy-graphics ImageDecoder shadow has no SDK 35 form of nCreate for a file descriptor, so
 * ImageView.setImageURI(file) got a null decoder. This one reads the file as a stream, as the
 * legacy shadow does for streams; native graphics keep their own shadow.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = FileImageDecoder.Picker.class)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(FileImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }
}
