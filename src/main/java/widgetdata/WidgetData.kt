package widgetdata

import android.content.Context
import android.content.SharedPreferences
import com.belvora.holybible.R
import content.HourlyContent
import org.json.JSONObject

/**
 * What the widgets show, read from the store that the app writes: the SharedPreferences file
 * "widget_store" (its keys are listed in the README).
 */
object WidgetData {

    data class WidgetText(val title: String, val subtitle: String)

    fun store(context: Context): SharedPreferences =
        context.getSharedPreferences("widget_store", Context.MODE_PRIVATE)

    /** The stored daily title and subtitle; with no title stored, the hint and a blank subtitle. */
    fun dailyText(context: Context): WidgetText {
        val store = store(context)
        val title = store.getString("daily_title", null)
            ?: return WidgetText(context.getString(R.string.hint_daily), "")
        return WidgetText(title, store.getString("daily_subtitle", "")!!)
    }

    fun hourlyText(context: Context): WidgetText =
        HourlyContent.currentEntry(context).let { WidgetText(it.text, it.reference) }

    fun streakDays(context: Context): Int = store(context).getInt("streak_days", 0)

    /** Each yyyy-MM-dd day with its progress, where 1.0 means the day is complete. */
    fun loadDailyProgress(context: Context): Map<String, Double> {
        val progress = JSONObject(store(context).getString("daily_progress", null) ?: "{}")
        return progress.keys().asSequence().associateWith { progress.getDouble(it) }
    }
}
