package com.belvora.holybible

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belvora.holybible.widgets.workers.DailyWidgetUpdateWorker
import com.belvora.holybible.widgets.workers.HourlyWidgetUpdateWorker
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start, the taps, the periodic work and the workers, as the host and WorkManager run them. */
@RunWith(RobolectricTestRunner::class)
class WorkTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val manager by lazy { AppWidgetManager.getInstance(app) }
    private val store by lazy { app.getSharedPreferences("widget_store", Context.MODE_PRIVATE) }

    private fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        shadowOf(manager).createWidget(provider, layout)

    private fun text(widgetId: Int, id: Int) =
        shadowOf(manager).getViewFor(widgetId).requireViewById<TextView>(id).text.toString()

    private fun storeDaily(title: String) = store.edit().putString("daily_title", title).commit()
    private fun storeVerse(reference: String) = store.edit().putString("hourly_verses",
        JSONArray().put(JSONObject().put("text", reference).put("reference", reference)).toString()).commit()

    @Test
    fun appStartsOnMainActivity() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun tapOpensMainActivityWithTheWidgetsSourceAndUri() {
        listOf(
            Triple(DailyLargeWidget::class.java, R.layout.widget_large, "daily_large_widget" to "bible://daily_widget_large"),
            Triple(HourlyLargeWidget::class.java, R.layout.widget_large, "hourly_large_widget" to "bible://hourly_widget_large"),
            Triple(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium, "hourly_medium_widget" to "bible://hourly_widget_medium")
        ).forEach { (provider, layout, expected) ->
            shadowOf(manager).getViewFor(place(provider, layout)).performClick()
            val started: Intent = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            assertEquals(expected.first, started.getStringExtra("com.belvora.holybible.WIDGET_SOURCE"))
            assertEquals(expected.second, started.dataString)
        }
    }

    /** Shows [before], places the widget, stores "after": the work refreshes it only once [hours] pass. */
    private fun assertRefreshedEvery(hours: Long, provider: AppWidgetProvider, layout: Int, textId: Int, show: (String) -> Unit) {
        show("before")
        val widgetId = place(provider.javaClass, layout)
        show("after")
        ShadowLooper.idleMainLooper(hours * 60 - 1, TimeUnit.MINUTES)
        assertEquals("before", text(widgetId, textId))
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)
        assertEquals("after", text(widgetId, textId))
        provider.onDisabled(app)
        show("removed")
        ShadowLooper.idleMainLooper(hours, TimeUnit.HOURS)
        assertEquals("after", text(widgetId, textId))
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
        assertEquals(Worker.Result.success(), DailyWidgetUpdateWorker(app, WorkerParameters()).doWork())
        assertEquals("after", text(small, R.id.title_text))
        assertEquals("after", text(large, R.id.title_text))
    }

    @Test
    fun hourlyWorkerRefreshesMediumAndLargeHourlyWidgets() {
        storeVerse("before")
        val medium = place(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium)
        val large = place(HourlyLargeWidget::class.java, R.layout.widget_large)
        storeVerse("after")
        assertEquals(Worker.Result.success(), HourlyWidgetUpdateWorker(app, WorkerParameters()).doWork())
        assertEquals("after", text(medium, R.id.verse_reference))
        assertEquals("after", text(large, R.id.subtitle_text))
    }
}
