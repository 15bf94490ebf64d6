/*
 * Fills a scrollable list lazily. The adapter builds one view model per item index, and the layout
 * manager places it in the content pane, pageSize items at a time. A listener on the content's
 * translateY loads the next page as the scroll nears the bottom. notifyItemsChanged scrolls to the
 * top, clears the layout and the rendered count, then loads the first page again. Both the adapter
 * and the layout manager must be set before anything renders, and onDetached drops both.
 */
package ru.zalnera.cashregister.ui.widget.list;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

import ru.zalnera.cashregister.ui.widget.list.adapters.Adapter;
import ru.zalnera.cashregister.ui.widget.list.managers.LayoutManager;

public class ListView extends VerticalScrollPane {
    /**
     * Отступ от границ блоков для подзагрузки
     */
    private static final double PAGE_OFFSET = 1000;

    /**
     * Адаптер списка
     */
    private Adapter adapter;

    /**
     * Лейаут менеджер списка
     */
    private LayoutManager layoutManager;

    /**
     * Count of items already given to the layout manager, which is also the index of the next item
     * to create.
     */
    private AtomicInteger renderedItems = new AtomicInteger(0);

    /**
     * True while the content is taller than the view. It is refreshed on content height changes
     * and after each reload.
     */
    private BooleanProperty scrollbarVisibilityProperty = new SimpleBooleanProperty();

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public BooleanProperty scrollbarVisibilityProperty() {
        return scrollbarVisibilityProperty;
    }

    /**
     * newValue is the content's translateY, which goes negative when scrolled down. With content
     * 3000 px tall and the view 800 px, a page loads once 2000 <= 800 - translateY. That is
     * translateY <= -1200, the point where 1000 px of content remain below the visible area.
     */
    private final ChangeListener<Number> SCROLL_LISTENER = (observable, oldValue, newValue) -> {
        // Nothing more to load once every item is rendered.
        if (adapter.getItemsCount() == (renderedItems.get())) {
            return;
        }

        if (content.getHeight() - PAGE_OFFSET <= getHeight() - newValue.doubleValue()) {
            renderPage();
        }
    };

    /**
     * Устанавливает лейаут менеджер
     *
     * @param layoutManager - лейаут менеджер
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        setContent(layoutManager.getContainerPane());
        this.scrollbarVisibilityProperty.setValue(getHeight() < content.getHeight());

        initListContentResizer();

        widthProperty().addListener((InvalidationListener) observable -> {
            resizeListContent();
        });

        content.heightProperty().addListener((observable, oldValue, newValue) -> {
            this.scrollbarVisibilityProperty.setValue(getHeight() < newValue.doubleValue());
        });

        // Removing first means repeated setLayoutManager calls do not attach this listener twice.
        content.translateYProperty().removeListener(SCROLL_LISTENER);
        content.translateYProperty().addListener(SCROLL_LISTENER);
    }

    private void initListContentResizer() {
        autosize();
        resizeListContent();
    }

    private void resizeListContent() {
        content.resize(getWidth(), content.getHeight());
        content.setMaxWidth(getWidth());
        // Any resize also resets the scroll to the top.
        setScrollPosition(0);
    }

    /**
     * Обновление списка после изменения данных
     */
    public void notifyItemsChanged() {
        // Scroll resets before clearing so the new first page starts at the top, and renderedItems
        // restarts at 0 so indexes restart at the first item.
        setScrollPosition(0);
        layoutManager.clear();
        renderedItems.set(0);
        renderPage();
        this.scrollbarVisibilityProperty.setValue(getHeight() < content.getHeight());
    }

    /**
     * Дорисовывает список порциональным образом
     */
    private void renderPage() {
        int adapterCount = adapter.getItemsCount();

        if (renderedItems.get() < adapterCount) {
            // Adds up to pageSize items, stopping at the adapter's count. For example, 25 items
            // with pageSize 10 arrive as 10, 10 and then 5.
            for (int i = 0; i < layoutManager.pageSize; i++) {
                if (renderedItems.get() < adapterCount) {
                    layoutManager.add(adapter.onCreateViewModel(this.content, renderedItems.get()));
                    renderedItems.getAndIncrement();
                }
            }
        }
    }

    /**
     * Выполняется при отключении экрана включающего данный список
     */
    public void onDetached() {
        layoutManager.clear();
        layoutManager = null;
        adapter.clear();
        adapter = null;
    }
}
