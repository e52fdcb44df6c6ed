package com.evrobex.mitebex.model

/**
 * One server line: the API and score bases, the H5 site, its domain and the download page. The
 * server with the highest priority is tried first.
 */
class ServerBean() {
    var api: String = ""
    var score: String = ""
    var h5Web: String = ""
    var h5Domain: String = ""
    var download: String = ""
    var priority: Int = 0

    /** A built-in line: every address is on host. */
    constructor(host: String) : this() {
        api = "https://$host"
        score = "https://$host"
        h5Web = "https://m.$host"
        h5Domain = host
        download = "https://m.$host"
    }

    /** The same server, whatever its priority. */
    fun isEquals(other: ServerBean): Boolean =
        api == other.api && score == other.score && h5Web == other.h5Web && h5Domain == other.h5Domain && download == other.download

    override fun equals(other: Any?) = other is ServerBean && isEquals(other)

    override fun hashCode() = listOf(api, score, h5Web, h5Domain, download).hashCode()
}
