package com.evrobex.mitebex.model

data class CastScreenDeviceBean(val devUdn : String, val name : String) {
    // Devices are considered the same when their UDN matches
    override fun equals(other: Any?): Boolean {
        if (other != null && other is CastScreenDeviceBean) {
            return other.devUdn == this.devUdn
        }
        return super.equals(other)
    }

    /**
     * Hashes only devUdn to stay consistent with equals, so sets deduplicate by UDN.
     */
    override fun hashCode(): Int {
        return devUdn.hashCode()
    }
}
