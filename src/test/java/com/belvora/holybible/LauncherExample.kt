/*
 * Runs all four widget providers through Robolectric's widget host. Each is placed with its
 * layout, its visible text is printed, and its view is clicked. The activity that the click
 * started, if any, is printed too. Nothing is asserted.
 */
package com.belvora.holybible

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): Robolectric plays the launcher. It places each widget, prints what it shows,
 * taps it and prints what the tap started. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherExample {

    /**
     * Walks the tree depth first and collects each visible TextView's text; a hidden ViewGroup
     * drops its whole subtree, so the output matches what would be on screen.
     */
    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun placeAndTapEachWidget() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = shadowOf(AppWidgetManager.getInstance(app))
        listOf<Pair<Class<out AppWidgetProvider>, Int>>(
            BibleWidget::class.java to R.layout.widget_small,
            DailyLargeWidget::class.java to R.layout.widget_large,
            HourlyLargeWidget::class.java to R.layout.widget_large,
            HourlyMediumWidget::class.java to R.layout.widget_hourly_medium
        ).forEach { (provider, layout) ->
            val view = launcher.getViewFor(launcher.createWidget(provider, layout))
            println("${provider.simpleName} shows: ${shownTexts(view).joinToString(" | ")}")
            view.performClick()
            // Reading nextStartedActivity takes it off the shadow's queue, so each widget's line
            // reports only its own tap; when nothing started, the line prints "nothing".
            val started = shadowOf(app).nextStartedActivity
            println("  tap starts: ${started?.component?.shortClassName ?: "nothing"} ${started?.dataString ?: ""}")
        }
    }
}
