/*
 * Fills each placed small widget with the daily title and subtitle from WidgetData, building one
 * RemoteViews per widget id and passing it to the AppWidgetManager.
 */
package com.belvora.holybible

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import widgetdata.WidgetData
import widgetresources.WidgetIds

/** Small home-screen widget showing the daily text; DailyWidgetUpdateWorker refreshes it. */
class BibleWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Read once before the loop, so every widget id in this call shows the same text.
        val dailyText = WidgetData.dailyText(context)
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.widget_small)
            views.setTextViewText(WidgetIds.titleText, dailyText.title)
            views.setTextViewText(WidgetIds.subtitleText, dailyText.subtitle)
            // A blank subtitle hides its view rather than leaving an empty line.
            views.setViewVisibility(
                WidgetIds.subtitleText,
                if (dailyText.subtitle.isNotBlank()) View.VISIBLE else View.GONE
            )
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
}
