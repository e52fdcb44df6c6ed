package com.evrobex.mitebex.model

/**
 * 任务列表，通用结构
 */
data class UserListResult(
    val data: List<TaskItemBean>?
) : BaseResult()
