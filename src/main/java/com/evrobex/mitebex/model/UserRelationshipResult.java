/*
 * Server answer carrying the user's follow and mute state for one room.
 */
package com.evrobex.mitebex.model;

public class UserRelationshipResult extends BaseResult {
    public UserRelationshipBean data;
}
