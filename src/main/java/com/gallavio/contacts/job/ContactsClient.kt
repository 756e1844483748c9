package com.gallavio.contacts.job

import com.gallavio.client.configuration.Configuration
import com.gallavio.sapi.network.SapiRestClient
import java.io.IOException

/**
 * The server calls on the user's address book kept in the cloud.
 */
internal class ContactsClient(configuration: Configuration) {

    private class ContactsData(val contacts: List<Contact>?)

    private val restClient = SapiRestClient(configuration)

    @Throws(IOException::class)
    fun getContacts(): List<Contact> = read(restClient.get("contacts", ContactsData::class.java))

    /**
     * Replaces the address book on the server with contacts.
     */
    @Throws(IOException::class)
    fun saveContacts(contacts: List<Contact>): List<Contact> =
            read(restClient.post("contacts/save", ContactsData(contacts), ContactsData::class.java))

    private fun read(data: ContactsData): List<Contact> = data.contacts?.map { it.normalized() } ?: emptyList()
}
