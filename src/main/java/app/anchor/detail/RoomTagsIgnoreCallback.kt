package app.anchor.detail

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.RoomTagsResult

class RoomTagsIgnoreCallback(clazz: Class<RoomTagsResult>) : ResultCallback<RoomTagsResult>(clazz) {


    // The response is not used
    override fun onSuccess(response: RoomTagsResult) {

    }

}
