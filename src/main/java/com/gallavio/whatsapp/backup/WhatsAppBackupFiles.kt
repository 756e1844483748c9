package com.gallavio.whatsapp.backup

import java.io.File

/**
 * The files a backup sends to the server: the chats backup zip and the media files, keyed by
 * their name under the WhatsApp media folder.
 */
data class WhatsAppBackupFiles(val chatsBackupFile: File, val mediaFiles: Map<String, File>)
