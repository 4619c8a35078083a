/*
 * Declares the public API for scheduling background work. Its static entry points hand off to
 * WorkSchedulerImpl, which supplies the shared instance and the initialization. Subclasses
 * implement the list-based enqueue and cancel operations. The single-request methods wrap their
 * request in a one-element list and forward it, so implementations deal only with lists.
 */
package LR;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public abstract class WorkScheduler {
    public static WorkScheduler getInstance(Context context) {
        return WorkSchedulerImpl.getOrCreateInstance(context);
    }

    public static void initialize(Context context, androidx.work.a configuration) {
        WorkSchedulerImpl.initialize(context, configuration);
    }

    public final WorkOperation enqueueRequest(WorkRequest workRequest) {
        // singletonList returns an immutable list, so an implementation that tries to add to or
        // remove from it gets UnsupportedOperationException.
        return enqueueRequests(Collections.singletonList(workRequest));
    }

    public abstract WorkOperation enqueueRequests(List workRequests);

    public WorkOperation enqueueUniqueRequest(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest workRequest) {
        return enqueueUniqueRequests(uniqueWorkName, existingWorkPolicy, Collections.singletonList(workRequest));
    }

    public abstract WorkOperation enqueueUniqueRequests(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, List workRequests);

    public abstract WorkOperation cancelUniqueWork(String uniqueWorkName);

    public WorkScheduler() {
    }
}
