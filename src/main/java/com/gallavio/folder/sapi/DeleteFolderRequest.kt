/*
 * Gson payload holding a list of long ids under key "ids".
 */
package com.gallavio.folder.sapi

import com.google.gson.annotations.SerializedName

data class DeleteFolderRequest(@SerializedName("ids") val ids: List<Long> )
