package com.evrobex.mitebex.model

/**
 * What the face verification service needs to check the user, and the order (agreementNo) the
 * outcome is reported under.
 */
data class FaceInfoBean(
    var faceId: String? = null,
    var agreementNo: String? = null,
    var openApiAppId: String? = null,
    var openApiAppVersion: String? = null,
    var openApiNonce: String? = null,
    var openApiUserId: String? = null,
    var openApiSign: String? = null,
    var keyLicence: String? = null
)
