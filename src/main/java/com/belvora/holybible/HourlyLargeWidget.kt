/*
 * Draws the large hourly home-screen widget from the hourly text, streak and per-day progress that
 * WidgetData supplies, and keeps it refreshed in the background. Host callbacks for updates and
 * resizes both go through updateWidget. updateWidget builds a fresh RemoteViews, shows the streak
 * and a Sunday-to-Saturday week row from bindWeekDays only when the text has a subtitle, then sets
 * the launch intent and pushes the views. Scheduling in onUpdate and onEnabled, and cancelling in
 * onDisabled, both refer to one unique work name.
 */
package com.belvora.holybible

import widgetresources.WidgetDrawables
import widgetresources.WidgetIds
import widgetresources.WidgetLayouts
import widgetdata.WidgetData
import widgetsizing.LineLimit
import android.app.ActivityOptions
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.belvora.holybible.widgets.workers.HourlyWidgetUpdateWorker
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.concurrent.TimeUnit

class HourlyLargeWidget : AppWidgetProvider() {

    companion object {
        /**
         * Matching uses only the language code of the default locale; any language outside this
         * set falls back to English day names.
         */
        private val SUPPORTED_LANGUAGES = setOf("en", "es", "pt", "fr", "de")
        private val dayCircleIds = intArrayOf(
            WidgetIds.dayCircle0,
            WidgetIds.dayCircle1,
            WidgetIds.dayCircle2,
            WidgetIds.dayCircle3,
            WidgetIds.dayCircle4,
            WidgetIds.dayCircle5,
            WidgetIds.dayCircle6
        )
        /**
         * The arrays list seven view ids in day order, index 0 Sunday through 6 Saturday, the same
         * offset bindWeekDays adds to the week start; each must keep exactly seven entries for
         * that loop.
         */
        private val dayBackgroundIds = intArrayOf(
            WidgetIds.dayBackground0,
            WidgetIds.dayBackground1,
            WidgetIds.dayBackground2,
            WidgetIds.dayBackground3,
            WidgetIds.dayBackground4,
            WidgetIds.dayBackground5,
            WidgetIds.dayBackground6
        )
        private val dayNameIds = intArrayOf(
            WidgetIds.dayName0,
            WidgetIds.dayName1,
            WidgetIds.dayName2,
            WidgetIds.dayName3,
            WidgetIds.dayName4,
            WidgetIds.dayName5,
            WidgetIds.dayName6
        )
        /**
         * The Today arrays are alternates for the current day, filled with the same text as the
         * normal views; only one view of each pair is made visible.
         */
        private val dayNameTodayIds = intArrayOf(
            WidgetIds.dayNameToday0,
            WidgetIds.dayNameToday1,
            WidgetIds.dayNameToday2,
            WidgetIds.dayNameToday3,
            WidgetIds.dayNameToday4,
            WidgetIds.dayNameToday5,
            WidgetIds.dayNameToday6
        )
        private val dayNumberIds = intArrayOf(
            WidgetIds.dayNumber0,
            WidgetIds.dayNumber1,
            WidgetIds.dayNumber2,
            WidgetIds.dayNumber3,
            WidgetIds.dayNumber4,
            WidgetIds.dayNumber5,
            WidgetIds.dayNumber6
        )
        private val dayNumberTodayIds = intArrayOf(
            WidgetIds.dayNumberToday0,
            WidgetIds.dayNumberToday1,
            WidgetIds.dayNumberToday2,
            WidgetIds.dayNumberToday3,
            WidgetIds.dayNumberToday4,
            WidgetIds.dayNumberToday5,
            WidgetIds.dayNumberToday6
        )
        private val todayMarkerIds = intArrayOf(
            WidgetIds.todayMarker0,
            WidgetIds.todayMarker1,
            WidgetIds.todayMarker2,
            WidgetIds.todayMarker3,
            WidgetIds.todayMarker4,
            WidgetIds.todayMarker5,
            WidgetIds.todayMarker6
        )
        private val dotIndicatorIds = intArrayOf(
            WidgetIds.dotIndicator0,
            WidgetIds.dotIndicator1,
            WidgetIds.dotIndicator2,
            WidgetIds.dotIndicator3,
            WidgetIds.dotIndicator4,
            WidgetIds.dotIndicator5,
            WidgetIds.dotIndicator6
        )
    }

    /**
     * A supported locale keeps its region, so pt-BR stays pt-BR, while an unsupported default such
     * as nl-NL yields plain English.
     */
    private fun widgetLocale(): Locale {
        val locale = Locale.getDefault()
        return if (SUPPORTED_LANGUAGES.contains(locale.language)) locale else Locale("en")
    }

    /**
     * The data URI and request code 0 stay fixed, so FLAG_UPDATE_CURRENT returns the same
     * PendingIntent on every call and only replaces its extras.
     */
    private fun launchPendingIntent(context: Context): PendingIntent {
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("com.belvora.holybible.WIDGET_SOURCE", "hourly_large_widget")
            data = Uri.parse("bible://hourly_widget_large")
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val sdkVersion = Build.VERSION.SDK_INT
        
        // Android 14 and later attach an ActivityOptions bundle permitting a background activity
        // start from the tap; Android 15 and up use the creator-side setter, and 14 uses the
        // deprecated one.
        return if (sdkVersion < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PendingIntent.getActivity(context, 0, launchIntent, flags)
        } else {
            val options = ActivityOptions.makeBasic().apply {
                if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    setPendingIntentCreatorBackgroundActivityStartMode(
                        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                    )
                } else if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    @Suppress("DEPRECATION")
                    setPendingIntentBackgroundActivityStartMode(
                        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                    )
                }
            }
            PendingIntent.getActivity(context, 0, launchIntent, flags, options.toBundle())
        }
    }

    /**
     * Lays out the current week in the device time zone: for each day it sets name and number,
     * toggles today variants, chooses a progress dot, shows the completion marker and dims days
     * still ahead.
     */
    private fun bindWeekDays(context: Context, views: RemoteViews) {
        val today = LocalDate.now(ZoneId.systemDefault())
        val todayDow = today.dayOfWeek.value
        // With ISO values Monday 1 to Sunday 7, value % 7 is the number of days since Sunday:
        // Friday (5) goes back five days, and Sunday gives 7 % 7 = 0, so the week starts on today.
        val startOfWeek = today.minusDays((todayDow % 7).toLong())
        // Keys are built as yyyy-MM-dd strings, so a day shows progress only when the map stores
        // exactly that form; missing keys count as 0.0.
        val progressMap = WidgetData.loadDailyProgress(context)
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault())

        for (index in 0 until 7) {
            val dayDate = startOfWeek.plusDays(index.toLong())
            val dayKey = dayDate.format(dateFormatter)
            val progress = progressMap[dayKey] ?: 0.0
            val isFuture = dayDate.isAfter(today)
            val isToday = dayDate.isEqual(today)
            val dayName =
                dayDate.dayOfWeek.getDisplayName(TextStyle.SHORT, widgetLocale())
            val dayNum = dayDate.dayOfMonth.toString()

            views.setTextViewText(dayNameIds[index], dayName)
            views.setTextViewText(dayNameTodayIds[index], dayName)
            views.setTextViewText(dayNumberIds[index], dayNum)
            views.setTextViewText(dayNumberTodayIds[index], dayNum)

            if (isToday) {
                views.setViewVisibility(dayNameIds[index], View.GONE)
                views.setViewVisibility(dayNameTodayIds[index], View.VISIBLE)
                views.setViewVisibility(dayNumberIds[index], View.GONE)
                views.setViewVisibility(dayNumberTodayIds[index], View.VISIBLE)
            } else {
                views.setViewVisibility(dayNameIds[index], View.VISIBLE)
                views.setViewVisibility(dayNameTodayIds[index], View.GONE)
                views.setViewVisibility(dayNumberIds[index], View.VISIBLE)
                views.setViewVisibility(dayNumberTodayIds[index], View.GONE)
            }

            // Partial progress on a non-future day, strictly between 0 and 1, maps to quarter
            // steps: 0.9 gives three-quarter, 0.5 half, and 0.2 or 0.4 quarter.
            if (!isFuture && progress > 0.0 && progress < 1.0) {
                views.setViewVisibility(dotIndicatorIds[index], View.VISIBLE)
                val progressDrawable = when {
                    progress >= 0.75 -> WidgetDrawables.dotThreeQuarter
                    progress >= 0.5 -> WidgetDrawables.dotHalf
                    progress >= 0.25 -> WidgetDrawables.dotQuarter
                    else -> WidgetDrawables.dotQuarter
                }
                views.setImageViewResource(dotIndicatorIds[index], progressDrawable)
            } else {
                // In every other case the dot appears with the full drawable only for a completed
                // non-future day; zero progress or any future day hides it.
                views.setViewVisibility(
                    dotIndicatorIds[index],
                    if (!isFuture && progress >= 1.0) View.VISIBLE else View.GONE
                )
                if (!isFuture && progress >= 1.0) {
                    views.setImageViewResource(dotIndicatorIds[index], WidgetDrawables.dotFull)
                }
            }

            // Mostrar el círculo del día si está completo
            if (!isFuture && progress >= 1.0) {
                // Because this follows the today swap, a completed day, today included, loses both
                // number views and shows only the marker.
                views.setViewVisibility(todayMarkerIds[index], View.VISIBLE)
                views.setViewVisibility(dayNumberIds[index], View.GONE)
                views.setViewVisibility(dayNumberTodayIds[index], View.GONE)
            } else {
                views.setViewVisibility(todayMarkerIds[index], View.GONE)
            }

            // Days after today get the future background, text colour 0x80FFFFFF (half-transparent
            // white) and image alpha 128 of 255; other days use opaque white and alpha 255.
            if (!isFuture) {
                views.setImageViewResource(dayBackgroundIds[index], WidgetDrawables.dayBackgroundPast)
                views.setTextColor(dayNameIds[index], Color.WHITE)
                views.setTextColor(dayNameTodayIds[index], Color.WHITE)
                views.setTextColor(dayNumberIds[index], Color.WHITE)
                views.setTextColor(dayNumberTodayIds[index], Color.WHITE)
                views.setInt(dotIndicatorIds[index], "setImageAlpha", 255)
                views.setInt(todayMarkerIds[index], "setImageAlpha", 255)
            } else {
                views.setImageViewResource(dayBackgroundIds[index], WidgetDrawables.dayBackgroundFuture)
                val futureColor = 0x80FFFFFF.toInt()
                views.setTextColor(dayNameIds[index], futureColor)
                views.setTextColor(dayNameTodayIds[index], futureColor)
                views.setTextColor(dayNumberIds[index], futureColor)
                views.setTextColor(dayNumberTodayIds[index], futureColor)
                views.setInt(dotIndicatorIds[index], "setImageAlpha", 128)
                views.setInt(todayMarkerIds[index], "setImageAlpha", 128)
            }
        }
    }

    private fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int, options: Bundle) {
        val views = RemoteViews(context.packageName, WidgetLayouts.hourlyLarge)
        val hourlyText = WidgetData.hourlyText(context)
        val streak = WidgetData.streakDays(context)
        // A blank or whitespace-only subtitle gives the compact form: a 22sp title with no
        // subtitle, streak label or week row, and bindWeekDays is not called.
        val hasSubtitle = hourlyText.subtitle.isNotBlank()
        // The title's line cap comes from LineLimit, based on the size options and whether a
        // subtitle is present.
        val maxLines = LineLimit.maxLines(options, hasSubtitle)
        views.setInt(WidgetIds.titleText, "setMaxLines", maxLines)
        views.setTextViewText(WidgetIds.titleText, hourlyText.title)
        if (hasSubtitle) {
            views.setViewVisibility(WidgetIds.subtitleText, View.VISIBLE)
            views.setTextViewText(WidgetIds.subtitleText, hourlyText.subtitle)
            views.setTextViewTextSize(WidgetIds.titleText, TypedValue.COMPLEX_UNIT_SP, 18f)
            views.setViewVisibility(WidgetIds.streakLabel, View.VISIBLE)
            views.setTextViewText(WidgetIds.streakCount, streak.toString())
            views.setViewVisibility(WidgetIds.weekRow, View.VISIBLE)
            bindWeekDays(context, views)
        } else {
            views.setViewVisibility(WidgetIds.subtitleText, View.GONE)
            views.setViewVisibility(WidgetIds.streakLabel, View.GONE)
            views.setTextViewTextSize(WidgetIds.titleText, TypedValue.COMPLEX_UNIT_SP, 22f)
            views.setViewVisibility(WidgetIds.weekRow, View.GONE)
        }
        // Both forms get the click handler before updateAppWidget sends the assembled views for
        // this single widget id.
        views.setOnClickPendingIntent(WidgetIds.widgetRoot, launchPendingIntent(context))
        manager.updateAppWidget(widgetId, views)
    }

    /**
     * Draws every instance the host asks for with its current size options, then re-enqueues the
     * job; under UPDATE the existing job takes the new settings rather than a duplicate being
     * added.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId))
        }
        scheduleUpdateWork(context)
    }

    /**
     * Called when the widget is resized; redrawing with newOptions lets the title's line cap
     * follow the new size.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        updateWidget(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        scheduleUpdateWork(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // Cancelling only works if this name equals the one used in scheduleUpdateWork.
        WorkManager.getInstance(context).cancelUniqueWork("hourly_widget_update_work")
    }

    /**
     * The unique name means calls from both onEnabled and onUpdate leave a single job; WorkManager
     * may run it anywhere within the last 15 minutes of each one-hour period.
     */
    private fun scheduleUpdateWork(context: Context) {
        // Frecuencia de actualización: cada 1 hora, con 15 minutos de flex.
        val request =
            PeriodicWorkRequest.Builder(
                HourlyWidgetUpdateWorker::class.java,
                1, // Cada 1 hora
                TimeUnit.HOURS,
                15, // 15 minutos de ventana del flex
                TimeUnit.MINUTES
            )
                .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "hourly_widget_update_work",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }
}
