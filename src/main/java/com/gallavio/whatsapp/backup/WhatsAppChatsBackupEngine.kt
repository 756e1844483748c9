package com.gallavio.whatsapp.backup

import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import com.gallavio.whatsapp.util.WhatsAppZipHandler
import io.reactivex.Single

/**
 * Builds the chats backup zip from the native text databases.
 */
class WhatsAppChatsBackupEngine(val whatsAppFileSystemInfo: WhatsAppFileSystemInfo,
                                internal val whatsAppZipHandler: WhatsAppZipHandler) {

    /**
     * The zip also records the media the chats refer to (mediaRestoreInfo), for the restore.
     */
    fun performBackup(mediaRestoreInfo: WhatsAppMediaRestoreInfo): Single<WhatsAppChatsBackupOperationResult> =
            whatsAppFileSystemInfo.isTextDatabaseAvailable()
                    .flatMap(ChatsPerformBackupFunction(this, mediaRestoreInfo))
}
