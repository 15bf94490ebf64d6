package ru.zalnera.cashregister.ui.controller.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.domain.util.scales.RxWeight;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;

/**
 * A weighed item takes the live weight of the Massa-K scales on the quantity input. The
 * scales are the cmassa stand-in (stubs/native/massa), built here into the folder that the build
 * puts on java.library.path.
 */
class ScalesTest {

    private static Path weight;

    @BeforeAll
    static void startTheProgram() throws Exception {
        Path lib = Path.of(System.getProperty("java.library.path"), "libcmassa.so");
        Files.createDirectories(lib.getParent());
        Path include = Path.of(System.getProperty("java.home"), "include");
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + include, "-I" + include.resolve("linux"),
                "-o", lib.toString(), "stubs/native/massa/cmassa.c").inheritIO().start();
        assertEquals(0, gcc.waitFor(), "gcc");
        Till.startLoggedIn();
        // the scales plugged in, empty; then found at start as App.initialize does
        weight = Till.dir.resolve("massa_weight.txt");
        Files.writeString(weight, "0");
        System.setProperty("stubs.massa.file", weight.toString());
        RxWeight.initialize();
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    void theStableWeightOnTheScalesFillsTheQuantityOfApples() throws Exception {
        // the port found by the scan is kept for the next start
        assertEquals("{\"PORT\":1}", Files.readString(Till.dir.resolve("scales_config.json")).trim());

        click(node(".catalog-tile", "Продукты"));
        click(node(".catalog-tile", "Яблоки"));
        node("#titleView", "Яблоки");
        Node quantity = node("#tfQuantity");

        // apples put on the scales: a settling weight is not taken, the stable one is
        Files.writeString(weight, "1250 unstable");
        Thread.sleep(500);
        assertNotEquals("1,25", call(() -> Screen.text(quantity)));
        Files.writeString(weight, "1250");
        node("#tfQuantity", "1,25");

        fire(node(".button", "Добавить в чек"));
        node("#nameLabel", "Яблоки");
        node("#totalSumVal", "150 ₽");
        assertEquals("1.25", call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().get(0).getQuantity()
                .stripTrailingZeros().toPlainString()));

        // an SKU that the back office sent without a unit of its own: its weight is not taken,
        // and nothing fails on the FX thread (App logs what reaches the default handler)
        Sku apples = SkuDao.getInstance().queryForId("5a000000-0000-4000-8000-000000000301");
        apples.setUomSymbol(null);
        SkuDao.getInstance().update(apples);
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            click(node(".catalog-tile", "Яблоки"));
            Node field = node("#tfQuantity");
            Thread.sleep(500);
            Files.writeString(weight, "500");
            Thread.sleep(1000);
            assertEquals(List.of(), uncaught);
            assertEquals("", call(() -> Screen.text(field)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
