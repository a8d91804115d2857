package sizing

import android.appwidget.AppWidgetManager
import android.os.Bundle

/** The text's line limit for a widget's current size. */
object WidgetSizing {

    private const val DEFAULT_LINES = 3
    private const val LINE_HEIGHT_DP = 22
    /** Padding and the line below the text (reference or subtitle). */
    private const val RESERVED_DP = 48
    /** The streak label and the week row. */
    private const val GRID_DP = 72

    fun maxLines(options: Bundle?, isGrid: Boolean): Int {
        val height = listOf(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
            .map { options?.getInt(it) ?: 0 }
            .firstOrNull { it > 0 } ?: return DEFAULT_LINES
        val room = height - RESERVED_DP - if (isGrid) GRID_DP else 0
        return (room / LINE_HEIGHT_DP).coerceAtLeast(1)
    }
}
