// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko:anko-commons, not served): the task runs on
// one background thread, one task after another, and uiThread posts its block to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Holds the owner strongly, whereas Anko holds it weakly and drops blocks once it is collected.
 */
class AsyncContext<T>(val owner: T)

private val worker = Executors.newSingleThreadExecutor { Thread(it, "doAsync").apply { isDaemon = true } }

fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit) {
    val context = AsyncContext(this)
    worker.execute { context.task() }
}

fun <T> AsyncContext<T>.uiThread(block: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { block(owner) }
}
