/*
 * When a confirm dialog is accepted, it clears the image picker's selection and then passes the
 * stored image list to the callback.
 */
package app.anchor.detail;

import com.evrobex.mitebex.dialog.ConfirmDialog;
import com.evrobex.mitebex.model.ImageInfoBean;

import kotlin.jvm.functions.Function1;

import java.util.List;

public final class ImageSelectConfirmListener implements ConfirmDialog.ConfirmListener {

    public final ImagePickerActivity host;
    public final Function1<List<ImageInfoBean>, kotlin.Unit> callback;
    public final List<ImageInfoBean> images;

    public ImageSelectConfirmListener(ImagePickerActivity imagePickerActivity, Function1<? super List<ImageInfoBean>, kotlin.Unit> function1, List<ImageInfoBean> list) {
        this.host = imagePickerActivity;
        // The unchecked cast holds, because a function that accepts a supertype of the list also
        // accepts the list.
        this.callback = (Function1<List<ImageInfoBean>, kotlin.Unit>) function1;
        this.images = list;
    }

    @Override
    public void onConfirm() {
        // The selection is cleared before the callback runs, so the callback sees the picker
        // already emptied.
        this.host.clearSelection();
        this.callback.invoke(this.images);
    }
}
