/*
 * A single stateless touch listener that passes each touch to LiveDetailActivity's keyboard-hiding
 * helper. It returns false, so the view still handles the touch.
 */
package app.anchor.detail;

import android.view.MotionEvent;
import android.view.View;

import com.evrobex.mitebex.activity.LiveDetailActivity;

public final class LiveDetailTouchListener implements View.OnTouchListener {

    public static final LiveDetailTouchListener INSTANCE = new LiveDetailTouchListener();

    private LiveDetailTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        LiveDetailActivity.hideKeyboardOnTouch(view, motionEvent);
        return false;
    }
}
