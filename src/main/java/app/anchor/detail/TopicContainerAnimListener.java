package app.anchor.detail;

import android.view.View;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrobex.mitebex.R;
import com.evrobex.mitebex.activity.LiveDetailActivity;

public final class TopicContainerAnimListener implements Animation.AnimationListener {

    public final LiveDetailActivity activity;

    public TopicContainerAnimListener(LiveDetailActivity liveDetailActivity) {
        this.activity = liveDetailActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The container is hidden only once the animation ends, so it stays on screen while
        // animating. A null lookup is skipped.
        ConstraintLayout clTopicContainer = (ConstraintLayout) this.activity.findCachedView(R.id.clTopicContainer);
        if (clTopicContainer != null) {
            clTopicContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
