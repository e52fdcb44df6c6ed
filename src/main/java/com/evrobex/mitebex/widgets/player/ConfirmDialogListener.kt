package com.evrobex.mitebex.widgets.player

import android.content.Intent
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.dialog.ConfirmDialog

/** "Not enough diamonds, get more?": yes opens the task center, where diamonds are earned. */
class ConfirmDialogListener(private val player: JqPlayer) : ConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        player.context.startActivity(Intent(player.context, TaskCenterActivity::class.java))
    }
}
