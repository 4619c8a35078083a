/*
 * Provides static helpers around the CoroutineJob stored in a CoroutineContext under
 * CoroutineJob.Key. They cancel that job or its children, check that it is active, or require that
 * it is present. Other helpers wrap a parent job in a JobHandle or register a completion handler
 * through HandleDisposer. The Default variants read bit 0 of a mask to decide whether to pass null
 * instead of the argument, then forward to JobKt, and they never read the marker.
 */
package LR;

import java.util.Iterator;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.Sequence;

public abstract class JobUtilsKt {

    public static final CoroutineDeferred wrap(CoroutineJob parent) {
        // Each call builds a new JobHandle, and the parent may be null.
        return new JobHandle(parent);
    }

    // Default-argument bridge: bit 0 of the mask replaces the parent with null
    public static CoroutineDeferred wrapDefault(CoroutineJob parent, int mask, Object marker) {
        // A mask of 3 has bit 0 set, so null is passed. A mask of 2 leaves bit 0 clear, so the
        // parent is passed.
        return JobKt.wrap((mask & 1) != 0 ? null : parent);
    }

    public static final void cancelJob(CoroutineContext context, CancellationException cause) {
        CoroutineJob job = (CoroutineJob) context.get(CoroutineJob.Key);
        // When the context holds no job, this returns without doing anything.
        if (job != null) {
            job.cancel(cause);
        }
    }

    // Default-argument bridge: bit 0 of the mask replaces the cause with null
    public static void cancelJobDefault(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        JobKt.cancelJob(context, (mask & 1) != 0 ? null : cause);
    }

    public static final void cancelChildren(CoroutineContext context, CancellationException cause) {
        CoroutineJob job = (CoroutineJob) context.get(CoroutineJob.Key);
        // Only the children are cancelled, each with the same cause, and the job itself stays
        // active.
        if (job != null) {
            Sequence children = job.getChildren();
            // A null children sequence is skipped, so nothing is cancelled.
            if (children != null) {
                for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                    CoroutineJob child = (CoroutineJob) iterator.next();
                    child.cancel(cause);
                }
            }
        }
    }

    // Default-argument bridge: bit 0 of the mask replaces the cause with null
    public static void cancelChildrenDefault(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        JobKt.cancelChildren(context, (mask & 1) != 0 ? null : cause);
    }

    public static final ChildHandle attachHandler(CoroutineJob job, ChildHandle handler) {
        // The handler is wrapped in a HandleDisposer before it is registered, and the result of
        // invokeOnCompletion is returned.
        return job.invokeOnCompletion(new HandleDisposer(handler));
    }

    public static final void ensureActive(CoroutineJob job) {
        if (!job.isActive()) {
            // The job's own cancellation exception is thrown, so callers see why it stopped.
            throw job.getCancellationException();
        }
    }

    public static final void ensureActiveIn(CoroutineContext context) {
        CoroutineJob job = (CoroutineJob) context.get(CoroutineJob.Key);
        // When the context has no job, this returns normally instead of throwing.
        if (job != null) {
            JobKt.ensureJobActive(job);
        }
    }

    public static final CoroutineJob requireJob(CoroutineContext context) {
        CoroutineJob job = (CoroutineJob) context.get(CoroutineJob.Key);
        // Unlike the other lookups, a missing job is an error here, and the message includes the
        // context text.
        if (job == null) {
            String message = "Current context doesn't contain Job in it: " + context;
            throw new IllegalStateException(message.toString());
        }
        return job;
    }
}
