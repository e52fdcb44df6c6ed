package com.evrobex.mitebex.model;

import java.util.List;

/**
 * The user's diamonds, the packages on sale (rechargeAmount in hundredths of the currency,
 * exchangeAmount in diamonds) and the pay channels (1 WeChat, 2 Alipay; status 1 on).
 */
public class RechargeRelationshipBean {
    public Long balance;
    public List<Item> items;
    public List<Channel> channels;

    public static class Item {
        public Long id;
        public int rechargeAmount;
        public int exchangeAmount;
        public boolean isSelected;
    }

    public static class Channel {
        public Integer channel;
        public Integer status;
    }
}
