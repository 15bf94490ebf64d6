/*
 * Fills the about screen once, in onCreate. It shows the app version from preferences, the FFD
 * name from the cash register, the installed build from the Windows registry, the active user's
 * login and split name, and the domain and shop address from the last stored rows. It also lists
 * the stored subscriptions. The FXML labels must be injected before onCreate runs. A cash register
 * or registry failure is logged and leaves only that label unset or blank, and the rest of the
 * screen still fills.
 */
package ru.zalnera.cashregister.ui.controller;

import com.github.sarxos.winreg.HKey;
import com.github.sarxos.winreg.RegistryException;
import com.github.sarxos.winreg.WindowsRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DomainDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SubscriptionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;
import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;
import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.controller.settings.cell.SubscriptionCell;

/**
 * О программе
 */
public class AboutStaticFragController extends Controller {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    @FXML
    private Label lbVersion;
    @FXML
    private Label lbFfdVersion;
    @FXML
    private Label lbGroup;
    @FXML
    private Label lbLogin;
    @FXML
    private Label lbUser;
    @FXML
    private Label lbBuildVersion;
    @FXML
    private Label lbDivision;

    private final SubscriptionsDao subscriptionsDao = SubscriptionsDao.getInstance();
    @FXML
    private Label lbUserLong;

    @FXML
    private ListView<SubscriptionsEntity> lvSubscriptions;
    private List<SubscriptionsEntity> subscriptionsEntityList;


    @Override
    public void onCreate(@NotNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lbVersion.setText(" " + PreferencesHelperProvider.get().getAppVersion());
        // If the cash register cannot be reached, the FFD label keeps its FXML text and only the
        // error is logged.
        try {
            lbFfdVersion.setText(CashRegisterHolder.getInstance2().getFfdVersion().getFfdName());
        } catch (CashRegisterException e) {
            LOG.error("Can't get cash register instance", e);
        }
        // Failures to load the registry library itself, such as initializer errors or a missing
        // class, are caught along with read failures. In each case the build label is set to an
        // empty string instead of aborting onCreate.
        try {
            WindowsRegistry reg = WindowsRegistry.getInstance();
            String value = reg.readString(HKey.HKLM, "SOFTWARE\\Zalnera\\Cashier", "InstalledVersion");
            lbBuildVersion.setText(value);
        } catch (ExceptionInInitializerError | RegistryException | NoClassDefFoundError e) {
            LOG.error("Can't get cash register instance", e);
            lbBuildVersion.setText("");
        }
        lbLogin.setText(UserManager.INSTANCE.getActiveUser().getToLoginName());
        // The user name is split on single spaces. The first word goes to lbUser and the remaining
        // words, joined again with spaces, go to lbUserLong. For example, "A B C" gives lbUser "A"
        // and lbUserLong "B C".
        String[] lists = UserManager.INSTANCE.getActiveUser().getUserName().split(" ");
        Optional<String> firstString = Stream.of(lists).findFirst();
        firstString.ifPresent(s -> lbUser.setText(s));
        // lbUserLong is made visible only when there is more than one word; otherwise its
        // visibility is left as it was.
        if(lists.length > 1) {
            String[] modifiedList = Arrays.copyOfRange(lists, 1, lists.length);
            String textLong = Stream.of(modifiedList).collect(Collectors.joining(" "));
            lbUserLong.setText(textLong);
            lbUserLong.setVisible(true);
        }
        // Binding managed to visible means a hidden lbUserLong takes no layout space.
        lbUserLong.managedProperty().bind(lbUserLong.visibleProperty());
        lbGroup.setText(getDomain());
        lbDivision.setText(getDivision());
        // The list must be loaded before initItemList, which reads this field.
        subscriptionsEntityList = subscriptionsDao.getSubscriptions();
        initItemList();
    }

    @NotNull
    private String getDivision() {
        // Takes the most recent stored POS row; if there is none, the division shows blank.
        Pos pos = PosDao.getInstance().getLast();
        if(pos != null) {
            return pos.getShopAddress();
        } else {
            return "";
        }
    }

    @NotNull
    private String getDomain() {
        // Without a stored domain, the label falls back to the Russian word for "unknown".
        Domain domain = DomainDao.getInstance().getLast();
        if(domain != null) {
            return domain.getName();
        } else {
            return "Неизвестен";
        }
    }

    private void initItemList() {
        // observableList wraps the loaded list rather than copying it.
        lvSubscriptions.setItems(FXCollections.observableList(subscriptionsEntityList));
        lvSubscriptions.setCellFactory(listView -> new SubscriptionCell());
        lvSubscriptions.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }
}
