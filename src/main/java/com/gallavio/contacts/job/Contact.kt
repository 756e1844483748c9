package com.gallavio.contacts.job

/**
 * A contact as the sync compares and sends it: its name, phone numbers and e-mail addresses
 * (sorted, so equal contacts are equal objects). Gson-readable.
 */
data class Contact(val name: String, val phones: List<String>, val emails: List<String>) {

    fun normalized() = Contact(name.trim(), phones.map { it.trim() }.sorted(), emails.map { it.trim() }.sorted())
}
