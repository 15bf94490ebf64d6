/*
 * Static helpers for error and notice dialogs about cash register and startup problems. Two
 * methods build JavaFX Alerts and block in showAndWait until the user closes them. The others only
 * build app Dialog objects through Dialog.Builder and return them, so the caller decides when to
 * show them. The continue-print dialog's button calls the register's continuePrinting twice with a
 * 300 ms pause between calls. The other buttons run the consumer passed in, an empty lambda, or
 * null.
 */
package ru.zalnera.cashregister.ui.controller;

import java.util.function.Consumer;

import javafx.scene.control.Alert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.dialog.Dialog;

final public class AlertUtils {

    private static final Logger LOG = LoggerFactory.getLogger(AlertUtils.class);

    /**
     * The private constructor keeps this static holder from being instantiated.
     */
    private AlertUtils() {
    }

    /**
     * Диалог на случай эксклюзивно подключения ККТ какой-либо сторонней утилитой, и невозможностью
     * продолжать исполнение.
     *
     */
    public static void showConflictWithToolDialog() {
        // showAndWait blocks the calling thread until the alert is dismissed.
        Alert alert = new Alert(Alert.AlertType.ERROR);
        String err = "Невозможно запустить приложение!";
        alert.setTitle(err);
        alert.setHeaderText(err);
        alert.setContentText("Приложение \"Торговля.Онлайн\" не может работать одновременно с утилитой \"Торговля.Онлайн Tool\". Завершите работу утилиты и запустите приложение заново");
        alert.showAndWait();
    }

    /**
     * Only the retry button runs the caller's consumer; the cancel button is given a null action.
     */
    public static Dialog cashRegisterDisconnectedDialog(Consumer<Bundle> consumer) {
        return new Dialog.Builder()
                .setTitle("НЕТ СВЯЗИ С КАССОЙ")
                .setBody("Проверьте оборудование или перезагрузите устройство")
                .setNegativeBtn("Отменить", null)
                .setPositiveBtn("Повторить", consumer)
                .build();
    }

    /**
     * The caller supplies the title here; the one-argument overload fixes it. The button gets an
     * empty action rather than null.
     */
    public static Dialog showCashRegisterError(String errorText, String title) {
        return new Dialog.Builder()
                .setTitle(title)
                .setBody(errorText)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                })
                .build();
    }

    public static Dialog cashRegisterKKTCatcherDialog(String errorText) {
        return new Dialog.Builder()
                .setTitle("ОШИБКА")
                .setBody(errorText)
                .setPositiveBtn("ПРОДОЛЖИТЬ", null)
                .build();
    }

    /**
     * Blocking alert with the same structure as showConflictWithToolDialog, shown when the
     * database is found broken.
     */
    public static void showDbMigrationErrorDialog() {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        String title = "Невозможно запустить приложение!";
        String description = "Нарушена целостность базы данных. Работа приложения остановлена, обратитесь в поддержку.";
        alert.setTitle(title);
        alert.setHeaderText(title);
        alert.setContentText(description);
        alert.showAndWait();
    }

    public static Dialog appUpdateAvailable(Consumer<Bundle> consumer) {
        return new Dialog.Builder()
                .setTitle("Доступно обновление приложения")
                .setBody("Доступна новая версия. Рекомендуем запустить Торговля.Онлайн Tool и обновить приложение.")
                .setPositiveBtn("OK", consumer)
                .build();
    }

    public static Dialog showCashRegisterError(String errorText) {
        return new Dialog.Builder()
                .setTitle("ОШИБКА ККТ ")
                .setBody(errorText)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                })
                .build();
    }

    /**
     * Unlike the other error dialogs, its button sends the register a command to resume printing.
     */
    public static Dialog showCashRegisterCommandToContinuePrintError(String errorText) {
        return new Dialog.Builder()
                .setTitle("ОШИБКА ККТ ")
                .setBody(errorText)
                .setPositiveBtn("ПРОДОЛЖИТЬ ПЕЧАТЬ", result -> {
                    continuePrinting();
                })
                .build();
    }

    /**
     * A failure of the first call is only logged, so the pause and second call still run. A
     * failure of the second call, or an interrupt during the 300 ms sleep, ends the method with a
     * log entry. The sleep blocks whichever thread runs the button action.
     */
    private static void continuePrinting() {
        try {
            try {
                CashRegisterHolder.getInstance2().continuePrinting();
            } catch (CashRegisterException ex) {
                LOG.error(ex.getMessage());
            }

            long delayMilliseconds = 300; // Пауза перед повторной отправкой команды
            Thread.sleep(delayMilliseconds);

            CashRegisterHolder.getInstance2().continuePrinting();
        } catch (CashRegisterException | InterruptedException e) {
            LOG.error(e.getMessage());
        }
    }
}
