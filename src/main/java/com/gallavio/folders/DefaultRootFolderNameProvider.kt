package com.gallavio.folders

import com.gallavio.client.controller.Controller

/**
 * The name shown for the user's root folder: the application name, read when asked so a
 * language change is followed.
 */
class DefaultRootFolderNameProvider : () -> String {
    override fun invoke(): String = Controller.getInstance().localization.getLanguage("app_name")
}
