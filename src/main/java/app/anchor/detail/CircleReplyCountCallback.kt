package app.anchor.detail

import android.app.Activity
import app.live.util.ResultCallback
import com.evrobex.mitebex.model.BaseResult

/** Answer of marking a community post as read; the screen needs nothing from it. */
class CircleReplyCountCallback(val activity: Activity, clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz)
