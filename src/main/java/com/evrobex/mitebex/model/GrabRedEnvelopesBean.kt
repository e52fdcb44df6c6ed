/*
 * Serializable holder whose only field, amount, is a nullable Long.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class GrabRedEnvelopesBean(
    val amount: Long?
):
    Serializable
