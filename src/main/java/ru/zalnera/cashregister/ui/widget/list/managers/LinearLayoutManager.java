/*
 * LayoutManager that stacks fragments vertically in a VBox with 8.0 spacing between children; the
 * constructors forward the fragment manager and page size or the default.
 */
package ru.zalnera.cashregister.ui.widget.list.managers;

import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import ru.zalnera.cashregister.ui.base.FragmentManager;

public class LinearLayoutManager extends LayoutManager {
    /**
     * Created once per manager, so every getContainerPane call returns the same box.
     */
    private final VBox CONTAINER_PANE = new VBox(8.0);

    public LinearLayoutManager(FragmentManager fragmentManager, int pageSize) {
        super(fragmentManager, pageSize);
    }

    public LinearLayoutManager(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Pane getContainerPane() {
        return CONTAINER_PANE;
    }
}
