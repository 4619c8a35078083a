package LR

import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * An Executor that ensures that only one `Runnable` is scheduled at a time.
 *
 * Tasks sent to this executor are run one after another on the given executor.
 */
internal class SerialExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null
    private val lock = Any()

    fun scheduleNext() {
        synchronized(lock) {
            val next = tasks.poll()
            active = next
            if (next != null) {
                executor.execute(next)
            }
        }
    }

    override fun execute(command: Runnable) {
        synchronized(lock) {
            // Each task is wrapped so the next one is scheduled only after it finishes, even if it
            // throws.
            tasks.offer {
                try {
                    command.run()
                } finally {
                    scheduleNext()
                }
            }
            // active is non-null while a task is running, so new tasks wait in the queue and are
            // not started in parallel.
            if (active == null) {
                scheduleNext()
            }
        }
    }
}
