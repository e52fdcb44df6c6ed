/*
 * Shows a team's details. initView reads a TeamInfo and a TeamCharacter from the fragment
 * arguments and fills the city, home venue, coach and founding-date text views, showing "-" for
 * any null or empty value. It also fills three tag flows for advantages, style and weaknesses. All
 * view lookups go through findCachedView, which stores found views in viewCache; the cache is
 * emptied when the view is destroyed. loadData does nothing.
 */
package app.live.handlers.teamdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrobex.mitebex.R;
import com.evrobex.mitebex.model.TeamCharacter;
import com.evrobex.mitebex.model.TeamInfo;
import com.evrobex.mitebex.view.flowlayout.TagFlowLayout;

import base.BaseFragment;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TeamDetailFragment extends BaseFragment {
    /**
     * Null when there are no arguments or no value under the key; each use below checks for null.
     */
    public TeamInfo teamInfo;
    public TeamCharacter teamCharacter;
    /**
     * Maps a view id to its found view. It is filled lazily by findCachedView and emptied by
     * onDestroyView and clearViewCache.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    public void loadData() {
    }

    public TeamDetailFragment() {
        super(2131493080);
    }

    @Override
    public void initView() {
        String joinYear = null;
        String text;
        Bundle arguments = getArguments();
        // The keys TEAM_DETAIL_INFO and TEAM_DETAIL_STYLE must match those the caller used when
        // filling the arguments Bundle.
        this.teamInfo = arguments != null ? (TeamInfo) arguments.getParcelable("TEAM_DETAIL_INFO") : null;
        arguments = getArguments();
        this.teamCharacter = arguments != null ? (TeamCharacter) arguments.getParcelable("TEAM_DETAIL_STYLE") : null;
        TextView tvCity = (TextView) findCachedView(R.id.tvCity);
        TeamInfo it = this.teamInfo;
        boolean isEmpty;
        // A missing TeamInfo counts as empty. For example, areaCn "" or null shows "-", while
        // "Paris" shows "Paris". The same rule is repeated below for gym, coach and founding date.
        if (it != null) {
            CharSequence areaCnCs = it.getAreaCn();
            if (areaCnCs == null || areaCnCs.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else {
            isEmpty = true;
        }
        if (isEmpty) {
            text = "-";
        } else {
            it = this.teamInfo;
            text = it != null ? it.getAreaCn() : null;
        }
        tvCity.setText(text);
        TextView tvHome = (TextView) findCachedView(R.id.tvHome);
        it = this.teamInfo;
        if (it != null) {
            CharSequence gymCn = it.getGymCn();
            if (gymCn == null || gymCn.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else {
            isEmpty = true;
        }
        if (isEmpty) {
            text = "-";
        } else {
            it = this.teamInfo;
            text = it != null ? it.getGymCn() : null;
        }
        tvHome.setText(text);
        TextView tvCoachCn = (TextView) findCachedView(R.id.tvCoachCn);
        it = this.teamInfo;
        if (it != null) {
            CharSequence coachCnCs = it.getCoachCn();
            if (coachCnCs == null || coachCnCs.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else {
            isEmpty = true;
        }
        if (isEmpty) {
            text = "-";
        } else {
            it = this.teamInfo;
            text = it != null ? it.getCoachCn() : null;
        }
        tvCoachCn.setText(text);
        TextView tvJoinYear = (TextView) findCachedView(R.id.tvJoinYear);
        TeamInfo info = this.teamInfo;
        if (info != null) {
            CharSequence foundingDate = info.getFoundingDate();
            if (!(foundingDate == null || foundingDate.length() == 0)) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }
        // This is the same rule with the branches inverted. A non-empty founding date is shown as
        // it is; otherwise "-".
        if (!isEmpty) {
            info = this.teamInfo;
            if (info != null) {
                joinYear = info.getFoundingDate();
            }
        } else {
            joinYear = "-";
        }
        tvJoinYear.setText(joinYear);
        TeamCharacter character = this.teamCharacter;
        // Without a TeamCharacter, the three flows get no adapter, and the flows and placeholders
        // keep the visibility the layout gives them.
        if (character != null) {
            TagFlowLayout tagFlowLayout = (TagFlowLayout) findCachedView(R.id.flAdvantage);
            List<String> tags = character.getAdvantage();
            // A null list sets a null adapter. Each flow passes its own int resource argument to
            // TeamTagAdapter.
            tagFlowLayout.setAdapter(tags != null ? new TeamTagAdapter(tags, this, 2131231549) : null);
            tagFlowLayout = (TagFlowLayout) findCachedView(R.id.flStyle);
            tags = character.getStyle();
            tagFlowLayout.setAdapter(tags != null ? new TeamTagAdapter(tags, this, 2131231552) : null);
            tagFlowLayout = (TagFlowLayout) findCachedView(R.id.flWeakness);
            List<String> disadvantages = character.getDisadvantages();
            tagFlowLayout.setAdapter(disadvantages != null ? new TeamTagAdapter(disadvantages, this, 2131231550) : null);
            // An empty, non-null list still gets an adapter. The flow is then hidden and its
            // placeholder text shown.
            Collection advantage = character.getAdvantage();
            if (advantage == null || advantage.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            // Visibility changes only for an empty or null list. A non-empty list leaves the flow
            // and its placeholder as the layout set them.
            if (isEmpty) {
                ((TagFlowLayout) findCachedView(R.id.flAdvantage)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.tvAdvantage)).setVisibility(View.VISIBLE);
            }
            Collection style = character.getStyle();
            if (style == null || style.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (isEmpty) {
                ((TagFlowLayout) findCachedView(R.id.flStyle)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.tvStyle)).setVisibility(View.VISIBLE);
            }
            Collection subject = character.getDisadvantages();
            if (subject == null || subject.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (isEmpty) {
                ((TagFlowLayout) findCachedView(R.id.flWeakness)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.tvWeakness)).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is destroyed, so views from the old hierarchy are
        // not handed out once a new view is created.
        super.onDestroyView();
        this.viewCache.clear();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * It returns the cached view for the id, or else searches the fragment's root view and caches
     * a match. It returns null if the fragment has no view or the id is absent. Null results are
     * not cached, so a later call searches again.
     */
    public View findCachedView(int id) {
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    this.viewCache.put(Integer.valueOf(id), view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }
}
