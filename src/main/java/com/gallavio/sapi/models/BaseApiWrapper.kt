package com.gallavio.sapi.models

import com.google.gson.annotations.SerializedName

/**
 * The SAPI envelope: {"responsetime":..,"data":{..}} on success, {"responsetime":..,"error":{..}}
 * on failure.
 */
class BaseApiWrapper<T>(
    @SerializedName("responsetime") val responsetime: Long? = null,
    @SerializedName("data") val data: T? = null,
    @SerializedName("error") val error: ErrorWrapper? = null
) {

    val isErrorResponse: Boolean
        get() = error != null
}
