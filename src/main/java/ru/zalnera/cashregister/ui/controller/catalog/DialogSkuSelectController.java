/*
 * Shows a modal dialog with one button per SKU and passes the chosen SKU to a consumer. showDialog
 * builds the stage, loads the layout and hands the stage and list to the loaded controller, then
 * blocks until the dialog closes. A button passes its SKU on only when that SKU's item has a
 * current price, and closes the dialog either way.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import java.io.IOException;
import java.util.Collection;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.ui.base.Controller;

public class DialogSkuSelectController extends Controller {
    @FXML
    public HBox container;

    private Stage dialogStage;

    /**
     * The call blocks in showAndWait. The consumer runs only from a button handler, so closing
     * with Escape or by losing focus returns without calling it. If loading the layout throws
     * IOException, no dialog is shown and the method returns without calling the consumer.
     */
    public static void showDialog(@NotNull Collection<Sku> skuList, Consumer<Sku> skuConsumer) {

        try {
            FXMLLoader loader = ViewUtils.inflate("dialog_sku_select");

            Stage dialogStage = new Stage();
            dialogStage.setTitle("Выберите товарную позицию");
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initOwner(App.stage);
            dialogStage.setResizable(false);

            // Escape closes the stage and losing focus hides it; either one ends the showAndWait
            // below.
            dialogStage.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode() == KeyCode.ESCAPE) {
                    dialogStage.close();
                }
            });
            dialogStage.focusedProperty().addListener((observable, wasFocused, isNowFocused) -> {
                if (!isNowFocused) {
                    dialogStage.hide();
                }
            });

            Scene scene = new Scene(loader.load());
            dialogStage.setScene(scene);

            // The stage must be handed over before any button can be clicked, because each button
            // handler closes it.
            DialogSkuSelectController controller = loader.getController();
            controller.setDialogStage(dialogStage);
            controller.setSkuList(skuList, skuConsumer);

            dialogStage.showAndWait();

        } catch (IOException exception) {
        }
    }

    private void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    private void setSkuList(@NotNull Collection<Sku> skuList, Consumer<Sku> skuConsumer) {
        // Adds buttons in the collection's iteration order; each is at least 100 by 100, has an
        // 8-pixel margin and grows to share the row. An empty collection gives a dialog with no
        // buttons.
        for (Sku sku : skuList) {
            Button button = new Button();
            button.setText(sku.getName());
            button.setPadding(new Insets(16, 16, 16, 16));
            button.setMinHeight(100);
            button.setMinWidth(100);

            button.setOnAction(event -> {
                Price price = sku.getItem().getCurrentPrice();
                // A SKU whose item has no current price just closes the dialog, and the consumer
                // is not called.
                if (price != null) {skuConsumer.accept(sku); }
                dialogStage.close();
            });

            HBox.setMargin(button, new Insets(8, 8, 8, 8));
            HBox.setHgrow(button, Priority.ALWAYS);

            container.getChildren().add(button);
        }
    }

}
