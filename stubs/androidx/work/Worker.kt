// Stand-in for androidx.work's Worker, which no registry here serves: only the members that the
// project's workers call.
package androidx.work

import android.content.Context

/** What WorkManager hands a worker that it creates; the workers only pass it on. */
class WorkerParameters

abstract class Worker(context: Context, workerParams: WorkerParameters) {

    abstract fun doWork(): Result

    enum class Result {
        SUCCESS, FAILURE;

        companion object {
            fun success() = SUCCESS
            fun failure() = FAILURE
        }
    }
}
