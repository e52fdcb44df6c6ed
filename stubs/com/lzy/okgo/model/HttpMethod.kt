// Stand-in for OkGo's request methods (com.lzy.okgo.model.HttpMethod).
package com.lzy.okgo.model

enum class HttpMethod {
    GET, POST, PUT, DELETE
}
