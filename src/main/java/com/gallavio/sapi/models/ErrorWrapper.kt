package com.gallavio.sapi.models

import com.google.gson.annotations.SerializedName

/**
 * The error of a SAPI envelope, e.g. {"code":"FOL-1015","message":"...","data":null}.
 */
class ErrorWrapper(
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: String? = null
)
