/*
 * Describes one sent gift by joining the sender's uid, nickname and image from a UserInfoBean with
 * the gift's id, name, images and display fields from a GiftBean. The no-argument constructor
 * leaves every field null except giftNum.
 */
package com.evrobex.mitebex.model;

/**
 * A gift sent in a room: who sent it, which gift, how many, and how it shows.
 */
public class ExGiftBean {
    public Long id;
    public String uid;
    public String nickname;
    public String userImg;
    /**
     * Neither constructor sets roomId, so it stays null until a caller assigns it.
     */
    public Long roomId;
    public String name;
    public String staticImg;
    public String dynamicImg;
    /**
     * The two-argument constructor never touches giftNum, so both constructors give a count of 1.
     */
    public Integer giftNum = 1;
    public Integer giftLevel;
    public Integer backgroundColor;
    public Integer priority;

    public ExGiftBean() {
    }

    /**
     * Both arguments must be non-null; reading userInfo.uid or gift.getId() throws otherwise.
     */
    public ExGiftBean(UserInfoBean userInfo, GiftBean gift) {
        uid = userInfo.uid;
        nickname = userInfo.nickname;
        userImg = userInfo.user_img;
        id = gift.getId();
        name = gift.getName();
        staticImg = gift.getStaticImg();
        dynamicImg = gift.getDynamicImg();
        giftLevel = gift.getGiftLevel();
        backgroundColor = gift.getBackgroundColor();
        priority = gift.getPriority();
    }
}
