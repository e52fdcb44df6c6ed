package com.evrobex.mitebex.model

/**
 * 描述 发送自己赠送礼物的消息
 */
data class SendMyGiftMesEvent(val gift: ExGiftBean)
