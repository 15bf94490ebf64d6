/*
 * Lists the cash register models from the repository, grouped by manufacturer, and connects the
 * one the user picks. Once the helper built in onShow has loaded the configs, its callback groups
 * them into the manufacturer map and draws a manufacturer menu. Row clicks arrive as bus events
 * whose ids ItemId decodes into either a manufacturer, which opens that manufacturer's model list,
 * or a model index, whose config is passed back to the helper. Configs from four manufacturers go
 * to a connection-type screen. Any other config is reinitialized in the repository and its INN
 * checked before the activity finishes with the result.
 */
package ru.zalnera.cashregister.ui.controller.cash_register_selection;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.CashRegisterModelSelectionHelper;
import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;
import ru.zalnera.cashregister.domain.repo.cash_register.CashRegisterRepoHolder;
import ru.zalnera.cashregister.ui.activity.CashRegisterSelectionActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.RegistrationListItemSelectEvent;
import ru.zalnera.cashregister.ui.controller.registration.RegistrationListItem;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;

public class CashRegisterModelSelectionController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterModelSelectionController.class);

    @FXML
    AnchorPane contentPane;

    @FXML
    Pane scrollBtnsContainer;

    /**
     * Read from the bundle in onCreate, then given to the helper and shown in the INN mismatch
     * message.
     */
    private String companyInn;

    /**
     * Row fragments currently added to the fragment manager; prepareNewList removes them all
     * before a new list is drawn, so old rows are not left registered.
     */
    private final List<Fragment> listFragments = new ArrayList<>();
    /**
     * Positions within each list are the model indexes encoded in row ids, so the map must not be
     * rebuilt between drawing a list and handling its click. The EnumMap iterates manufacturers in
     * enum declaration order.
     */
    private final Map<Manufacturer, List<RegisterConfig>> cashRegisters = new EnumMap<>(Manufacturer.class);
    private CashRegisterModelSelectionHelper cashRegisterModelSelectionHelper;

    /**
     * Replaced by every prepareNewList call; the up and down buttons scroll whichever list is
     * current.
     */
    private VerticalScrollPane catalogScrollContainer;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // Stored here so that onShow can pass it to the helper it creates.
        companyInn = bundle.getString("EXTRA_COMPANY_INN");
    }

    @Override
    public void onShow() {
        super.onShow();
        CashRegisterSelectionActivity activity = (CashRegisterSelectionActivity) super.fragment.getActivity();

        CashRegisterRepo cashRegisterRepo = CashRegisterRepoHolder.INSTANCE.getCashRegisterRepo();
        // A new helper is created on every onShow, and its anonymous subclass routes each callback
        // back into this controller.
        cashRegisterModelSelectionHelper = new CashRegisterModelSelectionHelper(cashRegisterRepo, companyInn) {
            @Override
            public void onCashRegistersLoaded(List<RegisterConfig> registerConfigList) {
                // Grouping must come first because showManufacturerList reads only the map, not
                // this list.
                CashRegisterModelSelectionController.this.sortRegisterConfigList(registerConfigList);
                CashRegisterModelSelectionController.this.showManufacturerList();
            }

            @Override
            public void onErrorLoadCashRegistersList(Throwable throwable) {
                CashRegisterModelSelectionController.this.onError(throwable.getMessage());
            }

            @Override
            public void onCashRegisterSelected(RegisterConfig selectedRegisterConfig) {
                // These four manufacturers need a connection type chosen on the next screen; a
                // config from any other manufacturer is connected straight away.
                if (selectedRegisterConfig.manufacturer == Manufacturer.SHTRIKH || selectedRegisterConfig.manufacturer == Manufacturer.ATOL
                        || selectedRegisterConfig.manufacturer == Manufacturer.POS_CENTER || selectedRegisterConfig.manufacturer == Manufacturer.RR_ELECTRO) {
                    activity.navigateToConnectionTypeSelection(selectedRegisterConfig);
                } else
                    connect(selectedRegisterConfig);
            }

            public void connect(RegisterConfig registerConfig) {
                showProgress();
                // The result is observed on the UI scheduler so that progress, activity and dialog
                // calls run on the UI thread. The disposable goes through subscribe, which hands
                // it to the controller's watch.
                subscribe(cashRegisterRepo.reinitialize(registerConfig)
                        .observeOn(schedulersHolder.getSchedulers().ui())
                        .subscribe(
                                cashRegisterModel -> {
                                    hideProgress();
                                    // On a mismatch the activity stays open and a dialog shows
                                    // both INNs; only a matching register becomes the result.
                                    if (!isCashRegisterInnValid(cashRegisterModel)) {
                                        onErrorInnMismatch(cashRegisterModel.getInn(), companyInn);
                                    } else
                                        onCashRegisterConnected(new CashRegisterItem(cashRegisterModel, cashRegisterModel.getDisplayName()));
                                },
                                e -> {
                                    hideProgress();
                                    onErrorUnableToConnectCashRegister(e);
                                }
                        )
                );
            }

            @Override
            public void onCashRegisterConnected(CashRegisterItem cashRegisterItem) {
                activity.finish();
                activity.setResult(cashRegisterItem);
            }

            @Override
            public void onErrorInnMismatch(String cashRegisterInn, String companyInn) {
                // The mismatch is logged, then logged again as an error through onError, then
                // shown in a dialog.
                LOG.warn("Selected cash register inn mismatch");
                String errorMsg = String.format("ИНН кассового аппарата (%s) и ИНН компании (%s) не совпадают", cashRegisterInn, companyInn);
                CashRegisterModelSelectionController.this.onError(errorMsg);
                CashRegisterModelSelectionController.this.showDialog(new Dialog.Builder()
                        .setTitle("Внимание")
                        .setBody(errorMsg)
                        .setPositiveBtn("OK", null)
                        .build()
                );
            }

            @Override
            public void onErrorUnableToConnectCashRegister(Throwable throwable) {
                LOG.warn(throwable.getMessage());
                CashRegisterModelSelectionController.this.onError("Не удалось подключить выбранную кассу");

                String errorMessage = "Нет связи с ККТ. Выполнение операции в данный момент невозможно";

                // Only a CashRegisterException with the DRIVER_NOT_FOUND code replaces the default
                // text; any other failure shows the fixed message.
                if (throwable instanceof CashRegisterException) {
                    CashRegisterException ex = (CashRegisterException)throwable;
                    // Error message is a format template for the JVM bitness and path suffix
                    if (ex.code == CashRegisterException.DRIVER_NOT_FOUND) {
                        //JVM bitness: 32 or 64
                        final String bitMode = System.getProperty("sun.arch.data.model");
                        // Example: on a 32-bit JVM the path suffix is " (86)\", and on a 64-bit
                        // JVM it is a single backslash.
                        errorMessage = String.format(Locale.getDefault(),
                                throwable.getMessage(),
                                bitMode,
                                Integer.parseInt(bitMode) == 32 ? (" (86)\\") : ("\\"));
                    }
                }

                // The positive button's handler does nothing.
                CashRegisterModelSelectionController.this.showDialog(new Dialog.Builder()
                        .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                        .setBody(errorMessage)
                        .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                        })
                        .build()
                );
            }

            @Override
            public void subscribe(Disposable disposable) {
                // Subscriptions the helper makes are handed to the same watch as the bus
                // subscription made in onShow.
                CashRegisterModelSelectionController.this.watch(disposable);
            }

            @Override
            public void showProgress() {
                CashRegisterModelSelectionController.this.showProgress("Подключение кассы");
            }

            @Override
            public void hideProgress() {
                CashRegisterModelSelectionController.this.hideProgress();
            }
        };

        // Row clicks are observed on the JavaFX platform thread because the handlers replace scene
        // nodes. Each onShow adds one more subscription.
        watch(getBus().toObservable(RegistrationListItemSelectEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> handleListItemSelected(event.listItem.id))
        );
    }

    private void sortRegisterConfigList(List<RegisterConfig> registerConfigList) {
        // Clearing first keeps a repeated load from appending configs to the lists of the previous
        // load.
        cashRegisters.clear();

        for (RegisterConfig registerConfig : registerConfigList) {
            // A list is created only when its first config arrives, so no list in the map is ever
            // empty; configs keep their input order within a manufacturer.
            List<RegisterConfig> configs = cashRegisters.computeIfAbsent(registerConfig.manufacturer, m -> new ArrayList<>());
            configs.add(registerConfig);
        }
    }

    private void handleListItemSelected(String listItemId) {
        // Example: "ATOL;-1" opens the ATOL model list, while "ATOL;2" selects the third ATOL
        // config.
        ItemId itemId = new ItemId(listItemId);

        if (itemId.modelIndex == ItemId.MENU_LIST) {
            handleManufacturer(itemId.manufacturer);
        }
        else {
            // The index was taken from this same list when the row was drawn, either in
            // showCashRegisterList or as 0 for a manufacturer with a single model.
            RegisterConfig registerConfig = cashRegisters.get(itemId.manufacturer).get(itemId.modelIndex);
            handleCashRegister(registerConfig);
        }
    }

    private void handleManufacturer(Manufacturer manufacturer) {
        showCashRegisterList(manufacturer);
    }

    private void handleCashRegister(RegisterConfig registerConfig) {
        cashRegisterModelSelectionHelper.handleCashRegister(registerConfig);
    }

    private void showManufacturerList() {
        // The scroll buttons are hidden on the manufacturer menu and shown again only for a model
        // list.
        scrollBtnsContainer.setVisible(false);
        VBox listPane = prepareNewList();

        for (Map.Entry<Manufacturer, List<RegisterConfig>> e : cashRegisters.entrySet()) {
            Manufacturer manufacturer = e.getKey();
            List<RegisterConfig> configs = e.getValue();

            RegistrationListItem item;
            // A manufacturer with several models gets a menu row showing its upper-cased name. A
            // manufacturer with exactly one model shows that model's row with index 0, so a click
            // selects it without a second list.
            if (configs.size() > 1) {
                item = new RegistrationListItem(new ItemId(manufacturer).toString(), manufacturer.getName().toUpperCase(Locale.ROOT));
            } else {
                item = new RegistrationListItem(new ItemId(manufacturer, 0).toString(), configs.get(0).getDisplayName());
            }
            Fragment fragment = new ru.zalnera.cashregister.ui.base.Fragment(listPane, "fxml/registration/list_registration_item")
                    .putExtras(new Bundle().putSerializable("EXTRA_LIST_ITEM", item));
            getFragmentManager().add(fragment, false);
            // Tracked so that the next prepareNewList can remove it.
            listFragments.add(fragment);
        }
    }

    private void showCashRegisterList(Manufacturer manufacturer) {
        VBox listPane = prepareNewList();

        List<RegisterConfig> cashRegistersList = cashRegisters.get(manufacturer);
        for (int i = 0; i < cashRegistersList.size(); i++) {
            RegisterConfig cashRegister = cashRegistersList.get(i);
            RegistrationListItem item = new RegistrationListItem(new ItemId(manufacturer, i).toString(), cashRegister.getDisplayName());
            Fragment fragment = new ru.zalnera.cashregister.ui.base.Fragment(listPane, "fxml/registration/list_registration_item")
                    .putExtras(new Bundle().putSerializable("EXTRA_LIST_ITEM", item));
            getFragmentManager().add(fragment, false);
            listFragments.add(fragment);
        }
        // Made visible only after the rows have been added.
        scrollBtnsContainer.setVisible(true);
    }

    private VBox prepareNewList() {
        // The old rows are removed from the fragment manager and their nodes from the pane before
        // the new container is built.
        listFragments.forEach(f -> getFragmentManager().remove(f));
        listFragments.clear();

        contentPane.getChildren().clear();

        StackPane stackPane = new StackPane();
        contentPane.getChildren().add(stackPane);
        // The list is inset 16 on every side, and rows are spaced 16 apart in the VBox.
        AnchorPane.setLeftAnchor(stackPane, 16d);
        AnchorPane.setRightAnchor(stackPane, 16d);
        AnchorPane.setBottomAnchor(stackPane, 16d);
        AnchorPane.setTopAnchor(stackPane, 16d);

        catalogScrollContainer = new VerticalScrollPane();
        VBox listPane = new VBox(16d);
        catalogScrollContainer.setContent(listPane);
        stackPane.getChildren().add(catalogScrollContainer);

        return listPane;
    }

    private void onError(String error) {
        LOG.error(error);
    }

    /**
     * The scroll position is snapped to the nearest row boundary, then moved two rows up. Example:
     * with a row height of 50 and a position of 120, nearest is round(2.4) = 2 and diff is 20, so
     * it scrolls up 120 and lands on 0.
     */
    public void upBtnAction(ActionEvent actionEvent) {
        double itemHeight = getCatalogItemHeight();
        float scroll = (float) catalogScrollContainer.getScrollPosition();

        int nearest = (int) Math.round(scroll / itemHeight);
        double diff = scroll - nearest * itemHeight;
        catalogScrollContainer.scrollUp(diff + 2 * itemHeight);
    }

    /**
     * This mirrors upBtnAction in the other direction. With a row height of 50 and a position of
     * 120, it scrolls down 100 - 20 = 80 and lands on 200, two rows past the boundary at 100.
     */
    public void downBtnAction(ActionEvent actionEvent) {
        double itemHeight = getCatalogItemHeight();
        float scroll = (float) catalogScrollContainer.getScrollPosition();

        int nearest = (int) Math.round(scroll / itemHeight);
        double diff = scroll - nearest * itemHeight;
        catalogScrollContainer.scrollDown(2 * itemHeight - diff);
    }

    /**
     * The first row's height is used as the step for every row; a null node yields 0.
     */
    private double getCatalogItemHeight() {
        Node node = catalogScrollContainer.getContent().getChildren().get(0);
        return node == null ? 0 : node.getBoundsInLocal().getHeight();
    }

    /**
     * Encodes a row as "MANUFACTURER;index" so that it can travel in the list item id, and decodes
     * it back when a click event arrives.
     */
    private static final class ItemId {
        static final int MENU_LIST = -1;

        final Manufacturer manufacturer;
        final int modelIndex;

        /**
         *
         * @param manufacturer Manufacturer
         * @param modelIndex Cash register's index at cashRegisters map. May be {@link #MENU_LIST} to show catalog menu
         */
        public ItemId(Manufacturer manufacturer, int modelIndex) {
            this.manufacturer = manufacturer;
            this.modelIndex = modelIndex;
        }

        public ItemId(Manufacturer manufacturer) {
            this(manufacturer, MENU_LIST);
        }

        public ItemId(String s) {
            // The text is split at the first ';' and the manufacturer is looked up by its enum
            // constant name. Input with no ';' makes substring throw.
            this.manufacturer = Manufacturer.valueOf(s.substring(0, s.indexOf(';')));
            this.modelIndex = Integer.parseInt(s.substring(s.indexOf(';') + 1));
        }

        @Override
        public String toString() {
            // Uses name() rather than a display name so that valueOf in the string constructor can
            // parse it back.
            return manufacturer.name() + ';' + modelIndex;
        }
    }
}
