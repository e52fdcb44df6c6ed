/*
 * Describes a live room as shown in a list, with anchor, league, heat, link and status fields.
 */
package com.evrobex.mitebex.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RoomBean implements Serializable {
    public long room_id;
    public String nickname;
    public long live_type_id;
    public String user_img;//主播头像
    public String league;//联赛
    public Long match_id;
    public long heat;
    public String room_img;
    public String title;
    public String screenshot_url;
    public String link_address;//转发地址
    public String link_address_img;
    public String link_address_desc;
    public boolean showRedEnvelope; //是否显示红包点击动画
    public int system_room;
    public Integer leagueBackgroundColor; //联赛背景色

    public Integer status;//0：未开播，1：直播中
    public int tagCategory;//标签分类：1：热门，2：热点，3：推荐

    @JSONField(serialize = false)
    public boolean hasMatch() {
        // True only when match_id is non-null and non-zero and live_type_id is 1 or 3; e.g.
        // match_id 10 with live_type_id 2 gives false.
        return !(match_id == null || match_id == 0 || !(live_type_id == 1 || live_type_id == 3));
    }
}
