package com.gallavio.emailinvitation.ui

import com.gallavio.sapi.models.profile.Email

/**
 * The first address, in list order, that is not validated yet, or null when all are validated.
 */
fun findNotValidEmail(emails: List<Email>): Email? =
    emails.firstOrNull { it.status != Email.Status.VALIDATED }
