/*
 * Checks what each widget renders for a given store. For the daily large widget that is the title,
 * subtitle, streak and seven-day grid; for the hourly ones, the verse picked by the hour. It also
 * checks the hint and text sizes when data is missing, and the line limit after a resize. Each
 * test writes the store first, then places a widget through the shadow manager and inspects the
 * rendered view by id.
 */
package com.belvora.holybible

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/** The widgets as the launcher places them, on data written to the store the way the app would. */
class WidgetsTest : WidgetHostTest() {
    private fun View.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE
    /**
     * Resolves ids by name at run time, so the loop can build day_name_0 to day_name_6 from its
     * index.
     */
    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    @Test
    fun dailyLargeWidgetShowsTextStreakAndWeekProgress() {
        val today = LocalDate.now()
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 gives the days since
        // Sunday. On a Wednesday (3) this steps back three days; on a Sunday it stays on today.
        val sunday = today.minusDays((today.dayOfWeek.value % 7).toLong())
        // Progress by days back from today, and the dot each should show (0: none).
        val progress = listOf(1.0, 0.8, 0.6, 0.3, 0.1, 0.0, 0.5)
        val dots = listOf(R.drawable.dot_full, R.drawable.dot_three_quarter, R.drawable.dot_half,
            R.drawable.dot_quarter, R.drawable.dot_quarter, 0, R.drawable.dot_half)
        // Past and current days get the progress for their distance back from today. Later days
        // get 1.0, which the grid must not show as a dot.
        val week = JSONObject()
        (0L until 7L).map { sunday.plusDays(it) }.forEach { day ->
            week.put(day.toString(), if (day.isAfter(today)) 1.0 else progress[ChronoUnit.DAYS.between(day, today).toInt()])
        }
        // commit writes synchronously, so the widget placed below reads these values.
        store.edit().putString("daily_title", "Psalm 23").putString("daily_subtitle", "The Lord is my shepherd")
            .putInt("streak_days", 5).putString("daily_progress", week.toString()).commit()

        val view = view(place(DailyLargeWidget::class.java, R.layout.widget_large))
        assertEquals("Psalm 23", view.text(R.id.title_text))
        assertEquals("The Lord is my shepherd", view.text(R.id.subtitle_text))
        assertEquals("5", view.text(R.id.streak_count))
        assertTrue(view.shown(R.id.streak_label) && view.shown(R.id.week_row))
        for (i in 0 until 7) {
            val day = sunday.plusDays(i.toLong())
            val dot = view.requireViewById<ImageView>(id("dot_indicator_$i"))
            val name = view.requireViewById<TextView>(id("day_name_$i"))
            assertEquals(day.dayOfMonth.toString(), view.text(id("day_number_$i")))
            assertEquals(day == today, view.shown(id("day_name_today_$i")))
            if (day.isAfter(today)) {
                assertEquals(View.GONE, dot.visibility)
                assertEquals("future $i", false, view.shown(id("today_marker_$i")))
                // Future days draw their name in white at alpha 0x80 and their dot at alpha 128 of
                // 255.
                assertEquals(0x80FFFFFF.toInt(), name.currentTextColor)
                assertEquals(128, dot.imageAlpha)
            } else {
                val back = ChronoUnit.DAYS.between(day, today).toInt()
                // Indexes dots by days back. Two days ago stored 0.6 and expects dot_half; five
                // days ago stored 0.0 and expects no visible dot.
                assertEquals("day $i", dots[back] != 0, dot.visibility == View.VISIBLE)
                if (dots[back] != 0) assertEquals("day $i", dots[back], shadowOf(dot.drawable).createdFromResId)
                // A complete day shows its marker in place of both numbers.
                assertEquals(back == 0, view.shown(id("today_marker_$i")))
                // Either the plain or the today number view counts as showing the day's number.
                assertEquals(back != 0, view.shown(id("day_number_$i")) || view.shown(id("day_number_today_$i")))
                assertEquals(255, dot.imageAlpha)
            }
        }
    }

    @Test
    fun dailyLargeWidgetWithoutSubtitleShowsOnlyTheLargerHint() {
        val view = view(place(DailyLargeWidget::class.java, R.layout.widget_large))
        assertEquals(app.getString(R.string.hint_daily), view.text(R.id.title_text))
        assertTrue(!view.shown(R.id.subtitle_text) && !view.shown(R.id.streak_label) && !view.shown(R.id.week_row))
        // Without a subtitle the hint takes the larger title size, checked against 22 as the
        // medium widget's hint is checked against 20.
        assertEquals(22f, view.requireViewById<TextView>(R.id.title_text).textSize)
    }

    @Test
    fun hourlyLargeWidgetShowsTheVersePickedByTheHour() {
        store.edit().putString("hourly_verses", verses("John 3:16", "Psalm 46:1", "Romans 8:28")).commit()
        val view = view(place(HourlyLargeWidget::class.java, R.layout.widget_large))
        // Repeats HourlyContent's pick: at 14:00, 14 % 3 = 2 selects Romans 8:28.
        val reference = listOf("John 3:16", "Psalm 46:1", "Romans 8:28")[LocalTime.now().hour % 3]
        assertEquals("Verse of $reference", view.text(R.id.title_text))
        assertEquals(reference, view.text(R.id.subtitle_text))
    }

    @Test
    fun hourlyMediumWidgetShowsVerseAndSavedCountOrTheHint() {
        // With nothing stored yet, the widget shows the hourly hint, with no reference and no
        // saved-count row.
        val hint = view(place(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium))
        assertEquals(app.getString(R.string.hint_hourly), hint.text(R.id.verse_text))
        assertTrue(!hint.shown(R.id.verse_reference) && !hint.shown(R.id.save_count_row))
        assertEquals(20f, hint.requireViewById<TextView>(R.id.verse_text).textSize)

        // With one verse stored, any hour modulo 1 picks it.
        store.edit().putString("hourly_verses", verses("John 3:16")).putInt("saved_count", 7).commit()
        // A second widget is placed rather than the first refreshed, so it renders from the
        // updated store.
        val view = view(place(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium))
        assertEquals("Verse of John 3:16", view.text(R.id.verse_text))
        assertEquals("John 3:16", view.text(R.id.verse_reference))
        assertTrue(view.shown(R.id.save_count_row))
        assertEquals("7", view.text(R.id.save_count_text))
        assertEquals(16f, view.requireViewById<TextView>(R.id.verse_text).textSize)
    }

    @Test
    fun smallBibleWidgetShowsTheDailyText() {
        store.edit().putString("daily_title", "Psalm 23").putString("daily_subtitle", "The Lord is my shepherd").commit()
        val view = view(place(BibleWidget::class.java, R.layout.widget_small))
        assertEquals("Psalm 23", view.text(R.id.title_text))
        assertEquals("The Lord is my shepherd", view.text(R.id.subtitle_text))
    }

    @Test
    fun resizingRecomputesTheLineLimit() {
        store.edit().putString("daily_title", "Psalm 23").putString("daily_subtitle", "The Lord").commit()
        val widgetId = place(DailyLargeWidget::class.java, R.layout.widget_large)
        // Sends options holding only a max height to a new provider instance, as the host does on
        // resize. It then reads the title's maxLines from the re-rendered view.
        fun linesAt(heightDp: Int, provider: AppWidgetProvider = DailyLargeWidget()): Int {
            val options = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp) }
            provider.onAppWidgetOptionsChanged(app, manager, widgetId, options)
            return view(widgetId).requireViewById<TextView>(R.id.title_text).maxLines
        }
        // By WidgetSizing's formula with the grid reserve, 180 dp gives (180 - 48 - 72) / 22 = 2
        // lines and 400 dp gives (400 - 120) / 22 = 12.
        val short = linesAt(180)
        assertTrue(linesAt(400) > short)
        // The week grid takes room: the medium widget, without it, fits more lines.
        assertEquals(1, linesAt(40))
        val mediumId = place(HourlyMediumWidget::class.java, R.layout.widget_hourly_medium)
        HourlyMediumWidget().onAppWidgetOptionsChanged(app, manager, mediumId,
            Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180) })
        // Without the grid, 180 dp gives (180 - 48) / 22 = 6 lines by the same formula, more than
        // the daily widget's 2.
        assertTrue(view(mediumId).requireViewById<TextView>(R.id.verse_text).maxLines > short)
    }
}
