/*
 * Models a match summary whose team and league names may arrive as plain strings or as lists; the
 * getSuitable methods prefer the string and fall back to the list's first element. The boolean
 * methods derive the match phase from game_type and game_state. They carry JSONField(serialize =
 * false) so fastjson does not write them out as properties.
 */
package com.evrobex.mitebex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class HotGameBean implements Serializable {
    public long game_id;
    public long gtime;
    public int game_type;//游戏分类，1足球 2篮球,
    public int game_state;//比赛状态：1/上半场,0/未开赛，-1/已完场，2/中场,3/下半场, 4/加时, 5/加时中场, 6/点球大战，7/其他
    public int home_score;
    public int away_score;
    public String homeTeamName;
    public String awayTeamName;
    public String unionName;
    public List<String> home_team_name;
    public List<String> away_team_name;
    public List<String> union_name;
    public String away_team_logo;
    public String home_team_logo;
    public String state_str;
    public MatchIdBean room;


    /**
     * Returns var if it is non-empty, else the list's first element, else null; e.g. homeTeamName
     * "" with list ["A","B"] gives "A".
     */
    private String getSuitableParam(String var, List<String> list) {
        if (!TextUtils.isEmpty(var)) {
            return var;
        } else if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public String getSuitableHomeTeamName() {
        return getSuitableParam(homeTeamName, home_team_name);
    }

    public String getSuitableAwayTeamName() {
        return getSuitableParam(awayTeamName, away_team_name);
    }

    public String getSuitableUnionName() {
        return getSuitableParam(unionName, union_name);
    }

    @JSONField(serialize = false)
    public boolean isFbFirstHalf() {
        return game_type == 1 && game_state == 1;
    }

    @JSONField(serialize = false)
    public boolean isFbSecondHalf() {
        return game_type == 1 && game_state == 3;
    }

    //    已完场的赛事
    @JSONField(serialize = false)
    public Boolean isFinished() {
        if (game_state == -1) {
            return true;
        }
        return false;
    }

    //    已开赛的赛事
    @JSONField(serialize = false)
    public Boolean isGoing() {
        // Any positive state counts, so half-time (2) and penalties (6) are included, while
        // finished (-1) and unstarted (0) are not.
        return game_state > 0;
    }

    //    已经开始但未结束的
    @JSONField(serialize = false)
    public Boolean isPlaying() {
        // Football counts only first half (1) and second half (3) as playing, so football
        // half-time (2) gives false; basketball counts any state from 1 to 7.
        if (game_type == 1) {//足球
            if (game_state == 1 || game_state == 3) {
                return true;
            }
        }
        if (game_type == 2) {//篮球
            if (game_state >0 && game_state <=7 ) {
                return true;
            }
        }
        return false;
    }


    //    未开赛的赛事
    @JSONField(serialize = false)
    public Boolean isUnstarted() {
        return !isGoing() && !isFinished();
    }

}
