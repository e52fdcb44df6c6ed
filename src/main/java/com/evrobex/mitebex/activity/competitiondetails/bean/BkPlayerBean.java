package com.evrobex.mitebex.activity.competitiondetails.bean;

import java.io.Serializable;

/**
 * A basketball player's statistics in a match. Counts are strings as the server sends them;
 * rebounds and hit rates are numbers; isOnFloor 0 means on the bench.
 */
public class BkPlayerBean implements Serializable {
    public String playerId;
    public String playerChs;
    public String playerLogo;
    public String number;
    public String position;
    public Integer isOnFloor;
    public String playtime;
    public String score;
    public String assist;
    public String steal;
    public String block;
    public String turnover;
    public String foul;
    public String shoot;
    public String shootHit;
    public Integer shootHitRate;
    public String threePointShoot;
    public String threePointHit;
    public Integer threePointHitRate;
    public String freeThrowShoot;
    public String freeThrowHit;
    public Integer freeThrowHitRate;
    public Integer offensiveRebound;
    public Integer defensiveRebound;
}
