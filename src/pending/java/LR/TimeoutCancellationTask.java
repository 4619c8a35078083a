/*
 * Runnable that leaves a future alone if it is already done or cancelled. Otherwise it cancels the
 * future with interruption, passes the BillingClient tag and a too-long message to zze.zzl, then
 * runs the optional timeout action.
 */
package LR;

import com.google.android.gms.internal.play_billing.zze;

import java.util.concurrent.Future;

/** Cancels a future if execution timed-out. */
public final class TimeoutCancellationTask implements Runnable {
  public final Future future;
  public final Runnable timeoutAction;


  public TimeoutCancellationTask(Future future, Runnable timeoutAction) {
    this.future = future;
    this.timeoutAction = timeoutAction;
  }

  @Override
  public final void run() {
    if (future.isDone() || future.isCancelled()) {
      return;
    }
    Runnable action = timeoutAction;
    future.cancel(/* mayInterruptIfRunning= */ true);
		zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
    // A null timeoutAction means the task only cancels and reports.
    if (action != null) {
      action.run();
    }
  }
}
