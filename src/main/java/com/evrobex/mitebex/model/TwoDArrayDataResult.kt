package com.evrobex.mitebex.model

/**
 * 包含二维数组的通用返回。
 * */
class TwoDArrayDataResult(
    val data: List<List<String>>?
) : BaseResult()
