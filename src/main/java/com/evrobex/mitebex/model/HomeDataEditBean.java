/*
 * Describes one selectable league entry in a home-data edit list; selection starts false and the
 * sort key is passed in at construction.
 */
package com.evrobex.mitebex.model;

import java.io.Serializable;

public class HomeDataEditBean implements Serializable {
    public String name;
    public String imageUrl;
    public String leagueId;
    //是否选择
    public Boolean isSelect = false;
    //辅助赛事排序
    public int sort = 0;

    public HomeDataEditBean(String name, String imageUrl, String leagueId, int sort) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.leagueId = leagueId;
        this.sort = sort;
    }
}
