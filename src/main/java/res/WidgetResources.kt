package res

import com.belvora.holybible.R

/** The views that HourlyMediumWidget binds; the root is the same view as in widgetresources. */
object WidgetIds {
    const val WIDGET_ROOT = R.id.widget_root
    const val VERSE_TEXT = R.id.verse_text
    const val VERSE_REFERENCE = R.id.verse_reference
    const val SAVE_COUNT_ROW = R.id.save_count_row
    const val SAVE_COUNT_TEXT = R.id.save_count_text
}

object WidgetLayouts {
    const val HOURLY_MEDIUM_WIDGET = R.layout.widget_hourly_medium
}
