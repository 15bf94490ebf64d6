package ru.zalnera.cashregister;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;
import ru.zalnera.cashregister.testutil.Fx;
import ru.zalnera.cashregister.ui.activity.ActivationActivity;
import ru.zalnera.cashregister.ui.activity.RegistrationActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppStartTest {

    @Test
    void onAnEmptyRunFolderTheSceneOpensOnActivationAndNextLeadsToRegistration() throws Exception {
        // an empty run folder (the test class has a JVM of its own)
        File runDir = Files.createTempDirectory("app-start").toFile();
        // Both point into the fresh temp folder, so the start finds no earlier data; the data
        // folder ends with a separator.
        System.setProperty("ru.zalnera.cashier.log.dir", new File(runDir, "log").getPath());
        System.setProperty("ru.zalnera.cashier.data_dir", runDir + File.separator);
        // as App.main does before launch: schedulers, then the database and endpoints
        RxSchedulers.init();
        // initialize is private, so it is called by reflection; it takes no arguments, hence the
        // null target, and must return true.
        Method initialize = App.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        assertEquals(true, initialize.invoke(null));

        // the scene the stage shows: app_container, whose controller picks the first screen
        Method prepareScene = App.class.getDeclaredMethod("prepareScene");
        // prepareScene is an instance method, so a new App is built to call it on.
        prepareScene.setAccessible(true);
        Fx.call(() -> prepareScene.invoke(new App()));

        // the activation layout loads on an io thread, its form after the database reset
        Button next = waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof ActivationActivity
                ? (Button) App.scene.lookup("#nextBtn") : null);
        assertEquals("Далее", next.getText());

        // "Далее" leads to the first registration step
        Fx.call(() -> { next.fire(); return null; });
        // Waits for the first registration step's view rather than sleeping, as the switch of
        // screens is not immediate.
        Node domain = waitFor(() -> App.scene.lookup("#domainView"));
        assertTrue(ActivityManager.INSTANCE.getCurrent() instanceof RegistrationActivity);
        assertNotNull(domain);
        assertEquals("1", Fx.call(() -> ((Label) App.scene.lookup("#stepView")).getText()));
    }

    /**
     * Polls every 100 ms up to 300 times, about 30 seconds plus the time of each call, until the
     * callable gives a non-null value. A callable that checks the current activity first cannot
     * match a node of an earlier screen.
     */
    private static <T> T waitFor(java.util.concurrent.Callable<T> found) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = Fx.call(found);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the screen did not appear");
    }
}
