/*
 * Base for completion callbacks tied to a ScopedJob; job is lateinit, so dispose and toString
 * throw if it was never assigned.
 */
package LR

abstract class JobBinding : CompletionCallback(), ChildHandle, IncompleteState {
    lateinit var job: ScopedJob

    override val parentHandle:     JobNodeList?
        get() = null

    override fun dispose() { job.removeNode(this) }

    override val isActive:
        Boolean get() = true

    override fun toString() = DebugStrings.simpleClassName(this) + "@" + DebugStrings.hexAddress(this) + "[job@" + DebugStrings.hexAddress(job) + "]"
}
