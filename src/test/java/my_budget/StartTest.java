/*
 * Runs App.main on its own thread along its start paths: no network, a different version code, the
 * cloud chooser and the login. Each test starts on a new database, with version code "15" written
 * to SITE, and answers the messages App shows by the texts in the words bundle, then waits for the
 * window the path reaches. STAND_IN runs for the whole class; the offline test stops it and starts
 * it again in finally, so later tests find it running.
 */
package my_budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import login.Login_new;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testing.Db;
import testing.StandIn;
import testing.Ui;
import utils.Utils;
import utils.download.DownloadUpdate;

/**
 * The start paths of App.main against the stand-in: no network (the stand-in stopped), an
 * update, the cloud chooser and the login.
 */
class StartTest {

    static final ResourceBundle W = ResourceBundle.getBundle("words");
    static final Path SITE = Path.of("target/start-site"), VERSION = SITE.resolve("download/version_code.txt");
    static final StandIn STAND_IN = new StandIn(SITE, Path.of("target/start-cloud"));

    @BeforeAll
    static void startStandIn() throws Exception {
        STAND_IN.start();
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        STAND_IN.stop();
    }

    @BeforeEach
    void setUp() throws Exception {
        Db.fresh();
        // With "15" the start goes on without the update window; the update test writes "16"
        // instead.
        Files.writeString(VERSION, "15");
    }

    @AfterEach
    void tearDown() {
        Ui.closeAll();
    }

    static void startApp() {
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

    static String sha(String s) throws Exception {
        // SHA-256 of the UTF-8 bytes in lower-case hex, the form stored under hexPassword below.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void offlineStartWarnsThenOpensMainWindowOnLocalData() throws Exception {
        Db.sample();
        // Stopped before the start, so App shows the internet_not_available warning and then opens
        // on the local rows.
        STAND_IN.stop();
        try {
            startApp();
            Ui.answer(W.getString("internet_not_available"));
            MainFrame f = Ui.window(MainFrame.class);
            Ui.until(() -> rows(f) == 4);
        } finally {
            STAND_IN.start();
        }
    }

    @Test
    void otherVersionCodeOpensUpdateWhichSavesInstaller() throws Exception {
        Files.writeString(VERSION, "16");
        // The file offered for download; the saved copy must hold the same text.
        Files.writeString(SITE.resolve("download/My_Budget_desktop.jar"), "installer");
        File saved = new File(Utils.DATA_STORE_DIR, "My_Budget_desktop.jar");
        // An earlier copy is removed, so the check reads only this download.
        saved.delete();
        startApp();
        DownloadUpdate d = Ui.window(DownloadUpdate.class);
        Ui.until(() -> ((JLabel) Ui.field(d, "lblStatus")).getText().startsWith(W.getString("download_saved")));
        assertEquals("installer", Files.readString(saved.toPath()));
    }

    @Test
    void cloudChooserKeepsEachChoiceAndStartsAgain() throws Exception {
        startApp();
        Ui.click(Ui.window(Choose_cloud.class), W.getString("no_cloud"));
        Ui.window(MainFrame.class);
        // The default of true makes a missing key fail: no_cloud must store false.
        assertFalse(Db.prefs().getBoolean("sync_start", true));

        Ui.closeAll();
        // Db.fresh also resets preferences, so the chooser appears again on the next start.
        Db.fresh();
        startApp();
        Ui.click(Ui.window(Choose_cloud.class), "Google Drive");
        // The restart went into the Drive sync, which finds no database in the empty cloud folder.
        Ui.answer(W.getString("testo_impossibile_avviare"));
        // Choosing Google Drive stores cloud_enabled_new as true.
        assertTrue(Db.prefs().getBoolean("cloud_enabled_new", false));
        // Then the start goes on to the main window.
        Ui.window(MainFrame.class);
    }

    @Test
    void loginRefusesWrongPasswordAndOpensMainWindowOnRightOne() throws Exception {
        // sync_start is false, as no_cloud leaves it, so the start goes on to the login.
        Db.prefs().putBoolean("sync_start", false);
        Db.prefs().put("hexPassword", sha("secret"));
        startApp();
        Login_new login = Ui.window(Login_new.class);
        JPasswordField field = Ui.field(login, "passwordField");
        SwingUtilities.invokeAndWait(() -> field.setText("wrong"));
        Ui.click(login, W.getString("ok"));
        Ui.answer(W.getString("password_errata"));
        SwingUtilities.invokeAndWait(() -> field.setText("secret"));
        Ui.click(login, W.getString("ok"));
        Ui.window(MainFrame.class);
        // After the right password the login window is disposed.
        Ui.until(() -> !login.isDisplayable());
    }

    @Test
    void loginRefusesEmptyPasswordEvenWhenItsHashIsStored() throws Exception {
        // The hash of the empty string is stored; pressing OK with an empty field must still be
        // refused.
        Db.prefs().put("hexPassword", sha(""));
        SwingUtilities.invokeLater(() -> new Login_new().setVisible(true));
        Ui.click(Ui.window(Login_new.class), W.getString("ok"));
        Ui.answer(W.getString("password_errata"));
    }
}
