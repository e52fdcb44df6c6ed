package com.evrobex.mitebex.widgets.player

/**
 * A message that arrived in a room's chat group; the player reads nothing of it yet.
 */
class GroupArrivalBean
