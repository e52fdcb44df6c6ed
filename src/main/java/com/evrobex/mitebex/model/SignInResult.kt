/*
 * Wraps an optional SignInBean as data on top of BaseResult.
 */
package com.evrobex.mitebex.model

data class SignInResult(val data: SignInBean?) : BaseResult()
