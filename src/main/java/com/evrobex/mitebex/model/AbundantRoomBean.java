package com.evrobex.mitebex.model;

/**
 * A room as the chat of a live room needs it: the room list's fields plus the anchor's uid and
 * the room's announcement.
 */
public class AbundantRoomBean extends RoomBean {
    public long uid;
    public String announcement;
}
