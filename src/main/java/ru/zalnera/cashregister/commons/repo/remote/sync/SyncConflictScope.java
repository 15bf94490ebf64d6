/*
 * Counts open tokens and signals when all are closed. The scope starts with the main token counted
 * as one, fork adds one, and the first close of each token subtracts one. At zero, completion()
 * completes. For example, main plus one fork gives 2, and closing both reaches 0.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

public final class SyncConflictScope {

  public final class Token implements AutoCloseable {

    private boolean closed;

    private Token() {}

    /**
     * Forking from a closed token throws IllegalStateException.
     */
    public Token fork() {
      synchronized (SyncConflictScope.this) {
        if (closed) {
          throw new IllegalStateException("Sync conflict token is closed");
        }
        active++;
        return new Token();
      }
    }

    @Override
    public void close() {
      boolean completed;
      synchronized (SyncConflictScope.this) {
        // A repeated close returns early, so one token can lower the count only once.
        if (closed) {
          return;
        }
        closed = true;
        completed = --active == 0;
      }
      // onComplete is called after the scope's monitor has been released.
      if (completed) {
        finished.onComplete();
      }
    }
  }

  private final CompletableSubject finished = CompletableSubject.create();
  private final Token main = new Token();
  private int active = 1;

  public Token main() {
    return main;
  }

  public Completable completion() {
    return finished.hide();
  }

  public synchronized int activeCount() {
    return active;
  }
}
