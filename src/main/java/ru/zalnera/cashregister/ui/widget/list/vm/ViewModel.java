/*
 * Immutable pair of an int view type and a payload that adapters branch and cast on.
 */
package ru.zalnera.cashregister.ui.widget.list.vm;

public class ViewModel<T> {
    public final int viewType;
    public final T data;

    public ViewModel(int viewType, T data) {
        this.viewType = viewType;
        this.data = data;
    }
}
