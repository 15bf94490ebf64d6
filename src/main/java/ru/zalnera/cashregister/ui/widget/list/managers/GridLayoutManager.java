/*
 * LayoutManager that lays fragments out in an ItemsPane; the constructors just forward the
 * fragment manager and either a given page size or the default.
 */
package ru.zalnera.cashregister.ui.widget.list.managers;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.FragmentManager;
import ru.zalnera.cashregister.ui.widget.ItemsPane;

public class GridLayoutManager extends LayoutManager {
    /**
     * Created once per manager, so every getContainerPane call returns the same pane.
     */
    private final ItemsPane CONTAINER_PANE = new ItemsPane();

    public GridLayoutManager(FragmentManager fragmentManager, int pageSize) {
        super(fragmentManager, pageSize);
    }

    public GridLayoutManager(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Pane getContainerPane() {
        return CONTAINER_PANE;
    }
}
