/*
 * Handles the rooms response without using it: the success handler is empty.
 */
package app.anchor.detail

import com.evrobex.mitebex.model.RoomsAppResult
import app.live.util.ResultCallback

class RoomsAppCallback(clazz: Class<RoomsAppResult>) : ResultCallback<RoomsAppResult>(clazz) {
    override fun onSuccess(response: RoomsAppResult) {
    }
}
