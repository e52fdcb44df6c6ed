/*
 * On dialog confirmation, it starts RealNameActivity from the context given at construction. It
 * passes a new RealNameState built from 0, 0 and null.
 */
package app.anchor.detail;

import android.content.Context;

import com.evrobex.mitebex.activity.RealNameActivity;
import com.evrobex.mitebex.dialog.ConfirmDialog;
import com.evrobex.mitebex.model.RealNameState;

public final class RealNameDialogListener implements ConfirmDialog.ConfirmListener {

    public final Context context;

    public RealNameDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onConfirm() {
        RealNameActivity.Companion.start(this.context, new RealNameState(0, 0, null));
    }
}
