/*
 * Carries a PrepayAppBean in the public data field of a BaseResult response.
 */
package com.evrobex.mitebex.model;

public class PrepayAppResult extends BaseResult {
    public PrepayAppBean data;
}
