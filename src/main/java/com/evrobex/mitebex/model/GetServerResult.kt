package com.evrobex.mitebex.model

/**
 * The server lines the API server hands out.
 */
data class GetServerResult(val data: List<ServerBean>) : BaseResult()
