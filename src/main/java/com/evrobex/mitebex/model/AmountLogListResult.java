/*
 * Server answer whose data is one page of the balance log.
 */
package com.evrobex.mitebex.model;

public class AmountLogListResult extends BaseResult {
    public AmountLogListBean data;
}
