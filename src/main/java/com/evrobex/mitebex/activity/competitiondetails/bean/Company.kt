/*
 * A Serializable pair of company id and name, both nullable.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

data class Company(
     val company_id: String?,
     val company_name: String?
):Serializable
