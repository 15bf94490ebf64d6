/*
 * Keeps three lists aligned by index: the fragments, the nodes in the VBox and the item models, so
 * position i in each refers to the same row. add inserts at the top, addToEnd at the bottom, and
 * removal takes an index out of all three at once. update changes only the model, and replace is
 * left to subclasses.
 */
package ru.zalnera.cashregister.ui.controller.check;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.base.FragmentManager;

/**
 * Управляет списком фрагментов в VBox вместе с соответствующими им моделями.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class ItemsManagerBase<T> implements ItemsManager<T> {
    /**
     * Фрагменты элементов списка, доступные по индексу.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Модели элементов списка в том же порядке, что и фрагменты.
     */
    private ObservableList<T> itemModels = FXCollections.observableArrayList();

    private final FragmentManager fragmentManager;

    private final VBox listView;

    protected ItemsManagerBase(FragmentManager fragmentManager, VBox listView) {
        this.fragmentManager = fragmentManager;
        this.listView = listView;
    }

    @Override
    public void add(T item, Pane parentPane, String layoutXml, Bundle bundle) {
        // Inserts at index 0 in all three lists so they stay aligned; the fragment kept is the one
        // returned by fragmentManager.add.
        listView.getChildren().add(0, parentPane);
        fragments.add(0, fragmentManager.add(new Fragment(parentPane, layoutXml).putExtras(bundle), false));
        getItems().add(0, item);
    }

    @Override
    public void update(int position, T item) {
        // Replaces the model only and leaves the fragment and node untouched; position must be in
        // range.
        itemModels.remove(position);
        itemModels.add(position, item);
    }

    @Override
    public abstract void replace(int position, T newItem);

    @Override
    public void remove(T itemModel) {
        // Removes only the first equal model; a missing item is ignored.
        int removedPosition = find(itemModel);
        if (removedPosition != -1) {
            remove(removedPosition);
        }
    }

    @Override
    public int size() {
        return itemModels.size();
    }

    @Override
    public List<T> getItems() {
        // This is the live list, so changes made through it, as add and addToEnd do, affect
        // itemModels directly.
        return itemModels;
    }

    /**
     * Ищет позицию элемента среди моделей через equals; -1, если не найден.
     */
    @Override
    public int find(T item) {
        for (int i = 0, size = itemModels.size(); i < size; i++) {
            // item must not be null, since equals is called on it.
            if (item.equals(itemModels.get(i))) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public VBox getListView() {
        return listView;
    }

    @Override
    public void remove(int position) {
        // Фрагмент, узел и модель удаляются вместе, чтобы индексы оставались согласованными
        fragmentManager.remove(fragments.get(position));
        fragments.remove(position);

        listView.getChildren().remove(position);
        itemModels.remove(position);
    }

    @Override
    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public void clear() {
        for (Fragment fragment : fragments) {
            getFragmentManager().remove(fragment);
        }

        // New lists replace the old ones, so lists obtained earlier from getFragments or getItems
        // no longer reflect this manager.
        fragments = new ArrayList<>();

        // Removes the first size() children, so the VBox must hold only the rows added here.
        listView.getChildren().remove(0, itemModels.size());
        itemModels = FXCollections.observableArrayList();
    }

    /**
     * Добавляет элемент в конец списка.
     */
    protected final void addToEnd(T item, Pane parentPane, String layoutXml, Bundle bundle) {
        // Appends in all three lists, mirroring add but at the end.
        listView.getChildren().add(parentPane);
        fragments.add(fragmentManager.add(new Fragment(parentPane, layoutXml).putExtras(bundle), false));
        getItems().add(item);
    }
}
