/*
 * Background work that redraws every placed BibleWidget and DailyLargeWidget. It looks up each
 * provider's widget ids and calls onUpdate on a new provider instance, passing those ids. Any
 * exception thrown along the way ends the run as a failure.
 */
package com.belvora.holybible.widgets.workers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belvora.holybible.BibleWidget
import com.belvora.holybible.DailyLargeWidget

class DailyWidgetUpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            // Update both Bible widgets
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val smallWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, BibleWidget::class.java)
            )
            // An empty id array means no widget of that kind is placed, so its onUpdate is
            // skipped.
            if (smallWidgetIds.isNotEmpty()) {
                BibleWidget().onUpdate(context, appWidgetManager, smallWidgetIds)
            }
            val largeWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, DailyLargeWidget::class.java)
            )
            if (largeWidgetIds.isNotEmpty()) {
                DailyLargeWidget().onUpdate(context, appWidgetManager, largeWidgetIds)
            }
            Result.success()
        } catch (e: Exception) {
            // Returning failure rather than retry means WorkManager does not rerun this attempt.
            Result.failure()
        }
    }
}
