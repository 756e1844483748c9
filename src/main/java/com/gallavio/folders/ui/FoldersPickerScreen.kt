package com.gallavio.folders.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import co.movistar.cloud.R
import com.gallavio.client.controller.Controller

import java.io.Serializable

/**
 * Lets the user browse the folders and pick one. Started for a result with a
 * FolderPickerConfiguration in the "EXTRA_CONFIGURATION" extra; on a pick it returns RESULT_OK
 * with the folder's id in EXTRA_CHOSEN_FOLDER and its path in EXTRA_CHOSEN_FOLDER_PATH.
 */
class FoldersPickerScreen : AppCompatActivity() {

    companion object {
        const val EXTRA_CHOSEN_FOLDER = "EXTRA_CHOSEN_FOLDER"
        const val EXTRA_CHOSEN_FOLDER_PATH = "EXTRA_CHOSEN_FOLDER_PATH"
        private const val EXTRA_CONFIGURATION = "EXTRA_CONFIGURATION"
        private const val FRAGMENT_TAG = "FoldersPickerFragment"
    }

    /**
     * Localization keys of the screen title and of the pick button.
     */
    data class FolderPickerConfiguration(
        val pageTitleLangKey: String,
        val pickButtonTextLangKey: String
    ) : Serializable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vwfolders_picker_screen)

        // A theme with a window action bar keeps it; otherwise the layout's toolbar is used.
        val toolbar = findViewById<Toolbar>(R.id.vwfolders_picker_toolbar)!!
        if (supportActionBar == null) {
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without a configuration the add-to-folder texts are shown.
        val configuration = intent.getSerializableExtra(EXTRA_CONFIGURATION) as? FolderPickerConfiguration
            ?: FolderPickerConfiguration("folder_picker_title_add", "folder_picker_action_add")
        val localization = Controller.getInstance().localization
        title = localization.getLanguage(configuration.pageTitleLangKey)

        findViewById<Button>(R.id.vwfolders_picker_button)!!.apply {
            text = localization.getLanguage(configuration.pickButtonTextLangKey)
            setOnClickListener { pickCurrentFolder() }
        }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.vwfolders_picker_container, FoldersPickerFragment(), FRAGMENT_TAG)
                .commit()
        }
    }

    private fun pickerFragment(): FoldersPickerFragment? =
        supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? FoldersPickerFragment

    /**
     * Does nothing until a folder is shown, nor while the next one loads.
     */
    private fun pickCurrentFolder() {
        val fragment = pickerFragment() ?: return
        if (fragment.viewModelProxy.getLatestState()?.isLoading != false) {
            return
        }

        val chosenPath = fragment.getResult() ?: return
        if (chosenPath.isEmpty()) {
            return
        }

        setResult(RESULT_OK, Intent()
            .putExtra(EXTRA_CHOSEN_FOLDER, chosenPath.guid().toLong())
            .putExtra(EXTRA_CHOSEN_FOLDER_PATH, chosenPath))
        finish()
    }

    /**
     * Goes up one folder first; from the first folder, leaves without a result.
     */
    override fun onBackPressed() {
        if (pickerFragment()?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
