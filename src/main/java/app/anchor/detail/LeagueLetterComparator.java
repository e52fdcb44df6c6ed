package app.anchor.detail;

import com.evrobex.mitebex.model.MatchScoreBean;

import java.util.Comparator;

public final class LeagueLetterComparator<T> implements Comparator {
    /**
     * Both arguments must be FilterMatchBean, or the cast throws ClassCastException. The result is
     * what compareValues returns for the two leagueLetter values.
     */
    @Override
    public final int compare(Object obj, Object obj2) {
        MatchScoreBean.FilterMatchBean filterMatchBean = (MatchScoreBean.FilterMatchBean) obj;
        String str = filterMatchBean.leagueLetter;
        MatchScoreBean.FilterMatchBean filterMatchBean2 = (MatchScoreBean.FilterMatchBean) obj2;
        return kotlin.comparisons.ComparisonsKt.compareValues(str, filterMatchBean2.leagueLetter);
    }
}
