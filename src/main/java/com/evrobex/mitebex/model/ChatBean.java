/*
 * Holds one chat message: its sender's identity and level, the text and type, and gift and
 * red-envelope details. It is Serializable so it can be passed whole. Each constructor sets text
 * and type plus optional sender fields, and other fields keep their defaults.
 */
package com.evrobex.mitebex.model;

import java.io.Serializable;

public class ChatBean implements Serializable {

    public String msgSeq;

    public String uid;

    public String nickname;

    public String user_img;

    public Integer level;

    public int type;

    public String text;

    public boolean isAnchor;

    public String giftImg;

    public Integer giftNum;

    /**
     * Set from the device clock whenever an instance is built, by every constructor, so it holds
     * the creation time unless it is overwritten later.
     */
    public Long createTime = System.currentTimeMillis();

    public Long redEnvelopesId;

    public boolean redEnvelopesOpened;

    public String content;


    public ChatBean() {

    }


    public ChatBean(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public ChatBean(String uid, String nickname, String user_img, Integer level, String text, int type) {
        this.uid = uid;
        this.nickname = nickname;
        this.user_img = user_img;
        this.level = level;
        this.text = text;
        this.type = type;
    }

    public ChatBean(String msgSeq, String uid, String nickname, String user_img, Integer level, String text, int type) {
        this.msgSeq = msgSeq;
        this.uid = uid;
        this.nickname = nickname;
        this.user_img = user_img;
        this.level = level;
        this.text = text;
        this.type = type;
    }

    /**
     * userInfo must not be null, since its fields are read directly; a null userInfo.level leaves
     * level null.
     */
    public ChatBean(UserInfoBean userInfo,String text, int type) {
        this.uid = userInfo.uid;
        this.nickname = userInfo.nickname;
        this.user_img = userInfo.user_img;
        this.level = userInfo.level;
        this.text = text;
        this.type = type;
    }
}
