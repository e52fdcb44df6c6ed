package com.evrobex.mitebex.activity.competitiondetails.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Players of both teams of a basketball match with their statistics.
 */
public class BkLineupBean implements Serializable {
    public List<BkPlayerBean> homePlayerList;
    public List<BkPlayerBean> awayPlayerList;
}
