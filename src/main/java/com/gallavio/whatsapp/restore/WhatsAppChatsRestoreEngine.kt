/*
 * Restores WhatsApp chat databases from a backup tuple as one Single that runs on the io
 * scheduler. The downloader runs first, and the tuple it returns is turned into a local file and
 * verified. Then the database folder is created if missing and emptied, and the backup is unzipped
 * into it. The unzip result is mapped to a restore result, and any exception in the chain becomes
 * a result value through the error function rather than an error signal.
 */
package com.gallavio.whatsapp.restore

import android.net.Uri

import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.storage.Tuple
import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier
import com.gallavio.whatsapp.util.WhatsAppZipHandler

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class WhatsAppChatsRestoreEngine(private val whatsAppBackupDownloader: WhatsAppBackupDownloader,
                                 private val whatsAppBackupVerifier: WhatsAppBackupVerifier,
                                 private val whatsAppZipHandler: WhatsAppZipHandler,
                                 private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo): IWhatsAppChatsRestoreEngine {


    override fun performRestore(backupToRestore: Tuple): Single<WhatsAppChatsRestoreOperationResult> {
        // fromCallable delays the download until subscription, and the next step reads the tuple
        // that the downloader returns, not the one passed in.
        return Single.fromCallable({ whatsAppBackupDownloader.downloadBackupFile(backupToRestore) })
                .map(this::getBackupFileFromTuple)
                .map(whatsAppBackupVerifier::verifyChatBackupFile)
                .flatMap { backupFile ->
                    whatsAppFileSystemInfo.createWhatsAppDatabaseFolderIfNotExists()
                            .andThen(whatsAppFileSystemInfo.deleteAllDatabases())
                            .toSingleDefault(backupFile)
                }
                .flatMap(whatsAppZipHandler::unzipChatBackup)
                .map(WhatsAppChatsRestoreResultMapper)
                .onErrorReturn(WhatsAppChatsRestoreErrorFunction)
                .subscribeOn(Schedulers.io())
    }

    private fun getBackupFileFromTuple(backupTuple: Tuple): FileAdapter {
        // The thrown exception is caught by onErrorReturn in performRestore and reported as a
        // result.
        if (!MediaMetadataUtils.isLocalItem(backupTuple)) {
            throw Exception("WhatsApp backup file is not local")
        }
        // A missing path column also throws here; only the path part of the parsed URI becomes the
        // file.
        val uri = Uri.parse(backupTuple.getStringField(backupTuple.getColIndexOrThrow(MediaMetadataUtils.ITEM_PATH)))
        return FileAdapter(uri.path)
    }
}
