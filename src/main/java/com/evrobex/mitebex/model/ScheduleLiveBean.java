/*
 * Extends the match summary with schedule-list flags (hotness, betting, booking, filter index) and
 * live-score state. stateStrToTimeMin stores the minute parsed from state_str and the time it was
 * read. fbStateStr then turns a state and minute into a football status label.
 */
package com.evrobex.mitebex.model;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

import com.evrobex.mitebex.R;

public class ScheduleLiveBean extends HotGameBean {
    public int is_hot;
    public Integer is_ry;//是否热度
    public Integer level;
    public int is_jj;
    public int is_hot_team;//权重高的赛事队伍，1是，0不是
    public long league_id;
    public String league_logo;
    public Integer is_qb;//是否抢博
    public Integer is_betting;//是否有竞猜
    public boolean isShowPrime;//是否霸王赛
    public String bet_num;//竞猜参与人数
    public int is_lx;
    public String orderId;
    public Boolean isOrder;//用户对该赛事是否已经预约
    public Integer index;//记录筛选赛事的序号
    public Integer gameTimeMin;//比赛进行的时间分钟
    public Long parseGameTimeStamp;//用来记录截取比赛进行时间的时间戳
    public boolean isHomeScoreChanged;
    public boolean isAwayScoreChanged;
    public Long homeScoreChangedTime;
    public Long awayScoreChangedTime;

    @JSONField(serialize = false)
    public Boolean isImportant() {
        return is_hot_team == 1;
    }

    /**
     * 足球上半场或下半场时，把state_str解析为比赛进行的分钟数，并记录解析时的时间戳
     */
    @JSONField(serialize = false)
    public void stateStrToTimeMin(){
        // A non-numeric state_str is caught, and gameTimeMin and its timestamp keep their earlier
        // values.
        if (game_type==1&&(isFbFirstHalf()||isFbSecondHalf())){
            try {
                gameTimeMin=Integer.parseInt(state_str);
                parseGameTimeStamp=System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSONField(serialize = false)
    public String fbStateStr(Context context) {
        return fbStateStr(context, state_str, game_state, gameTimeMin);
    }

    /**
     * Builds "<half label> <minute>". The label comes from resources for state 1 or 3 and is empty
     * otherwise. With a non-null time, the minute text replaces stateStr and is capped: state 1
     * with 50 gives "45+", state 3 with 60 gives "60", and any other state blanks it. With a null
     * time, the given stateStr is kept. state is unboxed, so it must not be null.
     */
    public static String fbStateStr(Context context, String stateStr, Integer state, Integer time) {
        String gameStateStr = "";
        if (state == 1) {
            gameStateStr = context.getString(R.string.match_game_first_half);
        } else if (state == 3) {
            gameStateStr = context.getString(R.string.match_game_second_half);
        }
        if (time != null) {
            if (state == 1) {
                if (time > 45) {
                    stateStr = "45+";
                } else {
                    stateStr = time.toString();
                }
            } else if (state == 3) {
                if (time > 90) {
                    stateStr = "90+";
                } else {
                    stateStr = time.toString();
                }
            } else {
                stateStr = "";
            }
        }
        return gameStateStr + " " + stateStr;
    }
}
