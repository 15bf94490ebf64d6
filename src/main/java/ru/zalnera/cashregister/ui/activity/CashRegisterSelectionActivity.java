/*
 * Walks the user through choosing a cash register, all in one fragment container: a model list,
 * then the connection type, then a cable or Wi-Fi connection form. Each navigate method removes
 * the current fragment, adds the next one with the selected RegisterConfig in its extras and
 * changes the title. The chosen item goes through setResult into the PublishProcessor passed to
 * show. NotificationEvent messages from the bus appear as error notifications.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.processors.PublishProcessor;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.NotificationEvent;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;

public class CashRegisterSelectionActivity extends Activity {

    /**
     * Static, so it is shared by every instance and holds the processor from the most recent show
     * call; it is null until show has run.
     */
    private static PublishProcessor<CashRegisterItem> cashRegisterObservable;

    public static final String EXTRA_COMPANY_INN = "EXTRA_COMPANY_INN";
    public static final String EXTRA_REGISTER_CONFIG = "EXTRA_REGISTER_CONFIG";

    private String companyInn;
    public Label titleView;
    public CloseButton closeBtn;
    private Fragment lastFragment;
    private NotificationPane notificationPane;
    private final Notification errorNotification = new ErrorNotification();

    public static void show(StackPane container, String companyInn, PublishProcessor<CashRegisterItem> processor){
        CashRegisterSelectionActivity activity = new CashRegisterSelectionActivity(container);
        if (companyInn != null) {
            activity.putExtras(new Bundle().putString(EXTRA_COMPANY_INN, companyInn));
        }
        // The processor is stored after performCreate returns, so setResult depends on show having
        // finished.
        activity.performCreate();
        cashRegisterObservable = processor;
    }

    protected CashRegisterSelectionActivity(StackPane parentPane) {
        super(parentPane);
    }

    @Override
    public void onShow() {
        super.onShow();

        notificationPane = (NotificationPane) findNodeById("root");

        Bundle bundle = getExtra();
        // companyInn stays null when show was given none, and the cable and IP steps then pass it
        // on as null.
        if (bundle != null)
            this.companyInn = bundle.getString(EXTRA_COMPANY_INN);

        titleView = (Label) findNodeById("titleView");
        closeBtn = (CloseButton) findNodeById("closeBtn");

        showCashRegisterModelSelection();
        closeBtn.setOnAction(event -> closeClick());
        // One ErrorNotification instance is reused, with its body text replaced for each event.
        watch(getBus().toObservable(NotificationEvent.class).subscribe(e -> notificationPane.notify(errorNotification.setBodyText(e.text))));
    }

    // выбор модели кассы
    public void showCashRegisterModelSelection() {
        // The first fragment receives this activity's extras as they are, including the company
        // INN when one was given.
        lastFragment = new Fragment(findNodeById("fragment_container"), "fxml/cash_register_selection/frag_cash_registers_list")
                .putExtras(getExtra());
        getFragmentManager().add(lastFragment);
        titleView.setText("Выбор кассы");
    }

    private void closeClick() {
        finish();
    }

    public void navigateToConnectionTypeSelection(RegisterConfig selectedRegisterConfig) {
        // Removing lastFragment before replacing it keeps only one fragment in the container at a
        // time.
        getFragmentManager().remove(lastFragment);
        Bundle bundle = new Bundle();
        // This step receives only the register config, not the company INN.
        lastFragment = new Fragment(findNodeById("fragment_container"), "fxml/cash_register_selection/frag_connection_type_list")
                .putExtras(bundle.putSerializable(EXTRA_REGISTER_CONFIG, selectedRegisterConfig));
        getFragmentManager().add(lastFragment);
        titleView.setText("Способ подключения");
    }

    public void navigateToCableConnection(RegisterConfig selectedRegisterConfig) {
        getFragmentManager().remove(lastFragment);
        Bundle bundle = new Bundle();
        lastFragment = new Fragment(findNodeById("fragment_container"), "fxml/cash_register_selection/frag_cable_connection")
                .putExtras(bundle.putSerializable(EXTRA_REGISTER_CONFIG, selectedRegisterConfig)
                        .putString(EXTRA_COMPANY_INN, companyInn));
        getFragmentManager().add(lastFragment);
        titleView.setText("По проводу");
    }

    public void navigateToIpConnection(RegisterConfig selectedRegisterConfig) {
        getFragmentManager().remove(lastFragment);
        Bundle bundle = new Bundle();
        lastFragment = new Fragment(findNodeById("fragment_container"), "fxml/cash_register_selection/frag_ip_connection")
                .putExtras(bundle.putSerializable(EXTRA_REGISTER_CONFIG, selectedRegisterConfig)
                        .putString(EXTRA_COMPANY_INN, companyInn));
        getFragmentManager().add(lastFragment);
        titleView.setText("По Wi-Fi");
    }

    public void setResult(CashRegisterItem cashRegisterModel) {
        // Only emits onNext; the screen stays open, and the processor is neither completed nor
        // cleared.
        cashRegisterObservable.onNext(cashRegisterModel);
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/cash_register_selection/scr_selection";
    }
}
