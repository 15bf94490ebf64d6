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
import ru.zalnera.cashregister.ui.base.ActivityManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class AppStartTest {

    @Test
    void onAnEmptyRunFolderTheSceneOpensOnActivationAndNextLeadsToRegistration() throws Exception {
        File runDir = Files.createTempDirectory("app-start").toFile();
        System.setProperty("ru.zalnera.cashier.data_dir", runDir + File.separator);
        System.setProperty("java.util.prefs.userRoot", new File(runDir, "prefs").getPath());
        System.setProperty("ru.zalnera.cashier.log.dir", new File(runDir, "log").getPath());

        // as App.main does before launch: schedulers, then the database and endpoints
        RxSchedulers.init();
        Method initialize = App.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        assertEquals(true, initialize.invoke(null));

        // the scene the stage shows: app_container, whose controller picks the first screen
        Method prepareScene = App.class.getDeclaredMethod("prepareScene");
        prepareScene.setAccessible(true);
        Fx.call(() -> prepareScene.invoke(new App()));

        // the activation layout loads on an io thread, its form after the database reset
        Node next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100);
            next = Fx.call(() -> App.scene.lookup("#nextBtn"));
        }
        assertNotNull(next, "the activation form did not appear");
        assertEquals("Далее", ((Button) next).getText());
        assertInstanceOf(ActivationActivity.class, ActivityManager.INSTANCE.getCurrent());

        // "Далее" leads to the first registration step
        Fx.call(() -> { ((Button) App.scene.lookup("#nextBtn")).fire(); return null; });
        Node domain = null;
        for (int i = 0; i < 300 && domain == null; i++) {
            Thread.sleep(100);
            domain = Fx.call(() -> App.scene.lookup("#domainView"));
        }
        assertNotNull(domain, "the first registration step did not appear");
        assertEquals("1", Fx.call(() -> ((Label) App.scene.lookup("#stepView")).getText()));
    }
}
