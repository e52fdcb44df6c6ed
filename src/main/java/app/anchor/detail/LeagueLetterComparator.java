package app.anchor.detail;

import com.evrobex.mitebex.model.MatchScoreBean;

import java.util.Comparator;

public final class LeagueLetterComparator<T> implements Comparator {
    /**
     * Both arguments must be FilterMatchBean, or the cast throws ClassCastException. The result is
     * what compareValues returns for the two leagueLetter values.
     */
    @Override
    public final int compare(Object first, Object second) {
        MatchScoreBean.FilterMatchBean filterMatchBean = (MatchScoreBean.FilterMatchBean) first;
        String firstLetter = filterMatchBean.leagueLetter;
        MatchScoreBean.FilterMatchBean filterMatchBean2 = (MatchScoreBean.FilterMatchBean) second;
        return kotlin.comparisons.ComparisonsKt.compareValues(firstLetter, filterMatchBean2.leagueLetter);
    }
}
