/*
 * Builds and refreshes the medium-size hourly verse widget. Each refresh inflates the layout,
 * fills it from HourlyContent's current entry and saved count, limits the verse lines from the
 * widget's size options, attaches a tap intent that opens MainActivity, and pushes the views to
 * AppWidgetManager. onUpdate and onAppWidgetOptionsChanged both go through updateWidget. onUpdate
 * and onEnabled enqueue a unique periodic WorkManager job whose worker calls back into onUpdate,
 * and onDisabled cancels that job under the same unique name.
 */
package com.belvora.holybible

import android.app.ActivityOptions
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.belvora.holybible.widgets.workers.HourlyWidgetUpdateWorker
import content.HourlyContent
import java.util.concurrent.TimeUnit
import res.WidgetIds
import res.WidgetLayouts
import sizing.WidgetSizing

class HourlyMediumWidget : AppWidgetProvider() {

    companion object {
        /**
         * Extra key placed on the launch intent; its value "hourly_medium_widget" marks this
         * widget as where the tap came from.
         */
        private const val EXTRA_WIDGET_SOURCE = "com.belvora.holybible.WIDGET_SOURCE"
    }

    private fun createClickIntent(context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra(EXTRA_WIDGET_SOURCE, "hourly_medium_widget")
            // The data URI takes part in Intent.filterEquals, so this intent with request code 0
            // does not match, and so does not share a PendingIntent with, launch intents that
            // carry other data.
            data = Uri.parse("bible://hourly_widget_medium")
        }
        
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE is mandatory for apps targeting API 31 and above.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        
        return when {
            // From API 34 the creator's options bundle grants background activity start; API 35
            // has its own setter and deprecates the older one.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                val options = ActivityOptions.makeBasic()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    options.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                } else {
                    @Suppress("DEPRECATION")
                    options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                }
                
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    flags,
                    options.toBundle()
                )
            }
            else -> {
                // Below API 34 no ActivityOptions bundle is passed.
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    flags
                )
            }
        }
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        options: Bundle?
    ) {
        // Inflate Medium layout
        val views = RemoteViews(context.packageName, WidgetLayouts.HOURLY_MEDIUM_WIDGET)

        // Resolve hour-based verse
        val currentVerse = HourlyContent.currentEntry(context)
        val savedCount = HourlyContent.savedCount(context)

        // A blank reference is treated as a hint entry rather than a verse.
        val isEmptyHint = currentVerse.reference.isBlank()

        // options may be null, for example when a caller passes no bundle; the line count comes
        // from WidgetSizing for the non-grid case.
        val lines = WidgetSizing.maxLines(options, isGrid = false)

        // Style
        views.setInt(WidgetIds.VERSE_TEXT, "setMaxLines", lines)
        views.setTextViewText(WidgetIds.VERSE_TEXT, currentVerse.text)

        // Both branches set the visibility of the reference and save-count rows explicitly, so a
        // shown or hidden state from the previous render never carries over.
        if (isEmptyHint) {
            views.setViewVisibility(WidgetIds.VERSE_REFERENCE, View.GONE)
            views.setViewVisibility(WidgetIds.SAVE_COUNT_ROW, View.GONE)
            // The hint shows at 20sp with nothing beside it, while a real verse uses 16sp to leave
            // room for the reference and count.
            views.setTextViewTextSize(WidgetIds.VERSE_TEXT, TypedValue.COMPLEX_UNIT_SP, 20f)
        } else {
            views.setViewVisibility(WidgetIds.VERSE_REFERENCE, View.VISIBLE)
            views.setTextViewText(WidgetIds.VERSE_REFERENCE, currentVerse.reference)
            views.setTextViewTextSize(WidgetIds.VERSE_TEXT, TypedValue.COMPLEX_UNIT_SP, 16f)
            views.setViewVisibility(WidgetIds.SAVE_COUNT_ROW, View.VISIBLE)
            views.setTextViewText(WidgetIds.SAVE_COUNT_TEXT, savedCount.toString())
        }

        // Intent
        views.setOnClickPendingIntent(WidgetIds.WIDGET_ROOT, createClickIntent(context))

        // The RemoteViews are rebuilt in full on each call, so every view touched in either branch
        // is set again each time.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Besides rendering, each call re-enqueues the hourly job, including calls made by the worker
     * itself.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each instance is rendered with its own options bundle, so two widgets of different sizes
        // get different line limits.
        appWidgetIds.forEach { appWidgetId ->
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            updateWidget(context, appWidgetManager, appWidgetId, options)
        }
        // Schedule hourly updates
        scheduleHourlyUpdates(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Only the resized instance is redrawn, using the new options instead of a fresh lookup.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Schedule hourly updates when first widget is added
        scheduleHourlyUpdates(context)
    }

    override fun onDisabled(context: Context) {
        // The unique work name must match the one used in scheduleHourlyUpdates, or the job would
        // keep running after the last widget is removed.
        super.onDisabled(context)
        // Cancel hourly updates when last widget is removed
        WorkManager.getInstance(context).cancelUniqueWork("hourly_widget_update_work")
    }

    /**
     * With a 1-hour interval and 15-minute flex, each run may happen anywhere in the last 15
     * minutes of its hour, for example between 0:45 and 1:00.
     */
    private fun scheduleHourlyUpdates(context: Context) {
        // Run hourly with a 15-minute flex window
        val hourlyWorkRequest = PeriodicWorkRequestBuilder<HourlyWidgetUpdateWorker>(
            1, TimeUnit.HOURS,
            15, TimeUnit.MINUTES
        )
            .build()

        // UPDATE keeps an existing job under this name and updates its spec rather than cancelling
        // it, so repeated calls from onUpdate do not reset the schedule or stop a run in progress.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "hourly_widget_update_work",
            ExistingPeriodicWorkPolicy.UPDATE,
            hourlyWorkRequest
        )
    }
}
