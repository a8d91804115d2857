// Stand-in for androidx.work's periodic work request, which no registry here serves: only the
// members that the widgets call.
package androidx.work

import java.util.concurrent.TimeUnit

enum class ExistingPeriodicWorkPolicy { UPDATE }

/** Work that runs every period; the flex window is taken but the stand-in runs at period's end. */
class PeriodicWorkRequest internal constructor(
    internal val workerClass: Class<out Worker>,
    internal val periodMillis: Long
) {
    class Builder(
        private val workerClass: Class<out Worker>,
        repeatInterval: Long,
        repeatIntervalTimeUnit: TimeUnit,
        @Suppress("UNUSED_PARAMETER") flexInterval: Long,
        @Suppress("UNUSED_PARAMETER") flexIntervalTimeUnit: TimeUnit
    ) {
        private val periodMillis = repeatIntervalTimeUnit.toMillis(repeatInterval)

        fun build() = PeriodicWorkRequest(workerClass, periodMillis)
    }
}

inline fun <reified W : Worker> PeriodicWorkRequestBuilder(
    repeatInterval: Long,
    repeatIntervalTimeUnit: TimeUnit,
    flexTimeInterval: Long,
    flexTimeIntervalUnit: TimeUnit
) = PeriodicWorkRequest.Builder(W::class.java, repeatInterval, repeatIntervalTimeUnit, flexTimeInterval, flexTimeIntervalUnit)
