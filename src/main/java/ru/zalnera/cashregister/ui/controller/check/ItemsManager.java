/*
 * Declares a list of models paired with their row fragments, addressed by position, with adding,
 * updating, replacing, removing, lookup and clearing.
 */
package ru.zalnera.cashregister.ui.controller.check;

import java.util.List;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.base.FragmentManager;

public interface ItemsManager<T> {
    void add(T item);
    void add(T item, Pane parentPane, String layoutXml, Bundle bundle);
    void update(int position, T item);
    /**
     * Заменяет элемент на указанной позиции новым.
     * @param position позиция заменяемого элемента
     * @param newItem новый элемент
     */
    void replace(int position, T newItem);

    void remove(int position);
    /**
     * Removes the row whose model equals itemModel, if there is one.
     */
    void remove(T itemModel);

    int size();

    List<T> getItems();

    int find(T item);

    public void clear();

    FragmentManager getFragmentManager();

    List<Fragment> getFragments();
}
