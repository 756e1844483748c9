/*
 * Sets up the analytics system once at app start. It first picks the providers allowed by boolean
 * resources. It then calls Analytics.init with the context, those providers, a UserPreferences
 * instance and an integer resource. Last, it registers which activity classes the resolver should
 * skip and which should be reported under a shared ActivityName. The class has no instance state,
 * so callers use AnalyticsInitializer.init(context) through the companion object.
 */
package com.gallavio.android

import android.content.Context
import android.content.res.Resources

import co.movistar.cloud.R

import com.gallavio.analytics.Analytics
import com.gallavio.analytics.AnalyticsProvider
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.util.ActivityResolver
import com.gallavio.android.activities.AndroidAlbumView
import com.gallavio.android.activities.AndroidDebugToolScreen
import com.gallavio.android.activities.AndroidEditableLabelView
import com.gallavio.android.activities.AndroidHomeScreen
import com.gallavio.android.activities.AndroidMainScreen
import com.gallavio.android.activities.AndroidOpenCollectionScreen
import com.gallavio.android.activities.AndroidOpenTrackScreen
import com.gallavio.android.activities.AndroidPickItemsFromSource
import com.gallavio.android.activities.AndroidReceiveShare
import com.gallavio.android.activities.AndroidSaveToScreen
import com.gallavio.android.activities.AndroidSecureStuffScreen
import com.gallavio.android.activities.AndroidSignupScreen
import com.gallavio.android.activities.AndroidSourceFilteredView
import com.gallavio.android.activities.AndroidSplashScreen
import com.gallavio.android.activities.ExpandPhoneActivity
import com.gallavio.android.activities.IntroduceYourselfEditProfileActivity
import com.gallavio.android.activities.ResetActivity
import com.gallavio.android.activities.SharedScreen
import com.gallavio.android.activities.SimpleEditProfileActivity
import com.gallavio.android.activities.TrackPlaybackQuestion
import com.gallavio.preferences.UserPreferences

class AnalyticsInitializer {

    companion object {

        fun init(appContext: Context) {
            val resources = appContext.resources
            // The fourth argument comes from an integer resource, so its default can differ
            // between resource configurations without a code change.
            Analytics.init(
                appContext,
                getAnalyticsProviders(resources),
                UserPreferences(appContext),
                appContext.resources.getInteger(R.integer.analytics_saver_status_default)
            )
            // The ignore and translate rules are registered only after Analytics.init returns,
            // using the resolver that Analytics exposes at that point. Ignores are added before
            // translations, and no activity class appears in both lists.
            initIgnoredActivities(Analytics.activityResolver)
            initTranslatedActivities(Analytics.activityResolver)
        }

        /**
         * Some activities has no translation, so
         * their analytics must be ignored.
         */
        private fun initIgnoredActivities(activityResolver: ActivityResolver) {
            with(activityResolver) {
                // Each call registers one Class object, so only that exact activity class is named
                // here, and subclasses are listed on their own where needed.
                ignore(AndroidOpenTrackScreen::class.java)
                ignore(AndroidMainScreen::class.java)
                ignore(AndroidDebugToolScreen::class.java)
                ignore(AndroidSplashScreen::class.java)
                ignore(AndroidHomeScreen::class.java)
                ignore(SimpleEditProfileActivity::class.java)
                ignore(TrackPlaybackQuestion::class.java)
            }
        }

        /**
         * For Activity with translations, those are recorded here.
         */
        private fun initTranslatedActivities(activityResolver: ActivityResolver) {
            with(activityResolver) {
                translate(AndroidSignupScreen::class.java, ActivityName.SignUpScreen)
                translate(ResetActivity::class.java, ActivityName.ResetActivity)
                translate(AndroidSaveToScreen::class.java, ActivityName.SaveToScreen)
                translate(
                    IntroduceYourselfEditProfileActivity::class.java,
                    ActivityName.IntroduceYourselfEditProfileActivity
                )
                translate(AndroidReceiveShare::class.java, ActivityName.ReceiveShare)
                translate(ExpandPhoneActivity::class.java, ActivityName.ExpandPhoneActivity)
                translate(AndroidSecureStuffScreen::class.java, ActivityName.ThisDeviceScreen)
                // Three different views map to ActivityName.SetView, so reports for album,
                // editable label and source-filtered screens arrive under one name and cannot be
                // told apart by screen name.
                translate(AndroidAlbumView::class.java, ActivityName.SetView)
                translate(AndroidEditableLabelView::class.java, ActivityName.SetView)
                translate(AndroidSourceFilteredView::class.java, ActivityName.SetView)
                translate(AndroidOpenCollectionScreen::class.java, ActivityName.OpenCollectionScreen)
                translate(SharedScreen::class.java, ActivityName.SharedScreen)
                translate(AndroidPickItemsFromSource::class.java, ActivityName.PickItemsFromSource)
            }
        }

        /**
         * An empty list is a valid result and is passed to Analytics.init unchanged. The list is
         * rebuilt on each call from the current resource values.
         */
        private fun getAnalyticsProviders(resources: Resources): List<AnalyticsProvider> {
            val providers = ArrayList<AnalyticsProvider>()
            // monitor_enabled is a master switch. When it is false, no provider is added whatever
            // the Firebase flag says.
            if (resources.getBoolean(R.bool.monitor_enabled)) {
                // Firebase is added only when both flags are true. For example, monitor_enabled
                // true with monitor_firebase_enabled false gives an empty list.
                if (resources.getBoolean(R.bool.monitor_firebase_enabled)) {
                    providers.add(AnalyticsProvider.Firebase)
                }
            }
            return providers
        }

    }

}
