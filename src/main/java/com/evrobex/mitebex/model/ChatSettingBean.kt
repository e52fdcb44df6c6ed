/*
 * Holds two nullable chat flags and is Serializable for Java serialization.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class ChatSettingBean(
    val enableMessageInterception: Boolean?,
    val enableMessageNotify: Boolean?
) : Serializable
