/*
 * Boots the cash register desktop application. Static initialisers set a rendering property,
 * register shared providers, configure logging and read system properties. main then parses flags,
 * refuses a second instance, runs initialize and launches JavaFX, whose start builds the scene and
 * stage. A database failure in initialize does not stop launch; it clears isMigrationsComplete so
 * that start can show an error dialog. Stage focus changes record ACTIVE or INACTIVE events and
 * flip the user-inactivity preference, and focusing an editable text field opens the virtual
 * keyboard. The static stage and scene fields are set only once start has run.
 */
package ru.zalnera.cashregister;

import ch.qos.logback.core.joran.spi.JoranException;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEvent;
import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEventEntity;
import ru.zalnera.cashregister.commons.repo.local.model.Color;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.LocalHonestSignManager;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.LocalHonestSignManagerProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.TsPiotManager;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.TsPiotManagerProvider;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.EndpointsHelper;
import ru.zalnera.cashregister.domain.repo.local.PreferencesHelperImpl;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.RxStage;
import ru.zalnera.cashregister.domain.util.SystemUtils;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.domain.util.VirtualKeyboard;
import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;
import ru.zalnera.cashregister.domain.util.scales.RxWeight;
import ru.zalnera.cashregister.ui.bus.RxCommonBus;
import ru.zalnera.cashregister.ui.bus.event.SoftKeyboardEvent;
import ru.zalnera.cashregister.ui.controller.AlertUtils;
import ru.zalnera.cashregister.ui.util.ColorUtils;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SearchTextField;

public class App extends Application {

    /**
     * Starts true and is cleared only by initialize when the database helper throws; start reads
     * it to decide whether to show the migration error dialog.
     */
    private static boolean isMigrationsComplete = true;
    private static final String PROP_PRISM_DIRTYOPTS = "prism.dirtyopts";

    public static boolean IS_DEBUG = false;
    public static final boolean WITH_ANIMATIONS = false;

    /**
     * Assigned once in the static initialiser from a system property, with a default of false;
     * while false, every keyboard event fired carries false.
     */
    public static final boolean USE_EMBEDDED_KEYBOARD;

    /**
     * Read from a system property at class load, then possibly overwritten by main's -test or
     * -prod flags before main saves it to preferences.
     */
    public static String HONEST_SIGN_URL;
    private static final Logger LOG;

    static {
        // Runs at class load, before launch starts JavaFX rendering, so the value is in place
        // before the toolkit reads it.
        if (System.getProperty(PROP_PRISM_DIRTYOPTS) != null) {
            //Пользователь сам заполнил это свойство - будет соблюдена его воля
            System.out.println("Property " + PROP_PRISM_DIRTYOPTS + " is set to " +
                    "\"" + System.getProperty(PROP_PRISM_DIRTYOPTS) + "\"" +
                    " through VM options.");
        } else {
            //Иначе устанавливаем false
            System.setProperty(PROP_PRISM_DIRTYOPTS, "false");
        }
        // Providers are filled before anything else because main, initialize and later code fetch
        // them through PreferencesHelperProvider.get().
        injectCommon();
        try {
            // A bad logging configuration only prints a stack trace, and class loading continues.
            LoggingInitializer.initializeLogger();
        } catch (JoranException e) {
            e.printStackTrace(System.err);
        }

        HONEST_SIGN_URL = SystemProperty.readString("ru.zalnera.cashregister.honest_sign_url", "https://cdn.crpt.ru");
        USE_EMBEDDED_KEYBOARD = SystemProperty.readBool("ru.zalnera.cashregister.use_embedded_keyboard", false);
        // LOG is assigned only after logging has been configured above, so nothing earlier in this
        // block may use it.
        LOG = LoggerFactory.getLogger(App.class);
    }

    public static Stage stage;
    public static Scene scene;
    /**
     * A PublishSubject delivers to each subscriber only the events fired after it subscribed;
     * earlier events are not replayed.
     */
    private static final PublishSubject<SoftKeyboardEvent> keyboardSubject = PublishSubject.create();
    private static final Image iconImage;

    static {
        // Class loading fails with a NullPointerException if /icon.png is not on the classpath.
        iconImage = new Image(Objects.requireNonNull(App.class.getResourceAsStream("/icon.png")));
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // A RuntimeException thrown by any of these checks is swallowed, and startup goes on to
        // build the scene and stage.
        try {
            //Не запускаем кассу, если запущен Tool
            if (SystemUtils.checkToolRunning()) {
                AlertUtils.showConflictWithToolDialog();
                SystemUtils.shutdownApp();
            }

            //Не запускаем кассу, если ошибка при накатывании миграций
            if (!isMigrationsComplete) {
                AlertUtils.showDbMigrationErrorDialog();
                SystemUtils.shutdownApp();
            }
        } catch (RuntimeException ignored) {
            //Исключения здесь намеренно игнорируются
        }

        // The scene must exist first, because prepareStage attaches the static scene field to the
        // stage.
        prepareScene();
        prepareStage(primaryStage);
    }

    @Override
    public void stop() {
        LOG.debug("Application stop");
        SystemUtils.shutdownApp();
    }

    public static void main(final String[] args) {
        // Schedulers are set up before everything else, including the single-instance check and
        // initialize.
        RxSchedulers.init();
        try {
            if (args != null) {
                for (String arg : args) {
                    // Unknown arguments are ignored, and a later flag overwrites an earlier one;
                    // with "-debug -prod", for example, both debug mode and the -prod URL apply.
                    switch (arg) {
                        case "-debug":
                            IS_DEBUG = true;
                            break;
                        case "-test":
                            HONEST_SIGN_URL = "https://cdn.crpt.ru";
                            break;
                        case "-prod":
                            HONEST_SIGN_URL = "https://cdn.crpt.ru";
                            break;
                        default:
                            break;
                    }
                }
                PreferencesHelperProvider.get().saveHonestSignBaseUrl(HONEST_SIGN_URL);
            }
            PreferencesHelperProvider.get().saveHonestSignBaseUrl(HONEST_SIGN_URL);


            // A debug system property with any value also turns on debug mode.
            if (!IS_DEBUG && System.getProperty("debug", null) != null) {
                IS_DEBUG = true;
            }

            // Если программа уже запущена, то выходим
            if (!new SingleInstanceChecker((int) SystemProperty.readLong("ru.zalnera.cashregister.single_instance_port", 9998)).isMainProcess()) {
                LOG.info("Process already started. will not try to do anything else");
                SystemUtils.shutdownApp();
                return;
            }

            // Installed before launch, so uncaught exceptions on any thread, JavaFX threads
            // included, go to the log.
            Thread.setDefaultUncaughtExceptionHandler(App::onUncaughtException);

            // launch blocks until the JavaFX application exits; initialize returns true even after
            // a database failure, so that start can show the dialog.
            if (initialize()) {
                launch(args);
            } else {
                LOG.warn("Failed to initialise application, see previous logs on startup");
            }
        } catch (Throwable e) {
            LOG.error("Failed to start applicaiton", e);
        }
    }

    private static void onUncaughtException(Thread thread, Throwable throwable) {
        LOG.error("Uncaught exception happen in {}", thread.getName(), throwable);
    }

    /**
     * Loads the app_container layout at 1024x700 and opens the virtual keyboard whenever focus
     * moves to an editable TextField that is not a SearchTextField; read-only fields and search
     * fields get no keyboard.
     */
    private void prepareScene() throws IOException {
        scene = new Scene(
                (Parent) ViewUtils.inflate("app_container").load(),
                1024, 700
        );
        scene.focusOwnerProperty().addListener((observable, oldValue, newValue) -> {
            Node node = observable.getValue();
            if (node instanceof TextField) {
                if (!(node instanceof SearchTextField) && ((TextField) node).isEditable()) {
                    VirtualKeyboard.show();
                }
            }
        });
    }

    /**
     * Must run after prepareScene because it reuses the static scene; it sets fullscreen from
     * preferences and the minimum size, applies the colour stylesheet, then shows the window.
     */
    private void prepareStage(final Stage primaryStage) {
        stage = primaryStage;
        stage.setTitle("Торговля.онлайн");
        stage.setFullScreen(PreferencesHelperProvider.get().isFullscreenModeEnable());
        // The icon is added only when the stage has none, so an icon that is already set is kept.
        if (stage.getIcons().isEmpty()) {
            stage.getIcons().add(iconImage);
        }
        stage.setMinWidth(1034);
        stage.setMinHeight(700);

        applyStyling(scene);

        // Closing the window shuts down the whole application.
        stage.setOnCloseRequest(event -> SystemUtils.shutdownApp());

        stage.setScene(scene);

        // Gaining focus records an ACTIVE event and clears the inactivity flag; losing focus
        // records an INACTIVE event and sets the flag.
        stage.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (isFocused) {
                resetInactivityTimer();
            } else {
                inactivityRunnable();
            }
        });

        stage.show();

        // These helpers receive the stage only after it has been shown.
        RxKeyboard.init(stage);
        RxStage.init(stage);
    }

    /**
     * The bus, data directory, scales and database come first; endpoint, debug-flag and payment
     * setup run only if the database opened. Returns true on success and also after a database
     * failure; a data directory that is missing and cannot be created throws instead.
     */
    private static boolean initialize() {
        RxCommonBus.initialize();

        StringBuilder sb = new StringBuilder();
        sb.append("System Properties:\n");
        System.getProperties().forEach((name, property) -> sb.append(name).append(" : ").append(property)
                .append("\n"));
        LOG.info(sb.toString());

        File appHome = new File(PreferencesHelperProvider.get().getProgramDataPath());
        // mkdir creates only the last directory, so a missing parent directory also leads to the
        // exception.
        if (!appHome.exists() && !appHome.mkdir()) {
            throw new RuntimeException("Не удается найти/создать директорию с пользовательскими файлами");
        }

        try {
            RxWeight.initialize();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            LOG.info("Не удалось установить подключение к весам Масса-К", e);
        }

        try {
            JavaFxDbHelper.init();
        } catch (SQLException ex) {
            LOG.info("Failed to initialize database", ex);
            isMigrationsComplete = false;
            // Returning true here skips endpoint, debug-flag and payment processor setup, but
            // start still runs and shows the migration dialog.
            return true;
        }

        EndpointsHelper.INSTANCE.init(new EndpointsHolderImpl());

        // The stored debug flag is written only when it differs from this run's mode.
        if (PreferencesHelperProvider.get().isLastExecuteIsDebug() != IS_DEBUG) {
            PreferencesHelperProvider.get().setLastExecuteIsDebug(IS_DEBUG);
        }
        // Runs last because PaymentProcessorHolder.init builds DAOs and caches over the database
        // opened above.
        PaymentProcessorHolder.init();

        return true;
    }

    public static Observable<SoftKeyboardEvent> getKeyboardObservable() {
        return keyboardSubject;
    }

    /**
     * The emitted flag is true only when the embedded keyboard is enabled and show is true; with
     * the property left false, for example, fireKeyboardEvent(true) emits false.
     */
    public static void fireKeyboardEvent(boolean show) {
        LOG.debug("Show virtual keyboard {}", show);
        keyboardSubject.onNext(new SoftKeyboardEvent(USE_EMBEDDED_KEYBOARD && show));
    }

    /**
     * Removes the stylesheet of every other Color from the scene, then appends the one for the
     * stored colour.
     */
    public static void applyStyling(Scene scene) {
        Color currentColor = PreferencesHelperProvider.get().getSystemColor();
        Stream.of(Color.values())
                .filter(value -> value != currentColor)
                .forEach(value -> {
                    scene.getStylesheets()
                            .removeAll(
                                    ColorUtils.cssPathForColor(value)
                            );
                });
        scene.getStylesheets().add(ColorUtils.cssPathForColor(currentColor));
    }

    private static void injectCommon() {
        PreferencesHelperProvider.set(new PreferencesHelperImpl());
        LocalHonestSignManagerProvider.set(new LocalHonestSignManager());
        TsPiotManagerProvider.set(new TsPiotManager());
    }

    /**
     * Stores an INACTIVE action event; a database error is only logged, and the inactivity
     * preference is still set to true.
     */
    private void inactivityRunnable() {
        final String action = ActionEvent.INACTIVE.getActiveType();
        LOG.debug(action);
        try {
            final ActionEventEntity event = new ActionEventEntity();
            event.setAction(action);
            // The timestamp is the epoch milliseconds of the current local time in the system
            // default zone.
            event.setDate(ZonedDateTime.of(LocalDateTime.now(), ZoneId.systemDefault()).toInstant().toEpochMilli());
            JavaFxDbHelper.recordActionEvent(event);
        } catch (SQLException e) {
            LOG.error("Exception " + e.getMessage(), e);
        }
        PreferencesHelperProvider.get().setUserNotActivity(true);
    }

    /**
     * Same as inactivityRunnable, but for the ACTIVE event, and it ends by setting the preference
     * to false.
     */
    private void resetInactivityTimer() {
        final String action = ActionEvent.ACTIVE.getActiveType();
        LOG.debug(action);
        try {
            final ActionEventEntity event = new ActionEventEntity();
            event.setAction(action);
            event.setDate(ZonedDateTime.of(LocalDateTime.now(), ZoneId.systemDefault()).toInstant().toEpochMilli());
            JavaFxDbHelper.recordActionEvent(event);
        } catch (SQLException e) {
            LOG.error("Exception " + e.getMessage(), e);
        }
        PreferencesHelperProvider.get().setUserNotActivity(false);
    }

}
