package com.evrobex.mitebex.model;

import java.io.Serializable;

/**
 * The user and a live room: whether he follows its anchor, and whether he is muted in this room
 * or everywhere, until when (seconds).
 */
public class UserRelationshipBean implements Serializable {
    public boolean followed;
    public boolean roomForbidden;
    public Long roomForbiddenExpireTime;
    public boolean globalForbidden;
    public Long globalForbiddenExpireTime;
}
