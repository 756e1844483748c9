/*
 * Helpers that turn SAPI error payloads into SAPIException. One checks a wrapper that is already
 * parsed. The other reads a raw response body through Gson and throws if the parsed wrapper
 * carries an error.
 */
package com.gallavio.sapi.utils

import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.models.BaseApiWrapper
import com.gallavio.sapi.models.ErrorWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException

import okhttp3.ResponseBody

fun <T : Any?> BaseApiWrapper<T>.throwIfSAPIError(): BaseApiWrapper<T> =
    apply { if (isErrorResponse) throw SAPIException(error) }

@Throws(IOException::class)
fun ResponseBody.throwIfSapiError(): ResponseBody {
    // A body with declared length zero is not parsed; an unknown length (-1) is still read.
    if (contentLength() != 0L) {
        val wrapper: ErrorWrapper? = parseError()
        wrapper?.also { throw SAPIException(wrapper.code, wrapper.message, wrapper.data) }
    }
    return this
}

@Throws(IOException::class)
internal fun ResponseBody.parseError(): ErrorWrapper? {
    // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can build
    // BaseApiWrapper<Any?>.
    val type = object : TypeToken<BaseApiWrapper<Any?>>() {}.type
    val wrapper: BaseApiWrapper<Any?> = Gson().fromJson(string(), type)
    return wrapper.error
}
