package com.gallavio.folders.ui

import com.gallavio.folders.picker.FoldersPickerViewModel
import com.gallavio.folders.picker.FoldersPickerViewModel.ViewState
import com.gallavio.util.viewmodel.ViewModelProxy

/**
 * Keeps one FoldersPickerViewModel across the picker's restarts and configuration changes.
 */
class FoldersPickerViewModelProxy : ViewModelProxy<FoldersPickerViewModel.Intent, ViewState, FoldersPickerViewModel>() {

    fun getLatestState(): ViewState? = latest
}
