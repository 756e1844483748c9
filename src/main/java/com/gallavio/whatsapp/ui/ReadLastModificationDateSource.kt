package com.gallavio.whatsapp.ui

import com.gallavio.whatsapp.WhatsAppFileSystemInfo

/**
 * Gives ReadLastModificationDateFunction the WhatsApp folder to read.
 */
interface ReadLastModificationDateSource {
    val whatsAppFileSystemInfo: WhatsAppFileSystemInfo
}
