/*
 * A single stateless touch listener that routes each touch to PublishDataActivity's
 * keyboard-hiding helper. It returns false, leaving the touch unconsumed for the view's own
 * handling.
 */
package app.anchor.detail;

import android.view.MotionEvent;
import android.view.View;

import com.evrobex.mitebex.activity.PublishDataActivity;

public final class PublishDataTouchListener implements View.OnTouchListener {

    public static final PublishDataTouchListener INSTANCE = new PublishDataTouchListener();

    private PublishDataTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PublishDataActivity.hideKeyboardOnTouch(view, motionEvent);
        return false;
    }
}
