/*
 * Checks the app's launch entry, what each widget tap starts, and the periodic refresh. Placing a
 * widget must enqueue work that refreshes it once its period passes, and that stops once the
 * provider is disabled. Each worker must refresh both widgets of its kind. Time moves by idling
 * the main looper, where WorkManager here posts its runs. Workers are also called directly with
 * empty parameters.
 */
package com.belvora.holybible

import android.appwidget.AppWidgetProvider
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belvora.holybible.widgets.workers.DailyWidgetUpdateWorker
import com.belvora.holybible.widgets.workers.HourlyWidgetUpdateWorker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start, the taps, the periodic work and the workers, as the host and WorkManager run them. */
class WorkTest : WidgetHostTest() {

    private fun storeDaily(title: String) = store.edit().putString("daily_title", title).commit()
    private fun storeVerse(reference: String) = store.edit().putString("hourly_verses", verses(reference)).commit()

    @Test
    fun appStartsOnMainActivity() {
        // Resolves the launcher entry from the manifest; !! fails the test if none is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // Creates, starts and resumes the activity, so a crash on start fails the test.
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun tapOpensMainActivityWithTheWidgetsSourceAndUri() {
        listOf(
            Triple(DailyLargeWidget::class.java, R.layout.widget_large, "daily_large_widget" to "bible://daily_widget_large"),
            Triple(HourlyLargeWidget::class.java, R.layout.widget_large, "hourly_large_widget" to "bible://hourly_widget_large"),
            Triple(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium, "hourly_medium_widget" to "bible://hourly_widget_medium")
        ).forEach { (provider, layout, expected) ->
            view(place(provider, layout)).performClick()
            // Assigning to the non-null Intent type makes a missing start fail here, not at a
            // later line.
            val started: Intent = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            assertEquals(expected.first, started.getStringExtra("com.belvora.holybible.WIDGET_SOURCE"))
            assertEquals(expected.second, started.dataString)
        }
    }

    /** Shows [before], places the widget, stores "after": the work refreshes it only once [hours] pass. */
    private fun assertRefreshedEvery(hours: Long, provider: AppWidgetProvider, layout: Int, textId: Int, show: (String) -> Unit) {
        // Stored before placing, so the first render shows "before" and placing schedules the
        // work.
        show("before")
        val widgetId = place(provider.javaClass, layout)
        // The store changes without notifying the widget; only a worker run can bring "after" onto
        // the view.
        show("after")
        // Advances one minute short of the period: the first run is posted a full period after
        // enqueueing, so nothing has run yet.
        ShadowLooper.idleMainLooper(hours * 60 - 1, TimeUnit.MINUTES)
        assertEquals("before", view(widgetId).text(textId))
        // The last minute reaches the period, the posted run fires, and its worker redraws from
        // the store.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)
        assertEquals("after", view(widgetId).text(textId))
        // Disabling the provider must cancel its unique work, so "removed" never reaches the view,
        // even after a whole extra period.
        provider.onDisabled(app)
        show("removed")
        ShadowLooper.idleMainLooper(hours, TimeUnit.HOURS)
        assertEquals("after", view(widgetId).text(textId))
    }

    @Test
    fun placingSchedulesDailyWorkEveryFourHoursUntilDisabled() =
        assertRefreshedEvery(4, DailyLargeWidget(), R.layout.widget_large, R.id.title_text) { storeDaily(it) }

    @Test
    fun placingSchedulesHourlyWorkEveryHourUntilDisabled() =
        assertRefreshedEvery(1, HourlyMediumWidget(), R.layout.widget_hourly_medium, R.id.verse_reference) { storeVerse(it) }

    @Test
    fun dailyWorkerRefreshesSmallAndLargeDailyWidgets() {
        storeDaily("before")
        val small = place(BibleWidget::class.java, R.layout.widget_small)
        val large = place(DailyLargeWidget::class.java, R.layout.widget_large)
        storeDaily("after")
        // Calls the worker directly, outside any schedule; it must report success and redraw every
        // placed widget of its kind.
        assertEquals(Worker.Result.success(), DailyWidgetUpdateWorker(app, WorkerParameters()).doWork())
        assertEquals("after", view(small).text(R.id.title_text))
        assertEquals("after", view(large).text(R.id.title_text))
    }

    @Test
    fun hourlyWorkerRefreshesMediumAndLargeHourlyWidgets() {
        storeVerse("before")
        val medium = place(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium)
        val large = place(HourlyLargeWidget::class.java, R.layout.widget_large)
        storeVerse("after")
        assertEquals(Worker.Result.success(), HourlyWidgetUpdateWorker(app, WorkerParameters()).doWork())
        assertEquals("after", view(medium).text(R.id.verse_reference))
        assertEquals("after", view(large).text(R.id.subtitle_text))
    }
}
