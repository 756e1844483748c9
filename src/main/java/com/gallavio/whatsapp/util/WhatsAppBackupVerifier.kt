package com.gallavio.whatsapp.util

import com.gallavio.util.FileAdapter
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Checks that a file is a chats backup zip before anything on the device is replaced with it.
 */
class WhatsAppBackupVerifier {

    /**
     * Returns the file when it is a readable zip holding at least one text database; throws
     * otherwise.
     */
    @Throws(IOException::class)
    fun verifyChatBackupFile(chatsBackupFile: FileAdapter): FileAdapter {
        val file = File(chatsBackupFile.path)
        if (!file.isFile) {
            throw IOException("WhatsApp chats backup not found: $file")
        }
        val hasTextDatabase = ZipFile(file).use { zip ->
            zip.entries().asSequence().any {
                !it.isDirectory && it.name.startsWith(WhatsAppZipHandler.DATABASES_DIR + "msgstore")
            }
        }
        if (!hasTextDatabase) {
            throw IOException("WhatsApp chats backup holds no text database: $file")
        }
        return chatsBackupFile
    }
}
