package com.gallavio.sapi.models.profile

import com.google.gson.annotations.SerializedName

/**
 * An e-mail address of the user's profile with its validation status.
 */
data class Email(
    @SerializedName("address") val address: String = "",
    @SerializedName("status") val status: Status = Status.NOT_YET_VALIDATED
) {

    enum class Status {
        NOT_YET_VALIDATED,
        VALIDATING,
        VALIDATED
    }
}
