/*
 * Chains the chats backup after a finished media backup. An Error or MessagesBackupNotPresent
 * media result is passed through unchanged. Otherwise the chats backup runs with restore info
 * generated from the media files. Only a Completed chats result goes on to import, deletion of old
 * backups, upload and final result mapping, and any other chats state becomes the overall result.
 */
package com.gallavio.whatsapp.backup

import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import io.reactivex.functions.Function

internal class InternalPerformBackupFunction(val engine: WhatsAppBackupEngine,
                                             val oldMediaBackups: WhatsAppMediaRestoreInfo) : Function<WhatsAppMediaBackupOperationResult, Single<WhatsAppBackupOperationResult>> {

    @Throws(Exception::class)
    override fun apply(mediaBackupResult: WhatsAppMediaBackupOperationResult): Single<WhatsAppBackupOperationResult> {
        return when (mediaBackupResult.operationResult.state) {
            BackupResultState.Error,
            BackupResultState.MessagesBackupNotPresent -> Single.just(mediaBackupResult.operationResult)
            else -> {
                engine.chatsBackupEngine.performBackup(engine.generateMediaRestoreInfo(mediaBackupResult.mediaBackupFiles))
                        .flatMap { chatsBackupResult ->
                            when (chatsBackupResult.operationResult.state) {
                                BackupResultState.Completed -> {
                                    // Each step receives the previous step's files: deletion works
                                    // on the imported files together with oldMediaBackups, and the
                                    // upload gets what deletion returns.
                                    engine.whatsAppImportHandler.importIntoDigitalLife(chatsBackupResult.chatsBackupFile, mediaBackupResult.mediaBackupFiles)
                                            .map { backupFiles -> engine.whatsAppOldBackupHandler.deleteOldBackupsIfNeeded(backupFiles, oldMediaBackups) }
                                            .map { backupFiles -> engine.whatsAppBackupUploader.uploadFile(backupFiles) }
                                            .map(BackupOperationResultMapper)
                                }
                                else -> Single.just(chatsBackupResult.operationResult)
                            }
                        }
            }
        }
    }

}
