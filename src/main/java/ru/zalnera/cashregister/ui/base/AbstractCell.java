/*
 * Base for ListView cells whose graphic comes from an FXML layout, with the cell itself acting as
 * the layout's controller. The layout loads once, in the constructor. On every item change, the
 * subscriptions made for the previous item are disposed before the subclass builds the new
 * graphic.
 */
package ru.zalnera.cashregister.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.domain.util.ViewUtils;

public abstract class AbstractCell<T> extends ListCell<T> {

    private FXMLLoader loader;
    private CompositeDisposable disposables;
    private final Logger log = LoggerFactory.getLogger(getClass());

    public AbstractCell(String path) {
        loader = ViewUtils.inflate(path);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException e) {
            log.error("Failed to call load", e);
        }
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);

        // Cells are reused for different items, so subscriptions tied to the old item are dropped
        // here; the next watch call starts a fresh set.
        if (this.disposables != null) {
            this.disposables.dispose();
            this.disposables = null;
        }

        setText(null);
        if (!empty && item != null) {
            setGraphic(this.updateItem(item));
        } else {
            setGraphic(null);
        }
    }

    protected abstract Node updateItem(T item);

    protected Disposable watch(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        disposables.add(disposable);

        return disposable;
    }

    protected void clear() {
        setGraphic(null);
    }
}
