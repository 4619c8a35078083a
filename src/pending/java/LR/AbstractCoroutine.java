/*
 * Defines a coroutine that is at once a job, a continuation and a scope. The constructor may
 * attach it to the parent job found in the given context, then builds its own context by adding
 * itself to that context. resumeWith turns a result into a completion state and passes it to
 * makeCompletingOnce. Unless that call reports the job was already completing, the returned state
 * goes to onResumeValue, which forwards it to afterCompletion. processResult sends exceptional
 * results to onCancelledResult and all others to onSuccess; both hooks do nothing unless a
 * subclass overrides them.
 */
package LR;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public abstract class AbstractCoroutine extends ScopedJob implements CoroutineJob, Continuation, CoroutineScope {
    public final CoroutineContext context;

    public AbstractCoroutine(CoroutineContext parentContext, boolean bl, boolean active) {
        super(active);
        // When the flag is set, the parent job is looked up in parentContext before this.context
        // exists, so the lookup cannot return this coroutine.
        if (bl) {
            this.initParentJob((CoroutineJob)parentContext.get(CoroutineJob.Key));
        }
        // Adds this coroutine to the parent context, so getContext and getScopeContext hand out a
        // context that holds this coroutine.
        this.context = parentContext.plus(this);
    }

    @Override
    public String describeCancellation() {
        return DebugStrings.classSimpleName(this) + " was cancelled";
    }

    public void onResumeValue(Object object) {
        this.afterCompletion(object);
    }

    public void onCancelledResult(Throwable cause, boolean handled) {
    }

    public void onSuccess(Object value) {
    }

    public final void startOn(CoroutineStart start, Object receiver, Function2 function2) {
        start.invoke(function2, receiver, this);
    }

    @Override
    public final void handleException(Throwable th) {
        CoroutineExceptionHandlers.handleCoroutineException(this.context, th);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public CoroutineContext getScopeContext() {
        return this.context;
    }

    @Override
    public String nameString() {
        String coroutineName = CoroutineNames.coroutineName(this.context);
        // With a name, the result is the quoted name, a colon, then the superclass string; without
        // one, only the superclass string.
        return coroutineName == null ? super.nameString() : "\"" + coroutineName + "\":" + super.nameString();
    }

    @Override
    public final void resumeWith(Object obj) {
        // The result object is turned into a completion state and goes through makeCompletingOnce.
        Object makeCompletingOnce$kotlinx_coroutines_core = this.makeCompletingOnce(CompletionState.toState(obj, null, 1, null));
        // If makeCompletingOnce returns COMPLETING_ALREADY, this resume is dropped, and
        // onResumeValue is not called.
        if (makeCompletingOnce$kotlinx_coroutines_core == JobSupport.COMPLETING_ALREADY) {
            return;
        }
        this.onResumeValue(makeCompletingOnce$kotlinx_coroutines_core);
    }

    @Override
    public final void processResult(Object obj) {
        // A CompletedExceptionally result passes its cause and handled flag to onCancelledResult,
        // and onSuccess is skipped.
        if (obj instanceof CompletedExceptionally) {
            CompletedExceptionally completedExceptionally = (CompletedExceptionally)obj;
            this.onCancelledResult(completedExceptionally.cause, completedExceptionally.isHandled());
            return;
        }
        this.onSuccess(obj);
    }
}
