/*
 * Extends BaseResult with a nullable list of CircleTopicBean as data.
 */
package com.evrobex.mitebex.model

data class CircleTopicResult(val data: List<CircleTopicBean>?) : BaseResult()
