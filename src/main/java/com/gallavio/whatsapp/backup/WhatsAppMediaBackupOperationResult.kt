package com.gallavio.whatsapp.backup

import java.io.File

/**
 * Result of the media step; mediaBackupFiles are all the media files of the backup, keyed by
 * their name under the WhatsApp media folder.
 */
data class WhatsAppMediaBackupOperationResult(val operationResult: WhatsAppBackupOperationResult,
                                              val mediaBackupFiles: Map<String, File>)
