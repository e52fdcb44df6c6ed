package com.evrobex.mitebex.model;

import java.util.List;

/**
 * The matches the user booked.
 */
public class OrderResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<Order> rows;
    }

    public static class Order {
        public Long match_id;
    }
}
