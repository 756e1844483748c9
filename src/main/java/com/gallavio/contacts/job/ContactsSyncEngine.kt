package com.gallavio.contacts.job

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.gallavio.client.controller.Controller
import com.gallavio.functional.Optional
import com.gallavio.util.Log

/**
 * Syncs the device's contacts with the address book in the cloud. A normal sync merges both
 * ways: contacts only on the server are added to the device, and the server keeps the union.
 * Nothing is deleted on either side. A reset sync goes one way (see the RESET_DIRECTION values).
 */
class ContactsSyncEngine(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private val deviceContacts = DeviceContacts(context)

    /**
     * A sync is required when the contacts may be read and either this user was never synced,
     * or, with checkLocalChanges, the device's contacts changed since the last sync (without it,
     * always, to get the server's changes).
     */
    fun isSyncRequired(checkLocalChanges: Boolean): Boolean {
        if (!isGranted(Manifest.permission.READ_CONTACTS)) {
            return false
        }
        val synced = preferences.getString(stateKey(), null) ?: return true
        return !checkLocalChanges || synced != fingerprint(deviceContacts.read())
    }

    /**
     * @param resetDirection RESET_DIRECTION_TO_SERVER or RESET_DIRECTION_TO_DEVICE for a reset
     * sync, empty for a normal one
     */
    fun sync(resetDirection: Optional<Int>) {
        if (!isGranted(Manifest.permission.READ_CONTACTS)) {
            Log.info(TAG_LOG, "Contacts permission not granted, no sync")
            return
        }
        val client = ContactsClient(Controller.getInstance().configuration)
        val local = deviceContacts.read()
        val direction = if (resetDirection.isPresent) resetDirection.get() else null
        Log.info(TAG_LOG, "Contacts sync started, ${local.size} on the device, reset direction $direction")

        if (direction == RESET_DIRECTION_TO_SERVER) {
            client.saveContacts(local)
        } else {
            val server = client.getContacts()
            if (isGranted(Manifest.permission.WRITE_CONTACTS)) {
                deviceContacts.add(server.filter { it !in local })
            }
            val missingOnServer = local.filter { it !in server }
            if (direction == null && missingOnServer.isNotEmpty()) {
                client.saveContacts(server + missingOnServer)
            }
        }

        preferences.edit().putString(stateKey(), fingerprint(deviceContacts.read())).apply()
        Log.info(TAG_LOG, "Contacts sync completed")
    }

    private fun isGranted(permission: String) =
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The sync state is kept per user, so another account starts with a full sync.
     */
    private fun stateKey() = "synced_" + Controller.getInstance().configuration.username

    private fun fingerprint(contacts: List<Contact>) =
            contacts.map { it.toString() }.sorted().hashCode().toString()

    companion object {
        private const val TAG_LOG = "ContactsSyncEngine"
        private const val PREFERENCES_NAME = "contacts_sync"

        /** Reset: the device's contacts replace the server's. */
        const val RESET_DIRECTION_TO_SERVER = 0

        /** Reset: the server's contacts are added to the device; the server is left as is. */
        const val RESET_DIRECTION_TO_DEVICE = 1
    }
}
