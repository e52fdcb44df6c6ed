package com.evrobex.mitebex.activity.competitiondetails.bean;

/**
 * European odds of one company: opening (chu) and latest (ji) for home win, draw (ping) and away
 * win.
 */
public class OddsEuro {
    public String company_id;
    public String company_name;
    public String home_chu;
    public String home_ji;
    public String ping_chu;
    public String ping_ji;
    public String away_chu;
    public String away_ji;
}
