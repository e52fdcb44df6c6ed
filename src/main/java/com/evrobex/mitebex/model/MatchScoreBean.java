/*
 * Carries one row of a live score list. Scores arrive as "home-away" strings; parseScore splits
 * them into int fields, and each reset method rebuilds its string from those ints, so after
 * changing an int the matching reset call keeps the string in step. stateStrToTimeMin turns the
 * state text into a minute count and stores when it did so. The nested classes hold a reduced
 * filtering view of a match and its live-room link.
 */
package com.evrobex.mitebex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MatchScoreBean implements Serializable  {
    public int gameState;//0/未开赛，-1/已完场，1/上半场, 2/中场,3/下半场, 4/加时, 5/加时中场, 6/点球大战，7/其他
    public String gameStateStr;//比赛状态
    public List<String> homeNames;
    public List<String> awayNames;
    public Long matchTime;
    public Long matchId;
    public Long leagueId;
    public String homeRanking;
    public String awayRanking;
    public String totalScore;
    public String halfScore;
    public String cornerScore;
    public String odds;
    public int isImportant;//是否重要 1是
    public boolean isShowPrime;//是否霸王赛
    public int isNorth;//北上广1是
    public int isRy;//是否热度
    public int isHot;//内容热度
    public int isOdds;//是否有赔率
    public int isQb;//是否抢博
    public int homeScore;
    public int awayScore;
    public Long homeScoreChangedTime;
    public Long awayScoreChangedTime;
    public int homeHalfScore;
    public int awayHalfScore;
    public int homeCornerScore;
    public int awayCornerScore;
    public boolean isSelected;
    public LiveInfo liveInfo;
    public boolean isFollowed;
    public String leagueLetter;
    public List<String> leagueNames;
    public int hasAnimation;//是否显示赛事直播
    public int homeRedCard;//红牌数
    public int awayRedCard;//红牌数
    public int homeYellowCard;//黄牌数
    public int awayYellowCard;//黄牌数

    public int leagueColor;//赛事背景色

    public Integer index;//记录筛选赛事的序号
    public Integer gameTimeMin;//比赛进行的时间分钟
    public Long parseGameTimeStamp;//用来记录截取比赛进行时间的时间戳
    public boolean isHomeScoreChanged;
    public boolean isAwayScoreChanged;

    public MatchScoreBean() {

    }

    /**
     * Each score is parsed in its own try block, so a null or malformed total score does not stop
     * the half and corner scores from parsing.
     */
    @JSONField(serialize = false)
    public void parseScore() {
        try {
            // A null field throws on trim and is caught. "2-1" gives homeScore 2 and awayScore 1;
            // with "3-x", homeScore becomes 3 before parsing "x" throws, so awayScore keeps its
            // old value.
            String var = totalScore.trim();
            if (!TextUtils.isEmpty(var)) {
                // A string without a dash yields one part, and both fields stay unchanged.
                String[] s = var.split("-");
                if (s.length >= 2) {
                    homeScore = Integer.parseInt(s[0]);
                    awayScore = Integer.parseInt(s[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String var = halfScore.trim();
            if (!TextUtils.isEmpty(var)) {
                String[] s = var.split("-");
                if (s.length >= 2) {
                    homeHalfScore = Integer.parseInt(s[0]);
                    awayHalfScore = Integer.parseInt(s[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String var = cornerScore.trim();
            if (!TextUtils.isEmpty(var)) {
                String[] s = var.split("-");
                if (s.length >= 2) {
                    homeCornerScore = Integer.parseInt(s[0]);
                    awayCornerScore = Integer.parseInt(s[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSONField(serialize = false)
    public void resetTotalScore() {
        // Inverse of parseScore: homeScore 2 and awayScore 1 give "2-1".
        totalScore = homeScore + "-" + awayScore;
    }

    @JSONField(serialize = false)
    public void resetHalfScore() {
        halfScore = homeHalfScore + "-" + awayHalfScore;
    }

    @JSONField(serialize = false)
    public void resetCornerScore() {
        cornerScore = homeCornerScore + "-" + awayCornerScore;
    }

    /**
     * 上半场或下半场时，把gameStateStr解析为比赛进行的分钟数，并记录解析时的时间戳
     */
    @JSONField(serialize = false)
    public void stateStrToTimeMin(){
        // Only first half (1) and second half (3) are parsed; in other states, or if gameStateStr
        // is not a plain integer such as "45+", the exception is caught and both fields keep their
        // earlier values.
        if (gameState==1||gameState==3){
            try {
                gameTimeMin=Integer.parseInt(gameStateStr);
                parseGameTimeStamp=System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lighter copy of a match's filtering fields (league, importance, odds, heat) plus a selection
     * flag.
     */
    public static class FilterMatchBean implements Serializable {
        public Long matchId;
        public Long leagueId;
        public List<String> leagueNames;
        public int isImportant;//是否重要 1是
        public int isNorth; //是否属于北上广
        public boolean selector;//是否被选中
        public String leagueLetter;
        public int isOdds;//是否有赔率
        public int isHot;//内容热度
    }

    public static class LiveInfo implements Serializable {
        public Long matchId;
        public Long room_id;
        public String user_img;
    }
}
