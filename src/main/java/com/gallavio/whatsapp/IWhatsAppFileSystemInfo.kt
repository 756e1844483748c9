package com.gallavio.whatsapp

import io.reactivex.Completable

/**
 * The WhatsApp folder operations a chats restore needs.
 */
interface IWhatsAppFileSystemInfo {

    fun createWhatsAppDatabaseFolderIfNotExists(): Completable

    fun deleteAllDatabases(): Completable
}
