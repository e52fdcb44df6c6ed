package com.evrobex.mitebex.model;

/**
 * One page of the user's balance log. userEarningsType 1 is money spent, 2 money earned.
 */
public class AmountLogListBean {
    public PagesBean<Log> Logs;

    public static class Log {
        public String createdTime;
        public String orderTypeName;
        public String remark;
        public String userAmount;
        public Integer userEarningsType;
    }
}
