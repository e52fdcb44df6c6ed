/*
 * A shared, stateless touch listener that hands each touch to AnchorDynamicActivity's
 * keyboard-hiding helper. It returns false, so the touch is not consumed.
 */
package app.anchor.detail;

import android.view.MotionEvent;
import android.view.View;

public final class DefaultTouchListener implements View.OnTouchListener {

    public static final DefaultTouchListener INSTANCE = new DefaultTouchListener();

    private DefaultTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        AnchorDynamicActivity.onTouchHideKeyboard(view, motionEvent);
        return false;
    }
}
