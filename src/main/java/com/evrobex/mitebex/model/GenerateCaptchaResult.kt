package com.evrobex.mitebex.model

/**
 * A picture captcha to solve before an SMS code is sent.
 */
data class GenerateCaptchaResult(val data: Captcha? = null) : BaseResult() {
    data class Captcha(var imageUrl: String? = null)
}
