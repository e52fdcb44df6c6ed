/*
 * Event that wraps a non-null RoomStatusChangedBean; data-class equality compares that bean.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.utils.RoomStatusChangedBean

data class RoomStatusChangedEvent(val bean:RoomStatusChangedBean) {
}
