/*
 * Describes one video list entry: its cover, click count, link type and target, and linked match
 * and league.
 */
package com.evrobex.mitebex.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VideoItemBean implements Serializable {

    public Long id;
    public String title;
    public String image;//视频封面图
    public Integer click_num;
    public Long created_at;
    public Integer link_type;//链接类型 1 内链 2外链
    public String link_url;//链接地址
    public Long game_id;
    public Long gtime;
    public String league_logo;
    public Long league_id;
    public Integer video_type;
    public Integer game_type;//游戏分类，1足球 2篮球,

    @JSONField(serialize = false)
    public String getSuitableImage() {
        // Appends a fixed thumbnail query suffix to the cover URL, so callers get a thumbnail
        // address rather than the plain image link.
        return image + "?imageMogr2/thumbnail/1038x585";
    }
}
