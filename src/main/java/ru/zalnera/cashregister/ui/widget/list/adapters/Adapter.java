package ru.zalnera.cashregister.ui.widget.list.adapters;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Fragment;

/**
 * Holds the items of a ListView; the list asks it for a fragment per position as it renders pages.
 */
public abstract class Adapter<T> {

    /**
     * Public and replaced wholesale by setItems, which keeps the caller's list: add and clear then
     * change that list itself.
     */
    public List<T> items = new ArrayList<>();

    /**
     * Builds the fragment showing the item at the position inside the list's content pane.
     */
    public abstract Fragment onCreateViewModel(Pane parentPane, int position);

    /**
     * Throws for a position outside 0 to getItemsCount() - 1.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    public int getItemsCount() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
