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

/**
 * Shows one team's info and style tags, read from the fragment arguments; any missing text field
 * is shown as "-".
 */
public final class TeamDetailFragment extends BaseFragment {
    public TeamInfo teamInfo;
    public TeamCharacter teamCharacter;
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
        // Both arguments are optional. A missing bundle or key leaves the field null, and the
        // views below fall back to "-" or their layout defaults.
        this.teamInfo = arguments != null ? (TeamInfo) arguments.getParcelable("TEAM_DETAIL_INFO") : null;
        arguments = getArguments();
        this.teamCharacter = arguments != null ? (TeamCharacter) arguments.getParcelable("TEAM_DETAIL_STYLE") : null;
        TextView tvCity = (TextView) findCachedView(R.id.tvCity);
        TeamInfo it = this.teamInfo;
        boolean isEmpty;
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
        // Null team info, or a null or empty area name, shows "-" rather than an empty field.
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
        TeamInfo teamInfo2 = this.teamInfo;
        if (teamInfo2 != null) {
            CharSequence it2 = teamInfo2.getFoundingDate();
            if (!(it2 == null || it2.length() == 0)) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }
        // The founding date follows the same rule: null info or an empty value shows "-".
        if (!isEmpty) {
            teamInfo2 = this.teamInfo;
            if (teamInfo2 != null) {
                joinYear = teamInfo2.getFoundingDate();
            }
        } else {
            joinYear = "-";
        }
        tvJoinYear.setText(joinYear);
        // Tag sections are set up only when style data was passed; without it they keep their
        // layout state.
        TeamCharacter teamCharacter2 = this.teamCharacter;
        if (teamCharacter2 != null) {
            TagFlowLayout tagFlowLayout = (TagFlowLayout) findCachedView(R.id.flAdvantage);
            List<String> it3 = teamCharacter2.getAdvantage();
            // A null list sets a null adapter, clearing any earlier one.
            tagFlowLayout.setAdapter(it3 != null ? new TeamTagAdapter(it3, this, 2131231549) : null);
            tagFlowLayout = (TagFlowLayout) findCachedView(R.id.flStyle);
            it3 = teamCharacter2.getStyle();
            tagFlowLayout.setAdapter(it3 != null ? new TeamTagAdapter(it3, this, 2131231552) : null);
            tagFlowLayout = (TagFlowLayout) findCachedView(R.id.flWeakness);
            List<String> it4 = teamCharacter2.getDisadvantages();
            tagFlowLayout.setAdapter(it4 != null ? new TeamTagAdapter(it4, this, 2131231550) : null);
            // An empty, non-null list still gets an adapter. The flow is then hidden and its
            // placeholder text shown.
            Collection advantage = teamCharacter2.getAdvantage();
            if (advantage == null || advantage.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (isEmpty) {
                ((TagFlowLayout) findCachedView(R.id.flAdvantage)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.tvAdvantage)).setVisibility(View.VISIBLE);
            }
            Collection style = teamCharacter2.getStyle();
            if (style == null || style.isEmpty()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (isEmpty) {
                ((TagFlowLayout) findCachedView(R.id.flStyle)).setVisibility(View.GONE);
                ((TextView) findCachedView(R.id.tvStyle)).setVisibility(View.VISIBLE);
            }
            Collection subject = teamCharacter2.getDisadvantages();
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
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy. Clearing them keeps a recreated view
        // from getting stale references.
        this.viewCache.clear();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Each id is looked up once per view hierarchy. Returns null when there is no view yet or the
     * id is absent; misses are never cached, so they are retried on the next call.
     */
    public View findCachedView(int i) {
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 != null) {
                view = view2.findViewById(i);
                if (view != null) {
                    this.viewCache.put(Integer.valueOf(i), view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }
}
