/*
 * Reacts to page changes in the competition details ViewPager2. Each selected index is passed to
 * the activity for tab tracking. The first change made while the shot-screen state is not 2 slides
 * the ivShotScreen image in and sets the state to 2.
 */
package app.anchor.detail;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.evrobex.mitebex.R;
import com.evrobex.mitebex.activity.CompetitionDetailsActivity;

public final class CompetitionPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final CompetitionDetailsActivity activity;

    public CompetitionPageChangeCallback(CompetitionDetailsActivity competitionDetailsActivity) {
        this.activity = competitionDetailsActivity;
    }

    @Override
    public void onPageSelected(int i) {
        this.activity.trackTabClick(i);
        if (this.activity.getShotScreenState() != 2) {
            // The slide goes from minus 36/52 of the image width to 0. For a 104 px wide image it
            // runs from -72 to 0 over 200 ms.
            ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat((ImageView) this.activity.findViewCached(R.id.ivShotScreen), "translationX", new float[]{-((ImageView) this.activity.findViewCached(R.id.ivShotScreen)).getWidth() * 36 / 52.0f, 0.0f});
            objectAnimatorOfFloat.setDuration(200L);
            objectAnimatorOfFloat.start();
            // Once the state is 2, later page changes skip the animation.
            this.activity.setShotScreenState(2);
        }
    }
}
