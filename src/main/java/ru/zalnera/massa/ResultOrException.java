/*
 * Holds either the latest result or the latest exception, plus a changed flag. Null inputs are
 * ignored, and setting one side clears the other.
 */
package ru.zalnera.massa;

import java.util.Objects;

public class ResultOrException<T, E extends Exception> {
    private T result = null;
    private E exception = null;
    private boolean changed = false;

    public void setResult(T result) {
        if (null == result) {
            return;
        }
        exception = null;
        if (Objects.equals(result, this.result)) {
            return;
        }
        this.result = result;
        changed = true;
    }

    public void setException(E exception) {
        if (null == exception) {
            return;
        }
        result = null;
        if (Objects.equals(exception, this.exception)) {
            return;
        }
        result = null;
        this.exception = exception;
        changed = true;
    }

    /**
     * @return True if value was changed since last call
     */
    public boolean clearChanged() {
        // Read-and-reset: e.g. two different results set before a call give one true, and the next
        // call gives false.
        boolean old = changed;
        changed = false;
        return old;
    }

    public T getResult() {
        return result;
    }

    public E getException() {
        return exception;
    }
}
