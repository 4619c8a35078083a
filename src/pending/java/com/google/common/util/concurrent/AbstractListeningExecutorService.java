/*
 * Implements submit, invokeAll and invokeAny on top of a subclass's execute. Each submitted task
 * is wrapped in a ListenableFutureTask, handed to execute and returned as the caller's future.
 * invokeAny delegates to MoreExecutors.invokeAnyImpl. Both invokeAll variants return futures in
 * collection order, and when anything throws they cancel all of them with interruption before
 * rethrowing.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Beta
public abstract class AbstractListeningExecutorService implements ListeningExecutorService {
    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection) throws InterruptedException {
        // Forces a NullPointerException for a null collection before any task is created.
        collection.getClass();
        List<Future<T>> arrayList = new ArrayList<>(collection.size());
        try {
            for (Callable<T> callable : collection) {
                ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
                arrayList.add(task);
                execute(task);
            }
            // Waits for each unfinished task in turn; a task that failed or was cancelled is left
            // for the caller to see in its own future.
            for (Future<T> future : arrayList) {
                if (!future.isDone()) {
                    try {
                        future.get();
                    } catch (CancellationException | ExecutionException unused) {
                    }
                }
            }
            return arrayList;
        } catch (Throwable e) {
            for (Future<T> future : arrayList) {
                future.cancel(true);
            }
            throw e;
        }
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> collection) {
        try {
            // Never runs; makes the TimeoutException catch below legal
            if (false) {
                throw (TimeoutException) null;
            }
            return MoreExecutors.invokeAnyImpl(this, collection, false, 0);
        } catch (TimeoutException e) {
            // The untimed call passes no deadline, so a timeout cannot occur here.
            throw new AssertionError();
        }
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> collection, long timeout, TimeUnit timeUnit) {
        // The timeout is converted to nanoseconds once, and the implementation counts down from
        // it.
        return MoreExecutors.invokeAnyImpl(this, collection, true, timeUnit.toNanos(timeout));
    }

    @Override
    public ListenableFuture<?> submit(Runnable runnable) {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(runnable, null);
        execute(task);
        return task;
    }

    @Override
    public <T> ListenableFuture<T> submit(Runnable runnable, T t) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(runnable, t);
        execute(task);
        return task;
    }

    @Override
    public <T> ListenableFuture<T> submit(Callable<T> callable) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
        execute(task);
        return task;
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection, long timeout, TimeUnit unit)
            throws InterruptedException {
        if (collection == null || unit == null) {
            throw new NullPointerException();
        }
        long toNanos = unit.toNanos(timeout);
        List<Future<T>> list = new ArrayList<>(collection.size());
        // Set when the time budget runs out; every task is then cancelled
        boolean timedOut = false;
        try {
            // Every task is wrapped before any is executed, so on a timeout the list still holds a
            // future for each callable.
            for (Callable<T> callable : collection) {
                list.add(ListenableFutureTask.create(callable));
            }
            long nanoTime = System.nanoTime();
            for (Future<T> task : list) {
                execute((Runnable) task);
                long nanoTime1 = System.nanoTime();
                // Time spent in each execute call is charged to the budget: with 1,000,000 ns left
                // and an execute taking 300,000 ns, 700,000 ns remain; reaching zero stops
                // submitting.
                toNanos -= nanoTime1 - nanoTime;
                if (toNanos <= 0L) {
                    timedOut = true;
                    break;
                }
                nanoTime = nanoTime1;
            }
            if (!timedOut) {
                for (Future<T> future : list) {
                    if (!future.isDone()) {
                        if (toNanos <= 0L) {
                            timedOut = true;
                            break;
                        }
                        try {
                            // Each wait is bounded by what is left of the budget, and the time
                            // spent waiting is then subtracted from it.
                            future.get(toNanos, TimeUnit.NANOSECONDS);
                        } catch (CancellationException | ExecutionException e) {
                        } catch (TimeoutException e) {
                            timedOut = true;
                            break;
                        }
                        long nanoTime1 = System.nanoTime();
                        toNanos -= nanoTime1 - nanoTime;
                        nanoTime = nanoTime1;
                    }
                }
            }
        } catch (Throwable e) {
            for (Future<T> future : list) {
                future.cancel(true);
            }
            throw e;
        }
        if (timedOut) {
            // On timeout all futures are cancelled, including ones never executed, so each future
            // in the returned list is done.
            for (Future<T> future : list) {
                future.cancel(true);
            }
        }
        return list;
    }
}
