package content

import android.content.Context
import com.belvora.holybible.R
import org.json.JSONArray
import widgetdata.WidgetData
import java.time.LocalTime

/** The verse for the current hour, from the verses that the app stores (see README, "The store"). */
object HourlyContent {

    data class Verse(val text: String, val reference: String)

    /** The hour of the day, modulo the count, picks the verse; with none stored, the hint. */
    fun currentEntry(context: Context): Verse {
        val verses = JSONArray(WidgetData.store(context).getString("hourly_verses", null) ?: "[]")
        if (verses.length() == 0) return Verse(context.getString(R.string.hint_hourly), "")
        val verse = verses.getJSONObject(LocalTime.now().hour % verses.length())
        return Verse(verse.getString("text"), verse.getString("reference"))
    }

    fun savedCount(context: Context): Int = WidgetData.store(context).getInt("saved_count", 0)
}
