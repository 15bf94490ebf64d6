/*
 * Base class for list layouts: it adds fragments to a FragmentManager and records each added
 * fragment's id, so clear can remove exactly those fragments. Subclasses supply only the container
 * pane, and pageSize falls back to 18 when not given.
 */
package ru.zalnera.cashregister.ui.widget.list.managers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.base.FragmentManager;

public abstract class LayoutManager {
    private static final int DEFAULT_PAGE_SIZE = 18;

    public final FragmentManager fragmentManager;
    public final int pageSize;
    /**
     * Holds only ids of fragments added through this manager, in insertion order; duplicates are
     * kept if the same fragment is added twice.
     */
    private List<Long> fragmentList = new ArrayList<>();

    public LayoutManager(FragmentManager fragmentManager, int pageSize) {
        this.fragmentManager = fragmentManager;
        this.pageSize = pageSize;
    }

    public LayoutManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.pageSize = DEFAULT_PAGE_SIZE;
    }

    public void add(Fragment fragment) {
        fragmentManager.add(fragment, false);
        fragmentList.add(fragment.getId());
    }

    /**
     * Removes each recorded fragment from the FragmentManager, leaving the id list empty so the
     * manager can be refilled.
     */
    public void clear() {
        Iterator<Long> it =  fragmentList.iterator();

        while (it.hasNext()) {
            fragmentManager.remove(it.next());
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the same list.
            it.remove();
        }
    }

    public abstract Pane getContainerPane();
}
