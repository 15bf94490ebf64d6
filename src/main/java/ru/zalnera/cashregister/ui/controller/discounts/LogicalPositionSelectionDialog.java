/*
 * Shows a dialog that lists merged positions as checkboxes and returns the keys the cashier
 * ticked. show builds the dialog with the main stage as owner, styles it, adds one checkbox per
 * position pre-ticked from currentSelection, and blocks in showAndWait until it closes. Apply
 * yields the ticked keys in position order, which may be an empty set. Cancel or closing the
 * dialog yields an empty Optional. When there are no positions, a placeholder label is shown and
 * Apply is disabled.
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;
import ru.zalnera.cashregister.commons.utils.AmountUtils;

public final class LogicalPositionSelectionDialog {

  private static final double MIN_DIALOG_WIDTH = 720;
  private static final double PREF_DIALOG_WIDTH = 760;

  private LogicalPositionSelectionDialog() {
  }

  public static Optional<Set<LogicalPositionKey>> show(
    String discountName,
    List<LogicalDiscountPosition> positions,
    Set<LogicalPositionKey> currentSelection
  ) {
    Dialog<Set<LogicalPositionKey>> dialog = new Dialog<>();
    dialog.initOwner(App.stage);
    String title = "Выбор товаров для скидки «" + discountName + "»";
    dialog.setTitle(title);
    dialog.setHeaderText(title);

    ButtonType apply = new ButtonType("Применить", ButtonBar.ButtonData.OK_DONE);
    dialog.getDialogPane().getButtonTypes().addAll(apply, ButtonType.CANCEL);
    dialog.getDialogPane().getStyleClass().add("logical-position-selection-dialog");
    // requireNonNull throws NullPointerException at once if the stylesheet resource cannot be
    // found.
    dialog.getDialogPane().getStylesheets().add(
      Objects.requireNonNull(LogicalPositionSelectionDialog.class.getResource("/css/discounts.css")).toExternalForm()
    );
    dialog.getDialogPane().setMinWidth(MIN_DIALOG_WIDTH);
    dialog.getDialogPane().setPrefWidth(PREF_DIALOG_WIDTH);
    // Runs on showing, when the dialog's scene and window exist. It applies the app styling and
    // copies the main stage's icons; the window is checked to be a Stage because only a Stage
    // carries icons.
    dialog.setOnShowing(event -> {
      App.applyStyling(dialog.getDialogPane().getScene());
      Window window = dialog.getDialogPane().getScene().getWindow();
      if (window instanceof Stage) {
        ((Stage) window).getIcons().setAll(App.stage.getIcons());
      }
    });

    VBox rows = new VBox(8);
    rows.setPadding(new Insets(12));
    rows.getStyleClass().add("logical-position-selection-content");
    // A LinkedHashMap keeps the checkboxes in the order of positions, so the result set follows
    // that order too.
    Map<LogicalPositionKey, CheckBox> controls = new LinkedHashMap<>();
    for (LogicalDiscountPosition position : positions) {
      // A null name falls back to a generic label, so the row text never contains "null".
      String name = position.getName() == null ? "Товар" : position.getName();
      // The row text is the name, then the quantity with trailing zeros stripped in plain
      // notation, then the formatted base sum. For example, a quantity of 2.500 shows as 2.5, and
      // a quantity of 10 shows as 10 rather than 1E+1.
      CheckBox checkBox = new CheckBox(
        name + " — "
          + position.getQuantity().stripTrailingZeros().toPlainString()
          + " — "
          + AmountUtils.format(position.getBaseSum(), true)
      );
      // Keys in currentSelection that match no position are ignored and do not appear in the
      // result.
      checkBox.setSelected(currentSelection.contains(position.getKey()));
      controls.put(position.getKey(), checkBox);
      rows.getChildren().add(checkBox);
    }
    if (positions.isEmpty()) {
      rows.getChildren().add(new Label("Нет доступных товаров"));
    }

    ScrollPane scrollPane = new ScrollPane(rows);
    scrollPane.getStyleClass().add("logical-position-selection-scroll");
    scrollPane.setFitToWidth(true);
    scrollPane.setPrefViewportHeight(420);
    scrollPane.setPrefViewportWidth(712);
    dialog.getDialogPane().setContent(scrollPane);
    // With nothing to pick, only Cancel stays usable, so an empty list never produces an empty
    // selection.
    dialog.getDialogPane().lookupButton(apply).setDisable(positions.isEmpty());

    dialog.setResultConverter(button -> {
      // Any button other than Apply maps to null, and showAndWait reports that as an empty
      // Optional.
      if (button != apply) return null;
      Set<LogicalPositionKey> selected = new LinkedHashSet<>();
      for (Map.Entry<LogicalPositionKey, CheckBox> entry : controls.entrySet()) {
        if (entry.getValue().isSelected()) selected.add(entry.getKey());
      }
      return selected;
    });
    return dialog.showAndWait();
  }
}
