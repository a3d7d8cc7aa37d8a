/*
 * Starts the budget application: it writes currency preferences from the default locale, then
 * either starts offline, opens the update downloader, runs a Google Drive sync, or goes straight
 * to the login or main window, depending on connectivity, version and stored preferences. The sync
 * path runs googleDrive (which calls getDriveService and authorize), then getImagesFromDrive, then
 * openLogin, in that order. The database file in Drive's app-data folder is compared by
 * modification time with the locally stored sync date to choose download or upload. Receipt images
 * are then reconciled between the local folder, the transactions table and Drive. All methods
 * share the static preferences node, resource bundle, HTTP transport and token store, which main
 * and the static initializer set up first.
 */
package my_budget;

import clouds.Date_sync;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import database.DbConn;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import login.Login_new;

import utils.CheckInternet;
import utils.Check_update;
import utils.OsChecker;
import utils.Utils;
import utils.download.DownloadUpdate;

public class App {

    /**
     * Filled by googleDrive from the last modifying user of the remote database file; stays null
     * until that sync reaches the first match.
     */
    public static String userEmailDrive = null;
    private static final String APPLICATION_NAME = "My Budget";
    /**
     * Token store under Utils.DATA_STORE_DIR, so authorize can reuse saved tokens on later runs
     * instead of asking the user again.
     */
    private static FileDataStoreFactory DATA_STORE_FACTORY;
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    private static HttpTransport HTTP_TRANSPORT;
    /**
     * Only the app-data scope is requested, so every list, get, update and create call here works
     * inside the hidden appDataFolder space.
     */
    private static final List<String> SCOPES = Arrays.asList(DriveScopes.DRIVE_APPDATA);
    private static ResourceBundle words;
    /**
     * Preferences node keyed to MainFrame's package; assigned at the start of main, so googleDrive
     * and openLogin rely on main having run first.
     */
    static Preferences sp;
    public static String getAccessToken;
    /**
     * Receives the metadata of the most recent image upload, with only its id field requested.
     */
    private static com.google.api.services.drive.model.File fileDrive = null;

    static {
        // Runs before any method; if the transport or token store cannot be created the process
        // exits with status 1, so the other methods can assume both fields are set.
        try {
            HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();            
            DATA_STORE_FACTORY = new FileDataStoreFactory(Utils.DATA_STORE_DIR);
        } catch (IOException | GeneralSecurityException e) {
            System.exit(1);
        }
    }
    /**
     * Creates an authorized Credential object.
     *
     * @return an authorized Credential object.
     * @throws IOException
     */
    public static Credential authorize() throws IOException {
        // Load client secrets.
        InputStream in = App.class.getResourceAsStream("/client_secret.json");
        // Client secrets are read from the classpath root; the authorization flow below cannot be
        // built without them.
        GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));

        // Build flow and trigger user authorization request.
        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
                HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, SCOPES)
                .setDataStoreFactory(DATA_STORE_FACTORY)
                .setAccessType("offline")
                .build();
        // Offline access asks for a refresh token; if the store already holds tokens for "user"
        // they are loaded, otherwise a local receiver waits for the browser consent redirect.
        Credential credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize("user");
        System.out.println("Credentials saved to " + Utils.DATA_STORE_DIR.getAbsolutePath());
        return credential;
}

    /**
     * Calls authorize on every call, then points the client at Utils.DRIVE_ROOT_URL rather than
     * the library's default root.
     */
    public static Drive getDriveService() throws IOException {
        Credential credential = authorize();
        return new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setApplicationName(APPLICATION_NAME)
                .setRootUrl(Utils.DRIVE_ROOT_URL)
                .build();
    }

    /**
     * Replaces only the content of the existing Drive file with this id by the local file of the
     * same name in the user's home "My Budget" folder; null metadata leaves name and parents as
     * they are, and the progress bar turns indeterminate since no byte counts are reported.
     */
    public static void uploadDrive(Drive service, String fileId, String fileName) throws IOException {
        Progress_start.progSync.setIndeterminate(true);
        String home = System.getProperty("user.home");
        java.io.File filePath = new java.io.File(home + "/My Budget/"+fileName);
        FileContent mediaContent = new FileContent(null, filePath);
        service.files().update(fileId, null, mediaContent).execute();
        System.out.println("Enable_sync: " + fileName + " has been uploaded");
    }

    /**
     * Overwrites home/My Budget/fileName with the Drive file's bytes; that folder must already
     * exist, as FileOutputStream does not create parent directories.
     */
    public static void downloadDrive(Drive service, String  fileId, String fileName)
            throws IOException {
        Progress_start.progSync.setIndeterminate(true);
        String home = System.getProperty("user.home");
        // The whole file is fetched before the local one is opened, so a dropped download leaves
        // the local file as it was.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        service.files().get(fileId).executeMediaAndDownloadTo(data);
        try (FileOutputStream fop = new FileOutputStream(home + "/My Budget/"+fileName)) {
            data.writeTo(fop);
        }
    }

    /**
     * Order of checks matters: offline starts locally with no update check or sync; online with a
     * different version opens only the update downloader; otherwise sync_start (default true)
     * sends the user to Drive sync when cloud_enabled_new is true, or to the cloud chooser when it
     * is not.
     */
    public static void main(String[] args) throws IOException, URISyntaxException, BackingStoreException {
        sp = Preferences.userNodeForPackage(MainFrame.class);
        words = ResourceBundle.getBundle("words");

        String cursym;
        String curr;
        int numberOfDecimals;

        try {
            // Locales without a country have no currency: "USD - $" and 2 decimals are used then.
            cursym = java.util.Currency.getInstance(Locale.getDefault()).getSymbol();
            //ie. USD - $
            curr = java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode() + " - " + cursym;
            // For example a Japan locale gives JPY with 0 fraction digits, so decimals_new becomes
            // false; an Italy locale gives EUR with 2 digits.
            numberOfDecimals = java.util.Currency.getInstance(Locale.getDefault()).getDefaultFractionDigits();
        } catch (IllegalArgumentException e) {
            cursym = "$";
            curr = "USD - " + cursym;
            numberOfDecimals = 2;
        }

        // These keys are rewritten on every start from the current locale, replacing whatever was
        // stored before.
        sp.put("currency_new", curr);
        sp.putInt("currency_new_decimals_fractions", numberOfDecimals);
        sp.putBoolean("decimals_new", numberOfDecimals > 0);
        //verifica connessione internet
        if (CheckInternet.available() == false) {

            // With no connection the app still opens on the local database after a warning,
            // skipping the update check and any sync.
            JFrame frame1 = new JFrame("InputDialog Example #2");
            frame1.setAlwaysOnTop(true);

            JOptionPane.showMessageDialog(frame1,
                    words.getString("internet_not_available"),
                    words.getString("errore"),
                    JOptionPane.WARNING_MESSAGE);

            if(!Utils.DATABASE_PATH.exists()){
                frame1.setAlwaysOnTop(true);
                JOptionPane.showMessageDialog(frame1,
                        words.getString("internet_not_available"),
                        words.getString("errore"),
                        JOptionPane.WARNING_MESSAGE);
            }
            // Theme 0, also the default when unset, selects the light look; any other value
            // selects the dark one, and setup must precede frame creation so the new components
            // pick it up.
            if(sp.getInt("theme",0)==0){
                FlatIntelliJLaf.setup();
            }
            else{
                FlatDarculaLaf.setup();
            }
            // When a hexPassword preference exists the login window opens; otherwise MainFrame is
            // built directly.
            if (sp.get("hexPassword", null) != null) {
                Login_new fm = new Login_new();
                fm.pack();
                fm.setLocationRelativeTo(null);
                fm.setResizable(false);
                fm.setVisible(true);
            } else {
                MainFrame fm = new MainFrame();
                fm.pack();
                fm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                fm.setLocationRelativeTo(null);
            }
        } else if (checkUpdateAvailable()) {

            // Picks the installer variant by platform; on a system none of the three checks
            // recognise, nothing opens.
            if (OsChecker.isWindows()) {
                openUpgrade("windows");
            } else if (OsChecker.isMac()) {//mac
                openUpgrade("mac");
            } else if (OsChecker.isUnix()) {
                openUpgrade("linux");
            }

        } else {
            if (sp.getBoolean("sync_start", true)) {
                if (sp.getBoolean("cloud_enabled_new", false)) {
                    googleDrive();
                } else {
                    // Lets the user choose a cloud when sync is wanted but not yet enabled.
                    Choose_cloud.main(null);
                }
            } else {
                if(sp.getInt("theme",0)==0){
                    FlatIntelliJLaf.setup();
                }
                else{
                    FlatDarculaLaf.setup();
                }

                if (sp.get("hexPassword", null) != null) {
                    Login_new fm = new Login_new();
                    fm.pack();
                    fm.setLocationRelativeTo(null);
                    fm.setResizable(false);
                    fm.setVisible(true);
                } else {
                    MainFrame fm = new MainFrame();
                    fm.pack();
                    fm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                    fm.setLocationRelativeTo(null);
                }
            }
        }
    }

    /**
     * Shows a progress window, then brings the local database and the Drive copy into step before
     * handling images; any IOException, from authorization or network, ends in the cloud chooser
     * and deletes Utils.DRIVE_CREDENTIAL if present.
     */
    private static void googleDrive() {

        Progress_start ps = new Progress_start();
        ps.setLocationRelativeTo(null);
        ps.setVisible(true);

        Drive service = null;

        try {
            service = getDriveService();

            // Looks only for a non-trashed My_Budget.db in appDataFolder, asking for the
            // modifiedTime and lastModifyingUser used below.
            FileList result = service.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name, createdTime, modifiedTime, lastModifyingUser)")
                    .setQ("name= 'My_Budget.db' and trashed = false")
                    .execute();

            List<com.google.api.services.drive.model.File> files = result.getFiles();

            // With no remote database the app does not start: the progress window closes and only
            // the error dialog remains.
            if (files == null || files.isEmpty()) {
                ps.dispose();
                JFrame frame1 = new JFrame("InputDialog Example #2");
                frame1.setAlwaysOnTop(true);

                JOptionPane.showMessageDialog(frame1,
                    words.getString("testo_impossibile_avviare"),
                    words.getString("impossibile_avviare"),
                    JOptionPane.ERROR_MESSAGE);

            } else {

                String dateModified = null;

                Iterator<com.google.api.services.drive.model.File> iterator = files.iterator();
                // Only the first match is used when several files share the name.
                if (iterator.hasNext()) {
                    com.google.api.services.drive.model.File file = iterator.next();
                    userEmailDrive = file.getLastModifyingUser().getEmailAddress();
                    dateModified = file.getModifiedTime().toString();

                    Date dateDrive = null;
                    Date date_backupSD = null;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                    // Stored local sync time, in the same pattern as format, or null, which the
                    // check below handles.
                    String data_ora_db_locale = Date_sync.getDate();

                    // A missing local database is fetched first; the date comparison below can
                    // still run afterwards.
                    if(!Utils.DATABASE_PATH.exists()){
                        ps.setTextSync(words.getString("data_download"));
                        System.out.println("App: LOCAL DB NOT EXISTS -> DOWNLOAD");
                        App.downloadDrive(service, file.getId(), "My_Budget.db");
                    }

                    if (data_ora_db_locale != null) {
                        try {
                            // The local string is parsed in the default zone before setTimeZone,
                            // and the Drive time afterwards in UTC; the quoted 'Z' is a literal,
                            // so the zone is never read from the text. A parse failure is
                            // swallowed and leaves dateDrive null.
                            date_backupSD = format.parse(data_ora_db_locale);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            dateDrive = format.parse(dateModified);
                        } catch (ParseException ex) {
                        }
                    }

                    // Drive newer: download and record Drive's time as the local sync date; Drive
                    // older: upload the local file; equal instants: nothing moves. A null
                    // dateDrive, from no stored date or unparsable text, forces a download.
                    if(dateDrive!=null) {
                        if (dateDrive.after(date_backupSD)) {
                            ps.setTextSync(words.getString("data_download"));
                            System.out.println("App: DOWNLOAD 1");
                            App.downloadDrive(service, file.getId(), "My_Budget.db");
                            // Drive's time is formatted in the default zone, the same zone in
                            // which it is parsed back above, so the next run sees equal instants
                            // and transfers nothing.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                            String data_ora = sdf.format(dateDrive);
                            Date_sync.storeDate(data_ora);
                        } else if (dateDrive.before(date_backupSD)) {
                            ps.setTextSync(words.getString("upload_data"));
                            App.uploadDrive(service, file.getId(), "My_Budget.db");
                        }
                    } else {
                        ps.setTextSync(words.getString("data_download"));
                        System.out.println("App: DOWNLOAD 2");
                        App.downloadDrive(service, file.getId(), "My_Budget.db");
                    }
                }
            }
        } catch (IOException ex) {

            // Failure is printed and logged before the fallback below.
            System.out.println(ex.getMessage() + "");
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);

            Choose_cloud cc = new Choose_cloud();
            cc.setLocationRelativeTo(null);
            cc.setVisible(true);
            // Removing the stored credential file means the next sync cannot reuse it.
            if(Utils.DRIVE_CREDENTIAL.exists()){
                Utils.DRIVE_CREDENTIAL.delete();
            }

            ps.dispose();
            return;
        }
        // Image sync is reached only after the database step finished without an IOException.
        getImagesFromDrive(service, ps);
    }

    /**
     * Builds three name lists, the .jpg files in the local image folder, image names referenced by
     * transactions, and JPEG names in appDataFolder, then downloads each referenced image missing
     * locally and uploads each referenced image missing from Drive. Example: database {a.jpg,
     * b.jpg}, local {a.jpg}, Drive {b.jpg} downloads b.jpg and uploads a.jpg. Images no
     * transaction references are never moved. It ends by opening the login or main window and
     * closing jf.
     */
    private static void getImagesFromDrive(Drive service, JFrame jf) {

        ArrayList<String> phoneImagesList = new ArrayList<>();
        ArrayList<String> databaseImagesList = new ArrayList<>();
        ArrayList<String> cloudImagesList = new ArrayList<>();

        if (!Utils.IMAGES_PATH.exists()) {
            // mkdir creates only the last folder level, so the parent of IMAGES_PATH must exist.
            Utils.IMAGES_PATH.mkdir();
        }

        //check images in directory local
        java.io.File[] imagesDirLocal = Utils.IMAGES_PATH.listFiles();
        if (imagesDirLocal != null) {
            for (java.io.File aListFile : imagesDirLocal) {
                // The suffix test is case-sensitive, so a name ending in ".JPG" is not counted as
                // local.
                if (aListFile.getName().endsWith(".jpg")) {
                    String name = aListFile.getName();
                    phoneImagesList.add(name);
                }
            }
        }
        //check images from the database
        String sql = "SELECT image_name FROM transactions WHERE "
                + "image_name IS NOT NULL";

        // On an SQL error the message is printed and the list stays empty, so no image moves but
        // the window still opens.
        try (Connection conn = DbConn.connect();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            // loop through the result set
            while (rs.next()) {
                databaseImagesList.add(rs.getString(1));
            }
            rs.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }

        //get images from google drive
        String pageToken = null;
        FileList result = null;
        // Results are paged; a failed request ends the listing.
        do {
            try {
                // Filters by MIME type rather than name; nextPageToken is requested so the loop
                // can follow further pages until Drive returns none.
                result = service.files().list()
                        .setFields("nextPageToken, files(id, name, createdTime, modifiedTime, lastModifyingUser)")
                        .setQ("mimeType='image/jpeg'")
                        .setSpaces("appDataFolder")
                        .setPageToken(pageToken)
                        .execute();
            } catch (IOException e) {
                System.out.println("App getImagesFromDrive: " + e.getMessage());
                break;
            }
            if (result != null) {
                for (com.google.api.services.drive.model.File imageFromDrive : result.getFiles()) {
                    cloudImagesList.add(imageFromDrive.getName());
                }

                pageToken = result.getNextPageToken();
            }
        } while (pageToken != null);

        //download missing photos from drive
        for (int i = 0; i < databaseImagesList.size(); i++) {
            // Each referenced name absent from the local folder is fetched; a failure for one
            // image is printed and the loop goes on.
            if (!phoneImagesList.contains(databaseImagesList.get(i))) {
                try {
                    downloadImagesFromGoogleDrive(service, databaseImagesList.get(i));
                } catch (IOException e) {
                    System.out.println("App downloadImagesFromDrive: " + e.getMessage());
                }
            }
        }

        for (int i = 0; i < databaseImagesList.size(); i++) {
            if (!cloudImagesList.contains(databaseImagesList.get(i))) {
                // Each referenced name absent from Drive is uploaded from the local folder; errors
                // are handled inside uploadImageToDrive.
                uploadImageToDrive(service, databaseImagesList.get(i));
            }
        }
        // Reached even when some transfers failed.
        openLogin(jf);
    }

    /**
     * Searches appDataFolder for non-trashed files with exactly this name and writes each match to
     * IMAGES_PATH/imageName; with several matches each one overwrites the previous, so the last
     * listed wins.
     */
    private static void downloadImagesFromGoogleDrive(Drive mService, String imageName) throws IOException {
        // escape backslashes and quotes for the Drive query string
        String escapedName = imageName.replace("\\", "\\\\").replace("'", "\\'");
        String pageToken = null;
        FileList result = null;
        do {
            try {
                // With the escaping above, a name such as O'Neil.jpg enters the query as
                // O\'Neil.jpg, keeping the quoted value intact.
                result = mService.files().list().setQ("name = '" + escapedName + "' and trashed = false")
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
            } catch (IOException e) {
                System.out.println("App downloadImagesFromGoogleDrive: " + e.getMessage());
            }
            if (result != null) {
                for (com.google.api.services.drive.model.File imageFromDrive : result.getFiles()) {
                    java.io.File dir = new java.io.File(Utils.IMAGES_PATH, imageName);
                    try (FileOutputStream fop = new FileOutputStream(dir)) {
                        mService.files().get(imageFromDrive.getId()).executeMediaAndDownloadTo(fop);
                    }
                }

                pageToken = result.getNextPageToken();
            }
        } while (pageToken != null);
    }

    /**
     * Creates a new file in appDataFolder named after the image, with the local file's bytes as
     * content; I/O errors are printed and swallowed so the caller's loop continues.
     */
    private static void uploadImageToDrive(Drive service, String images) {
        try {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            fileMetadata.setName(images);

            FileContent mediaContent = new FileContent(null, new java.io.File(Utils.IMAGES_PATH, images));
            fileDrive = service.files().create(fileMetadata, mediaContent)
                    .setFields("id")
                    .execute();
        } catch (IOException io) {
            System.out.println("App uploadImageToDrive: " + io.getMessage());
        }
    }

    /**
     * Shared end of the sync path: applies the theme, opens the login or main window, then
     * disposes jf, the progress window passed in by getImagesFromDrive.
     */
    private static void openLogin(JFrame jf) {
        if(sp.getInt("theme",0)==0){
            FlatIntelliJLaf.setup();
        }
        else{
            FlatDarculaLaf.setup();
        }
        if (sp.get("hexPassword", null) != null) {
            Login_new fm = new Login_new();
            fm.pack();
            fm.setLocationRelativeTo(null);
            fm.setResizable(false);
            fm.setVisible(true);
        } else {
            MainFrame fm = new MainFrame();
            fm.pack();
            fm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            fm.setLocationRelativeTo(null);
        }
        jf.dispose();
    }
    /**
     * DownloadUpdate receives "windows", "mac" or "linux" as chosen in main.
     */
    private static void openUpgrade(String os) {

        DownloadUpdate dm = new DownloadUpdate(os);
        dm.setLocationRelativeTo(null);
        dm.setVisible(true);
    }
    /**
     * Reports an update whenever the remote versionCode differs from Utils.version_code, not only
     * when it is greater; any exception is logged and counts as no update, so startup goes on
     * normally.
     */
    private static boolean checkUpdateAvailable(){       
        boolean update = false;  
        try {          
            Check_update.check();           
            if(!Check_update.versionCode.equals(Utils.version_code)){
                update = true;
                System.out.println("App_versione" + Check_update.versionCode);
                System.out.println("ver_installed" + Utils.ver_installed);
            }
            
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return update;
    } 
}
