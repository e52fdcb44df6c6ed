/*
 * Carries a RechargeRelationshipBean in the public data field of a BaseResult response.
 */
package com.evrobex.mitebex.model;

public class RechargeRelationshipResult extends BaseResult {
    public RechargeRelationshipBean data;
}
