/*
 * Root controller that picks the first screen at startup. On an activated device that has fully
 * synced, it restarts a full sync and, on the JavaFX thread, logs the result, refreshes the alco
 * item cache and shows login. An activated device without a full sync shows the sync screen, and a
 * device that is not activated shows activation.
 */
package ru.zalnera.cashregister.ui.controller;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.ui.activity.ActivationActivity;
import ru.zalnera.cashregister.ui.activity.LoginActivity;
import ru.zalnera.cashregister.ui.activity.SyncActivity;

/**
 * Корневой контроллер, в котором отображаем все вьюшки
 */
public class AppController implements Initializable {

    @FXML
    StackPane mainContainer;

    public void initialize(URL location, ResourceBundle resources) {
        if (PosDao.getInstance().isDeviceActivated()) { //ранее активировали устройство
            if (LastSyncDao.getInstance().isFullySynced()) {
                // Перезапускаем синхронизацию, затем показываем экран входа
                Scheduler.INSTANCE.restartSync(FullSyncOrigin.STARTUP).observeOn(JavaFxScheduler.platform()).subscribe(result -> {
                    // observeOn moves this callback onto the JavaFX thread, which is needed before
                    // changing mainContainer. Login is shown only after the sync result arrives.
                    Scheduler.logResult(FullSyncOrigin.STARTUP, result);
                    AlcoItemsManager.INSTANCE.refresh();
                    LoginActivity.show(mainContainer);
                });
            } else {
                SyncActivity.show(mainContainer);
            }
        } else { //Первый запуск. Предлагаем активировать устройство
            ActivationActivity.show(mainContainer);
        }
    }
}
