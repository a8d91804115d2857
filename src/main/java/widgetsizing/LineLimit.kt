package widgetsizing

import android.os.Bundle
import sizing.WidgetSizing

/** The large widgets' line limit: a subtitle brings the streak and week rows, the grid. */
object LineLimit {
    fun maxLines(options: Bundle, hasSubtitle: Boolean): Int = WidgetSizing.maxLines(options, isGrid = hasSubtitle)
}
