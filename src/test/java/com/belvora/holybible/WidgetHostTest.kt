/*
 * Base for the widget tests. It lazily gets the Robolectric application, its AppWidgetManager and
 * the "widget_store" preferences that WidgetData reads. Its helpers place a widget, fetch its
 * rendered view, read a TextView and build hourly verse JSON.
 */
package com.belvora.holybible

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Robolectric plays the launcher: places widgets, shows their views; the app's store is written directly. */
@RunWith(RobolectricTestRunner::class)
abstract class WidgetHostTest {
    protected val app by lazy { RuntimeEnvironment.getApplication() }
    protected val manager by lazy { AppWidgetManager.getInstance(app) }
    /**
     * Same file name and mode as WidgetData.store, so what a test writes here is what the widgets
     * read.
     */
    protected val store by lazy { app.getSharedPreferences("widget_store", Context.MODE_PRIVATE) }

    protected fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        shadowOf(manager).createWidget(provider, layout)

    protected fun view(widgetId: Int): View = shadowOf(manager).getViewFor(widgetId)
    protected fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()
    /**
     * Builds the hourly_verses array: each reference r becomes an object with text "Verse of r"
     * and reference r.
     */
    protected fun verses(vararg refs: String) =
        JSONArray(refs.map { JSONObject().put("text", "Verse of $it").put("reference", it) }).toString()
}
