package com.evrobex.mitebex.model;

/**
 * An anchor in the lists of popular anchors and of the best experts (isOkami): room, followers
 * or week win rate, whether the user follows him, whether he tips today, and his rank (index).
 */
public class AnchorInfoBean {
    public Long userId;
    public Long roomId;
    public String nickName;
    public String avatar;
    public Integer followCount;
    public Integer roomStatus;
    public boolean followed;
    public boolean isOkami;
    public Float weekWinrate;
    public Integer todayRecommend;
    public Integer index;

    /**
     * An entry of the best experts' list, marked as such so that it shows its week win rate.
     */
    public static AnchorInfoBean okamiToInfo(AnchorInfoBean bean) {
        bean.isOkami = true;
        return bean;
    }
}
