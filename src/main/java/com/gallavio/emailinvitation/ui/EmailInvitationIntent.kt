package com.gallavio.emailinvitation.ui

/**
 * What the e-mail invitation card asks its view model to do.
 */
sealed class EmailInvitationIntent {
    object SendValidationEmail : EmailInvitationIntent()
    object RefreshView : EmailInvitationIntent()
    data class SaveEmail(val email: String) : EmailInvitationIntent()
}
