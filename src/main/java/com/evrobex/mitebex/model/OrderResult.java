package com.evrobex.mitebex.model;

/**
 * The matches the user booked.
 */
public class OrderResult extends BaseResult {
    public PagesBean<Order> data;

    public static class Order {
        public Long match_id;
    }
}
