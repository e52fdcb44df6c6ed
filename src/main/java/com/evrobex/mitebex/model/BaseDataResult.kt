package com.evrobex.mitebex.model

/**
 * A result whose payload is data of type T; subclasses fix T so that fastjson can read it.
 */
open class BaseDataResult<T> : BaseResult() {
    var data: T? = null
}
