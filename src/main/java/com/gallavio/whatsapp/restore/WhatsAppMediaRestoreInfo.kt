package com.gallavio.whatsapp.restore

/**
 * The media files a chats backup refers to, by their name under the WhatsApp media folder.
 */
data class WhatsAppMediaRestoreInfo(val fileNames: List<String>) {

    companion object {
        @JvmStatic
        fun noMediaToRestore() = WhatsAppMediaRestoreInfo(emptyList())
    }
}
