/*
 * Tests the Drive sync at start (App.main on its own thread) and through Internal_sync.main, using
 * the folder CLOUD and STAND_IN, which is started once for the class and stopped at the end.
 * Before each test CLOUD is emptied; the test then writes databases and images on both sides and
 * checks the outcome by comparing the bytes of the local database and CLOUD_DB, the image files
 * and the time Date_sync stores. The default time zone is fixed in a static block before any test
 * runs.
 */
package clouds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Stream;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import my_budget.App;
import my_budget.MainFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testing.Db;
import testing.StandIn;
import testing.Ui;
import utils.Utils;

/**
 * The Drive sync of App (at start) and of Internal_sync (the main window's Sync button) against
 * the stand-in's cloud folder.
 */
class SyncTest {

    static final ResourceBundle W = ResourceBundle.getBundle("words");
    static final Path SITE = Path.of("target/sync-site"), CLOUD = Path.of("target/sync-cloud"), CLOUD_DB = CLOUD.resolve("My_Budget.db");
    static final StandIn STAND_IN = new StandIn(SITE, CLOUD);

    static {
        // Local sync times are kept in the local zone, Drive times in UTC: keep the two apart.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
    }

    @BeforeAll
    static void startStandIn() throws Exception {
        STAND_IN.start();
        // The same version code StartTest writes before each start; there, a different value opens
        // the update window instead of going on.
        Files.writeString(SITE.resolve("download/version_code.txt"), "15");
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        STAND_IN.stop();
    }

    @BeforeEach
    void emptyCloud() throws Exception {
        try (Stream<Path> s = Files.walk(CLOUD)) {
            // Reverse order deletes files before the folders holding them; CLOUD itself stays.
            s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(CLOUD)).forEach(p -> p.toFile().delete());
        }
    }

    @AfterEach
    void tearDown() {
        Ui.closeAll();
    }

    /** A fresh local database, with Db.sample's rows or none; preferences cleared. Its bytes. */
    static byte[] database(boolean sample) throws Exception {
        Db.fresh();
        if (sample) {
            Db.sample();
        }
        // The bytes are returned so a test can write this content back later as either copy, after
        // a further call has replaced the local file.
        return Files.readAllBytes(Utils.DATABASE_PATH.toPath());
    }

    static void startApp() {
        // Set before each start so App takes the Drive sync path.
        Db.prefs().putBoolean("cloud_enabled_new", true);
        // On its own thread, so the test thread stays free to answer dialogs and wait for windows;
        // an exception there ends only that thread, not the test.
        new Thread(() -> {
            try {
                App.main(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    static int rows(MainFrame f) {
        return ((JList<?>) Ui.field(f, "listTransactions")).getModel().getSize();
    }

    /** A time as the program stores it in Data_for_sync. */
    static String stamp(long millis) {
        // Formatted in the default zone set in the static block; the Z is a literal character in
        // the pattern.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(new Date(millis));
    }

    @Test
    void startSyncDownloadsMissingDatabaseUploadsChangeAndImagesGoBothWays() throws Exception {
        // The cloud holds the sample database and one image, and the local database is removed, so
        // the start must download both: 4 rows and the image text.
        Files.write(CLOUD_DB, database(true));
        Files.writeString(CLOUD.resolve("receipt.jpg"), "cloud image");
        Files.delete(Utils.DATABASE_PATH.toPath());
        startApp();
        // Answers the message found under the apertura_browser key.
        Ui.answer(W.getString("apertura_browser"));
        MainFrame f = Ui.window(MainFrame.class);
        Ui.until(() -> rows(f) == 4);
        assertEquals("cloud image", Files.readString(new File(Utils.IMAGES_PATH, "receipt.jpg").toPath()));

        Ui.closeAll();
        // A local change with an image, stamped as the program's dialogs stamp it.
        Db.exec("INSERT INTO transactions(date, expense, category, account, image_name) VALUES(?, 5, 'Food', 'Cash', 'local.jpg')", Db.TODAY);
        Files.writeString(new File(Utils.IMAGES_PATH, "local.jpg").toPath(), "local image");
        // Two more images already on Drive, named in transactions: more than one result page.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Files.writeString(CLOUD.resolve(name), name);
            Db.exec("INSERT INTO transactions(date, expense, category, account, image_name) VALUES(?, 1, 'Food', 'Cash', ?)", Db.TODAY, name);
        }
        // The sync time is stamped now, after the local inserts; the start then ends with CLOUD_DB
        // equal to the local file.
        Date_sync.storeDate(stamp(System.currentTimeMillis()));
        startApp();
        Ui.window(MainFrame.class);
        assertArrayEquals(Files.readAllBytes(Utils.DATABASE_PATH.toPath()), Files.readAllBytes(CLOUD_DB));
        assertEquals("local image", Files.readString(CLOUD.resolve("local.jpg")));
        // None of the images on Drive is uploaded a second time.
        assertFalse(Files.exists(CLOUD.resolve("1")));
    }

    @Test
    void syncButtonDownloadsThroughInternalSyncAndHidesBar() throws Exception {
        Files.write(CLOUD_DB, database(true));
        database(false);
        SwingUtilities.invokeLater(MainFrame::new);
        MainFrame f = Ui.window(MainFrame.class);
        assertEquals(0, (int) Ui.get(() -> rows(f)));
        Ui.click(f, W.getString("sync"));
        // Waits for the downloaded rows and for the bar to be hidden again.
        Ui.until(() -> rows(f) == 4 && !MainFrame.progressBarSync.isVisible());
    }

    @Test
    void newerSideWinsByModifiedTimeInAppAndInternalSync() throws Exception {
        byte[] cloud = database(true), local = database(false);
        // An hour back, so t + 60000 is still in the past.
        long t = System.currentTimeMillis() - 3_600_000;
        // App first: its main window sets the status bar Internal_sync writes to.
        for (String via : new String[]{"App", "Internal_sync"}) {
            // Cloud newer by a minute: the cloud copy comes down and t + delta is stored. Older by
            // a minute: the local copy goes up and t stays. Equal: neither file changes and t
            // stays.
            for (long delta : new long[]{60_000, -60_000, 0}) {
                Files.write(Utils.DATABASE_PATH.toPath(), local);
                Files.write(CLOUD_DB, cloud);
                Files.setLastModifiedTime(CLOUD_DB, FileTime.fromMillis(t + delta));
                // The last sync time is t, the reference point for the cloud's modified time.
                Date_sync.storeDate(stamp(t));
                if (via.equals("App")) {
                    startApp();
                    Ui.window(MainFrame.class);
                    Ui.closeAll();
                } else {
                    // Runs on the test thread, so the files are settled when it returns.
                    Internal_sync.main(null);
                }
                String c = via + ", cloud newer by " + delta + " ms";
                assertArrayEquals(delta > 0 ? cloud : local, Files.readAllBytes(Utils.DATABASE_PATH.toPath()), c);
                assertArrayEquals(delta < 0 ? local : cloud, Files.readAllBytes(CLOUD_DB), c);
                assertEquals(stamp(delta > 0 ? t + delta : t), Date_sync.getDate(), c);
            }
        }
    }
}
