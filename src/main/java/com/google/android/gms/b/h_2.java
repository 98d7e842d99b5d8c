package com.google.android.gms.b;

import com.google.android.gms.common.internal.ae;

import java.util.concurrent.Executor;

/**
 * Task that completes once with either a result or an exception. Its state is guarded by lock a,
 * and listeners are notified outside that lock.
 */
final class h_2<TResult> extends Task<TResult> {
    private boolean c;
    private TResult d;
    private Exception e;
    private final Object a = new Object();
    private final g_2<TResult> b = new g_2<>();

    /**
     * Throws if the task is already complete, so a second setResult or setException fails instead
     * of overwriting the first outcome.
     */
    private final void a() {
        ae.zza(!this.c, "Task is already complete");
    }

    // Notifies the queued listeners only once the task has completed
    private final void b() {
        Object object = this.a;
        synchronized(object) {
            if (!this.c) {
                return;
            }
        }
        // Listeners run after the lock is released, so a listener that reads this task cannot
        // block the thread completing it.
        this.b.zzb(this);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.b.zza(new d_2<TResult>(executor, listener));
        // Completion is checked after the listener is queued, so a listener added to an already
        // finished task still fires.
        this.b();
        return this;
    }

    @Override
    public final Exception getException() {
        Object object = this.a;
        synchronized(object) {
            return this.e;
        }
    }

    @Override
    public final boolean isSuccessful() {
        Object object = this.a;
        synchronized(object) {
            // A completed task with no exception counts as successful, even when its result is
            // null.
            return this.c && this.e == null;
        }
    }

    public final void setException(Exception exception) {
        ae.checkNotNull(exception, "Exception must not be null");
        Object object = this.a;
        synchronized(object) {
            this.a();
            this.c = true;
            this.e = exception;
        }
        this.b.zzb(this);
    }

    public final void setResult(TResult tResult) {
        Object object = this.a;
        synchronized(object) {
            this.a();
            this.c = true;
            this.d = tResult;
        }
        this.b.zzb(this);
    }

    /**
     * Unlike setException, this returns false when the task is already complete instead of
     * throwing.
     */
    public final boolean trySetException(Exception exception) {
        ae.checkNotNull(exception, "Exception must not be null");
        Object object = this.a;
        synchronized(object) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e = exception;
        }
        this.b.zzb(this);
        return true;
    }

    public final boolean trySetResult(TResult tResult) {
        Object object = this.a;
        synchronized(object) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.d = tResult;
        }
        this.b.zzb(this);
        return true;
    }
}
