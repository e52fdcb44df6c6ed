/*
 * Carries a ProphesyListBean in the public data field of a BaseResult response.
 */
package com.evrobex.mitebex.model;

public class ProphesyListBeanResult extends BaseResult {
    public ProphesyListBean data;
}
