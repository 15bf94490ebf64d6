/*
 * Cycles through a list of strings shown in a label, with next and back buttons that wrap around
 * at both ends. The layout loads with this object as root and controller, and both buttons move
 * the position through one shared update step.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import ru.zalnera.cashregister.domain.util.ViewUtils;

public class TextSpinner extends AnchorPane {

    @FXML
    Label text;
    @FXML
    CircleButton nextBtn;
    @FXML
    CircleButton backBtn;

    private int position = 0;
    private List<String> items = new ArrayList<>();

    public TextSpinner() {

        FXMLLoader fxmlLoader = ViewUtils.inflate("widget_text_spinner");
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        nextBtn.setOnAction(event -> next());
        backBtn.setOnAction(event -> back());
    }

    /**
     * Requires a non-empty list; on an empty one, get(0) throws IndexOutOfBoundsException.
     */
    public String getText() {
        return items.get(position);
    }

    public void setItems(List<String> items) {
        // Stores the caller's list itself and keeps the current position, reduced modulo the new
        // size, so position 4 with 3 items shows item 1.
        this.items = items;
        updateSelection(position);
    }

    private void back() {
        updateSelection(--position);
    }

    private void next() {
        updateSelection(++position);
    }

    /**
     * Keeps the position in [0, size): with 3 items, back from 0 gives -1, plus 3 is 2, and next
     * from 2 gives 3 mod 3, which is 0. An empty list resets the position to 0 and blanks the
     * label.
     */
    private void updateSelection(int position) {
        if (items.size() == 0) {
            text.setText("");
            this.position = 0;
        } else {
            if (position < 0) {
                position += items.size();
            }
            this.position = position % items.size();
            text.setText(items.get(this.position));
        }
    }
}
