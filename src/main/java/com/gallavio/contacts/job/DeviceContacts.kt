/*
 * Reads the device's contacts from the contacts provider's data rows and adds new ones in one
 * batch. read groups name, phone and e-mail rows by contact id into mutable builders and returns
 * normalized Contact values. add inserts one raw contact per Contact, followed by its data rows,
 * linked to it by back references.
 */
package com.gallavio.contacts.job

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts

/**
 * The contacts of the device, read from and added to the contacts provider.
 */
internal class DeviceContacts(private val context: Context) {

    private class Builder(var name: String = "", val phones: MutableList<String> = mutableListOf(),
                          val emails: MutableList<String> = mutableListOf())

    /**
     * Every contact with a name, a phone or an e-mail address.
     */
    fun read(): List<Contact> {
        /**
         * Insertion-ordered, so contacts come out in the order their first row appears in the
         * cursor.
         */
        val byContact = linkedMapOf<Long, Builder>()
        context.contentResolver.query(Data.CONTENT_URI,
                arrayOf(Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1),
                "${Data.MIMETYPE} IN (?, ?, ?)",
                arrayOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE),
                null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // The entry is made before the null check, so a contact whose rows all lack a
                // value still yields a Contact with an empty name and empty lists.
                val contact = byContact.getOrPut(cursor.getLong(0)) { Builder() }
                val value = cursor.getString(2) ?: continue
                when (cursor.getString(1)) {
                    // A contact with several name rows keeps the last one read.
                    StructuredName.CONTENT_ITEM_TYPE -> contact.name = value
                    Phone.CONTENT_ITEM_TYPE -> contact.phones.add(value)
                    Email.CONTENT_ITEM_TYPE -> contact.emails.add(value)
                }
            }
        }
        return byContact.values.map { Contact(it.name, it.phones, it.emails).normalized() }
    }

    /**
     * Adds each contact to the device as a new raw contact of no account.
     */
    fun add(contacts: List<Contact>) {
        if (contacts.isEmpty()) {
            return
        }
        val operations = ArrayList<ContentProviderOperation>()
        contacts.forEach { contact ->
            val rawContact = operations.size
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build())
            operations.add(data(rawContact, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, contact.name))
            contact.phones.forEach { operations.add(data(rawContact, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, it)) }
            contact.emails.forEach { operations.add(data(rawContact, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, it)) }
        }
        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
    }

    /**
     * One data-row insert whose raw contact id is the result of the batch operation at index
     * rawContact.
     */
    private fun data(rawContact: Int, mimeType: String, column: String, value: String) =
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
                    .withValue(Data.MIMETYPE, mimeType)
                    .withValue(column, value)
                    .build()
}
