// Stand-in for androidx.work's WorkManager, which no registry here serves: it runs unique periodic
// work in-process on a Handler of the main looper, so Robolectric's clock drives it.
package androidx.work

import android.content.Context
import android.os.Handler
import android.os.Looper

class WorkManager private constructor(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private val uniqueWork = HashMap<String, PeriodicRun>()

    /** One unique name's work: each period it creates the request's worker and runs it. */
    private inner class PeriodicRun(var request: PeriodicWorkRequest) : Runnable {
        override fun run() {
            handler.postDelayed(this, request.periodMillis)
            request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters())
                .doWork()
        }
    }

    /** UPDATE on a name that is enqueued changes that entry and keeps its schedule. */
    fun enqueueUniquePeriodicWork(
        uniqueWorkName: String,
        @Suppress("UNUSED_PARAMETER") existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy,
        request: PeriodicWorkRequest
    ) {
        val existing = uniqueWork[uniqueWorkName]
        if (existing != null) {
            existing.request = request
        } else {
            val run = PeriodicRun(request)
            uniqueWork[uniqueWorkName] = run
            handler.postDelayed(run, request.periodMillis)
        }
    }

    fun cancelUniqueWork(uniqueWorkName: String) {
        uniqueWork.remove(uniqueWorkName)?.let(handler::removeCallbacks)
    }

    companion object {
        private var instance: WorkManager? = null

        /** One per application, as the library keeps it. */
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}
