/*
 * Background work started by the hourly periodic job that redraws every placed HourlyMediumWidget
 * and HourlyLargeWidget. It looks up each provider's ids and calls onUpdate on a new provider
 * instance, which renders the current hourly entry. Any exception ends the run as a failure.
 */
package com.belvora.holybible.widgets.workers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belvora.holybible.HourlyLargeWidget
import com.belvora.holybible.HourlyMediumWidget

class HourlyWidgetUpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            // Update both Hourly widgets
            val appWidgetManager = AppWidgetManager.getInstance(context)
            
            // Update Medium widget
            val mediumWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, HourlyMediumWidget::class.java)
            )
            if (mediumWidgetIds.isNotEmpty()) {
                // HourlyMediumWidget.onUpdate also re-enqueues the unique hourly job; under the
                // UPDATE policy this does not cancel the job that is running here.
                HourlyMediumWidget().onUpdate(context, appWidgetManager, mediumWidgetIds)
            }
            
            // Update Large widget
            val largeWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, HourlyLargeWidget::class.java)
            )
            if (largeWidgetIds.isNotEmpty()) {
                HourlyLargeWidget().onUpdate(context, appWidgetManager, largeWidgetIds)
            }
            
            Result.success()
        } catch (e: Exception) {
            // Failure is returned instead of retry, so this attempt is not rerun by WorkManager.
            Result.failure()
        }
    }
}
