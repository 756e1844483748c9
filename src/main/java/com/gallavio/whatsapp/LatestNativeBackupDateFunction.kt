/*
 * Turns a database-present flag into the latest native backup date, throwing when the database is
 * absent and otherwise mapping the text database files through LatestNativeBackupDateMapper.
 */
package com.gallavio.whatsapp

import io.reactivex.Single
import io.reactivex.functions.Function

internal class LatestNativeBackupDateFunction(val whatsAppFileSystemInfo: WhatsAppFileSystemInfo) : Function<Boolean, Single<Long>> {

    @Throws(Exception::class)
    override fun apply(isDatabasePresent: Boolean): Single<Long> {
        if (!isDatabasePresent) {
            throw Exception("Cannot get the latest native backup date: native WhatsApp database is not present")
        }

        return whatsAppFileSystemInfo.getTextDatabaseFiles().map(LatestNativeBackupDateMapper(this))
    }

}
