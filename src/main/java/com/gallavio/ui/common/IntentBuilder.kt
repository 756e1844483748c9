package com.gallavio.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Builds the Intent that starts an activity; subclasses add the extras the activity reads.
 */
open class IntentBuilder(private val activityClass: Class<*>) {

    protected val bundle: Bundle = Bundle()

    fun build(context: Context): Intent = Intent(context, activityClass).putExtras(bundle)
}
