package com.gallavio.folders.ui

import com.gallavio.folders.FolderPath

import moe.feng.common.view.breadcrumbs.model.IBreadcrumbItem

/**
 * A crumb showing a folder's name and carrying the path that opens that folder.
 */
class FolderBreadcrumbItem(
    override val name: String,
    val path: FolderPath
) : IBreadcrumbItem
