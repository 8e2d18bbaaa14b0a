package com.galmetra.lib.base.net

/**
 * The server's envelope: code 200 means success, and data holds the result.
 */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T)
