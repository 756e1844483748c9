package com.gallavio.emailinvitation.ui

/**
 * What the e-mail invitation card shows.
 */
data class EmailInvitationViewState(
    val cardImage: Int,
    val title: String,
    val mainText: String,
    val suggestedEmailAddress: String,
    val editableEmailAddress: Boolean,
    val showVerifyButton: Boolean,
    val verifyButtonText: String,
    val loading: Boolean
)
