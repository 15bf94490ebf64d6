/*
 * Waits for an excise barcode typed by a keyboard-style scanner and reports it through the
 * StringProperty that showForResult returns. Digit and letter keys are read on the io scheduler
 * and appended to a shared buffer. Once keys stop for 100 ms, the whole buffer is trimmed, passed
 * through KeyboardUtil.mapStrRusToEng and checked on the FX thread. A valid alco barcode becomes
 * the result, and a barcode that fails the alco check opens an error dialog. The screen finishes
 * in every case, and it also finishes on a click on the root pane or on the notification's close
 * button.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.utils.BarcodeScannerUtil;
import ru.zalnera.cashregister.domain.util.KeyboardUtil;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.notification.EgaisNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;

@Deprecated
public class AlcoBarCodeActivity extends Activity {
    /**
     * Stays null unless an accepted alco barcode is scanned, so a caller listening for changes
     * sees nothing when the screen is dismissed.
     */
    private StringProperty result = new SimpleStringProperty();
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private NotificationPane notificationPane;
    private final Notification errorNotification = new ErrorNotification();
    private final EgaisNotification alcoNotification = new EgaisNotification();

    protected AlcoBarCodeActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static StringProperty showForResult(StackPane container) {
        AlcoBarCodeActivity alcoBarCodeActivity = new AlcoBarCodeActivity(container);
        alcoBarCodeActivity.performCreate();
        // The value is set later by the keyboard subscription, so callers listen to this property
        // rather than read it at once.
        return alcoBarCodeActivity.getResult();
    }

    public StringProperty getResult() {
        return result;
    }

    private void setResult(String result) {
        this.result.set(result);
    }

    @Override
    public void onShow() {
        super.onShow();

        notificationPane = findNodeById("root");
        notificationPane.setOnMouseClicked(event -> finish());
        alcoNotification.setOnCloseClickListener(this::finish);
        notificationPane.notify(alcoNotification);

        // A StringBuffer, whose methods are synchronized, because keys are appended upstream of
        // observeOn while the buffer is read on the FX thread.
        StringBuffer barcode = new StringBuffer();

        watch(
                RxKeyboard.getInstance()
                        .getKey()
                        .subscribeOn(Schedulers.io())
                        .filter(s -> {
                            LOG.debug("filter " + s);
                            return KeyboardUtil.isDigit(s) || KeyboardUtil.isLetter(s);
                        })
                        .map(s -> {
                            LOG.debug("map " + s.getText());
                            return  s.getText();
                        })
                        .doOnNext(s -> {
                            LOG.debug("doOnNext " + s);
                            barcode.append(s);
                        })
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(s -> {
                            String rawText = barcode.toString().trim();
                            LOG.debug("Scanned raw text: " + rawText);
                            String engText = KeyboardUtil.mapStrRusToEng(rawText);
                            LOG.debug("Scanned eng text: " + engText);
                            // Text that is not a barcode at all sets no result and shows no
                            // dialog; the screen still finishes below.
                            if (BarcodeScannerUtil.isBarcode(engText)) {
                                LOG.debug("Scanned barcode: " + engText);
                                if (BarcodeScannerUtil.isAlcoBarcode(engText)) {
                                    LOG.debug("Success alco barcode: " + engText);
                                    setResult(engText);
                                } else {
                                    LOG.debug("Error alco barcode: " + engText);
                                    showAlcoBarcodeErrorDialog(engText);
                                }
                            }

                            finish();
                        })
        );
    }

    private void showError(String error) {
        notificationPane.notify(errorNotification.setBodyText(error));
    }

    private void showAlcoBarcodeErrorDialog(String barcode) {
        showDialog(new Dialog.Builder()
                .setTitle("Сканирование акцизной марки")
                .setBody("Некорректная акцизная марка")
                .setPositiveBtn("ОК", null).build());
    }

    @Override
    protected String getLayoutXml() {
        return "scr_barcode";
    }
}
