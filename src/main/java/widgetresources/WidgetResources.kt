/*
 * Names the view, layout and drawable ids that the large widgets bind. The per-day ids come in
 * seven numbered sets, one per column of the week row; as WidgetsTest checks, column i holds the
 * day i days after the week's Sunday. The drawables give the progress dots in quarter steps and
 * the day backgrounds.
 */
package widgetresources

import com.belvora.holybible.R

/** The views that the large widgets bind, named after the generated R.id fields. */
object WidgetIds {
    const val widgetRoot = R.id.widget_root
    const val titleText = R.id.title_text
    const val subtitleText = R.id.subtitle_text
    /**
     * The streak label, streak count and week row belong together: the tests expect the label and
     * row shown with a subtitle and hidden without one.
     */
    const val streakLabel = R.id.streak_label
    const val streakCount = R.id.streak_count
    const val weekRow = R.id.week_row
    /**
     * In each set below, the same suffix addresses the same column, from 0 for Sunday to 6 for
     * Saturday.
     */
    const val dayCircle0 = R.id.day_circle_0
    const val dayCircle1 = R.id.day_circle_1
    const val dayCircle2 = R.id.day_circle_2
    const val dayCircle3 = R.id.day_circle_3
    const val dayCircle4 = R.id.day_circle_4
    const val dayCircle5 = R.id.day_circle_5
    const val dayCircle6 = R.id.day_circle_6
    const val dayBackground0 = R.id.day_background_0
    const val dayBackground1 = R.id.day_background_1
    const val dayBackground2 = R.id.day_background_2
    const val dayBackground3 = R.id.day_background_3
    const val dayBackground4 = R.id.day_background_4
    const val dayBackground5 = R.id.day_background_5
    const val dayBackground6 = R.id.day_background_6
    const val dayName0 = R.id.day_name_0
    const val dayName1 = R.id.day_name_1
    const val dayName2 = R.id.day_name_2
    const val dayName3 = R.id.day_name_3
    const val dayName4 = R.id.day_name_4
    const val dayName5 = R.id.day_name_5
    const val dayName6 = R.id.day_name_6
    /**
     * The today variants of name and number: the tests expect day_name_today shown only in the
     * current day's column.
     */
    const val dayNameToday0 = R.id.day_name_today_0
    const val dayNameToday1 = R.id.day_name_today_1
    const val dayNameToday2 = R.id.day_name_today_2
    const val dayNameToday3 = R.id.day_name_today_3
    const val dayNameToday4 = R.id.day_name_today_4
    const val dayNameToday5 = R.id.day_name_today_5
    const val dayNameToday6 = R.id.day_name_today_6
    const val dayNumber0 = R.id.day_number_0
    const val dayNumber1 = R.id.day_number_1
    const val dayNumber2 = R.id.day_number_2
    const val dayNumber3 = R.id.day_number_3
    const val dayNumber4 = R.id.day_number_4
    const val dayNumber5 = R.id.day_number_5
    const val dayNumber6 = R.id.day_number_6
    const val dayNumberToday0 = R.id.day_number_today_0
    const val dayNumberToday1 = R.id.day_number_today_1
    const val dayNumberToday2 = R.id.day_number_today_2
    const val dayNumberToday3 = R.id.day_number_today_3
    const val dayNumberToday4 = R.id.day_number_today_4
    const val dayNumberToday5 = R.id.day_number_today_5
    const val dayNumberToday6 = R.id.day_number_today_6
    /**
     * The tests expect a complete current day, at progress 1.0, to show this marker in place of
     * its numbers, and no future day to show it.
     */
    const val todayMarker0 = R.id.today_marker_0
    const val todayMarker1 = R.id.today_marker_1
    const val todayMarker2 = R.id.today_marker_2
    const val todayMarker3 = R.id.today_marker_3
    const val todayMarker4 = R.id.today_marker_4
    const val todayMarker5 = R.id.today_marker_5
    const val todayMarker6 = R.id.today_marker_6
    /**
     * The tests expect the dot gone for every day after today even when its stored progress is
     * 1.0, and drawn at alpha 255 for earlier days.
     */
    const val dotIndicator0 = R.id.dot_indicator_0
    const val dotIndicator1 = R.id.dot_indicator_1
    const val dotIndicator2 = R.id.dot_indicator_2
    const val dotIndicator3 = R.id.dot_indicator_3
    const val dotIndicator4 = R.id.dot_indicator_4
    const val dotIndicator5 = R.id.dot_indicator_5
    const val dotIndicator6 = R.id.dot_indicator_6
}

/** Both large widgets bind the same ids, so they share one layout. */
object WidgetLayouts {
    const val dailyLarge = R.layout.widget_large
    const val hourlyLarge = R.layout.widget_large
}

/**
 * WidgetsTest maps progress to dots this way: 1.0 gives dotFull, 0.8 dotThreeQuarter, 0.6 and 0.5
 * dotHalf, 0.3 and 0.1 dotQuarter, and 0.0 no visible dot.
 */
object WidgetDrawables {
    const val dotQuarter = R.drawable.dot_quarter
    const val dotHalf = R.drawable.dot_half
    const val dotThreeQuarter = R.drawable.dot_three_quarter
    const val dotFull = R.drawable.dot_full
    const val dayBackgroundPast = R.drawable.day_background_past
    const val dayBackgroundFuture = R.drawable.day_background_future
}
