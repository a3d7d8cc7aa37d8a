/*
 * Synchronizes the local budget database and its images with the hidden app-data folder of the
 * user's Google Drive. main checks connectivity and loads the message bundle, then calls
 * googleDrive. googleDrive gets a client through getDriveService and authorize, and finds
 * My_Budget.db on Drive. It downloads or uploads that file by comparing Drive's modified time with
 * the time kept by Date_sync. getImagesFromDrive then uses the same client to compare image names
 * from the local images folder, the transactions table and Drive, and fetches or sends the missing
 * ones. Progress goes through MainFrame's shared progress bar and label.
 */
package clouds;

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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import my_budget.MainFrame;

import utils.CheckInternet;
import utils.Utils;

public class Internal_sync {
    
    /**
     * Set from the last modifying user of the Drive database on each sync that finds the file;
     * null until then.
     */
    public static String userEmailDrive = null;
    
    private static final String APPLICATION_NAME = "My Budget";

    /**
     * Created once in the static block and shared by every authorization flow.
     */
    private static FileDataStoreFactory DATA_STORE_FACTORY;

    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Created once in the static block; the authorization flow and every Drive client reuse it.
     */
    private static HttpTransport HTTP_TRANSPORT;

    /**
     * Grants access only to the app-data folder, which is why every query here uses the
     * appDataFolder space.
     */
    private static final List<String> SCOPES = Arrays.asList(DriveScopes.DRIVE_APPDATA);
    
    /**
     * Loaded by main, and googleDrive reads it for dialog and label text, so the sync must start
     * through main.
     */
    private static ResourceBundle words;
    
    /**
     * Bound in main to the same Preferences node that Date_sync uses.
     */
    static Preferences sp;
    public static String getAccessToken;

    static {
        // If the HTTP transport or the credential store can't be set up, the process exits with
        // status 1 when the class first loads, before any method runs.
        try {
            HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
            DATA_STORE_FACTORY = new FileDataStoreFactory(Utils.DATA_STORE_DIR);
            
        } catch (IOException | GeneralSecurityException t) {
            System.exit(1);
        }
    }

    /**
     * Runs the installed-app OAuth flow. Offline access asks for a refresh token, the credential
     * is kept under the key "user" in the file data store, and LocalServerReceiver starts a local
     * server to catch the browser redirect. A usable stored credential is reused, so the browser
     * opens only when none exists.
     */
    public static Credential authorize() throws IOException {
        // Load client secrets.
        InputStream in = Internal_sync.class.getResourceAsStream("/client_secret.json");
        GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));

        // Build flow and trigger user authorization request.
        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
                HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, SCOPES).setDataStoreFactory(DATA_STORE_FACTORY)
                .setAccessType("offline")
                .build();
        Credential credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize("user");
        System.out.println("Credentials saved to " + Utils.DATA_STORE_DIR.getAbsolutePath());
        return credential;
    }

        /**
         * Authorizes again on every call and builds a Drive client with the app name and the root
         * URL from Utils; googleDrive calls it once per sync and passes the client on to the image
         * steps.
         */
        public static Drive getDriveService() throws IOException {
        Credential credential = authorize();
        return new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setApplicationName(APPLICATION_NAME)
                .setRootUrl(Utils.DRIVE_ROOT_URL)
                .build();
    }

    /**
     * Replaces only the content of the existing Drive file fileId with ~/My Budget/fileName. Null
     * metadata leaves its name and parents unchanged. Request failures propagate as IOException to
     * googleDrive.
     */
    public static void uploadDrive(Drive service,String fileId,String fileName) throws IOException {
       MainFrame.progressBarSync.setIndeterminate(true);
        
        String HOME = System.getProperty("user.home");
        java.io.File filePath = new java.io.File(HOME + "/My Budget/"+ fileName);
        FileContent mediaContent = new FileContent(null, filePath);
        service.files().update(fileId, null, mediaContent).execute();
        System.out.println("Enable_sync: " + fileName + " has been uploaded");
        
        
    }

    /**
     * Overwrites ~/My Budget/fileName with the Drive file's content; request errors propagate as
     * IOException before the local file is touched.
     */
    public static void downloadDrive(Drive service,String fileId,String fileName) throws IOException {
      MainFrame.progressBarSync.setIndeterminate(true);
      String HOME = System.getProperty("user.home");
      
        // The whole file is fetched before the local one is opened, so a dropped download leaves
        // the local file as it was.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        service.files().get(fileId).executeMediaAndDownloadTo(data);
        try (FileOutputStream fop = new FileOutputStream(HOME + "/My Budget/"+ fileName)) {
            data.writeTo(fop);
       }
        
    }
    
    /**
     * Entry point from the UI, running on the calling thread: without internet it only shows a
     * warning; otherwise it runs the whole sync.
     */
    public static void main(JFrame args) throws IOException, URISyntaxException, BackingStoreException {
     // This setup must come before googleDrive, whose dialogs and labels read words.
     sp = Preferences.userNodeForPackage(MainFrame.class);
     words = ResourceBundle.getBundle("words");
     
     if(!CheckInternet.available()){
         
         JFrame frame1 = new JFrame("InputDialog Example #2");
            frame1.setAlwaysOnTop(true);
            
            JOptionPane.showMessageDialog(frame1, words.getString("internet_not_available"),words.getString("errore"), JOptionPane.WARNING_MESSAGE);
         
     }else{
        /** Google DRIVE **/
        googleDrive();
        
     }
        
    }
    
    
    
    /**
     * Chooses one transfer direction for the database, then syncs images. An IOException during
     * authorization, listing or transfer hides the progress bar and skips the image sync.
     */
    private static void googleDrive() {
        
        MainFrame.progressBarSync.setVisible(true);
        
        // Stays null if authorization fails; the sync then ends in the catch below.
        Drive service = null;
        
        try {
            
            // Build a new authorized API client service.
            service = getDriveService();
            
            // Looks for a non-trashed My_Budget.db in the app-data folder and asks only for the
            // fields read below.
            FileList result = service.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name, createdTime, modifiedTime, lastModifyingUser)")
                    .setQ("name= 'My_Budget.db' and trashed = false")
                    .execute();
            
            List<File> files = result.getFiles();
            Date dateDrive;
            String dateModified = null;
            
            // With no database on Drive an error dialog is shown, but control still reaches the
            // image sync after this if.
            if (files == null || files.isEmpty()) {
                
                MainFrame.progressBarSync.setVisible(false);
                JFrame frame1 = new JFrame("InputDialog Example #2");
                frame1.setAlwaysOnTop(true);
                
                JOptionPane.showMessageDialog(frame1, words.getString("testo_impossibile_avviare"),words.getString("impossibile_avviare"), JOptionPane.ERROR_MESSAGE);
                
            } else {
                
                // Only the first matching database file is synchronized
                Iterator<File> iterator = files.iterator();
                if (iterator.hasNext()) {
                    File file = iterator.next();
                    
                    userEmailDrive = file.getLastModifyingUser().getEmailAddress();
                    
                    dateModified = file.getModifiedTime().toString();
                    
                    dateDrive = null;
                    
                    Date date_backupSD = null;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    
                    // The Drive time recorded at the last download, or null if none was ever
                    // stored.
                    String data_ora_db_locale = Date_sync.getDate();
                    
                    // A missing local database is fetched first; the comparison below still runs
                    // and may download it a second time.
                    if (!Utils.DATABASE_PATH.exists()) {
                        
                        MainFrame.lbl_nome1.setText(words.getString("data_download"));
                        System.out.println("App: LOCAL DB NOT EXISTS -> DOWNLOAD");
                        downloadDrive(service, file.getId(), "My_Budget.db");
               
                    }
                    
                    // If the stored time is missing or either value fails to parse, dateDrive
                    // stays null and the final else downloads. The Drive value is parsed with the
                    // same pattern after the time zone is set to UTC.
                    if (data_ora_db_locale != null) {
                        try {
                            date_backupSD = format.parse(data_ora_db_locale);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            dateDrive = format.parse(dateModified);
                        } catch (ParseException e) {
                        }
                    }
                    
                    // If Drive's time is later than the stored time, the file is downloaded and
                    // Drive's time is recorded. If it is earlier, the local file is uploaded. If
                    // they are equal, nothing moves. Example: a stored time one minute before
                    // Drive's gives a download, and one minute after gives an upload.
                    if (dateDrive != null) {
                        
                        if (dateDrive.after(date_backupSD)) {
                            
                            MainFrame.lbl_nome1.setText(words.getString("data_download"));
                            
                            System.out.println("App: DOWNLOAD 1");
                            downloadDrive(service, file.getId(), "My_Budget.db");
                            //aggiorna la preference con la data di drive
                            String data_ora = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(dateDrive);
                            
                            Date_sync.storeDate(data_ora);
                        } else if (dateDrive.before(date_backupSD)) {
                            
                            MainFrame.lbl_nome1.setText(words.getString("upload_data"));
                            uploadDrive(service, file.getId(), "My_Budget.db");
                        }
                        
                    } else {
                        
                        // Reached when there is no usable stored time, so Drive's copy replaces
                        // the local one.
                        MainFrame.lbl_nome1.setText(words.getString("data_download"));
                        System.out.println("App: DOWNLOAD 2");
                        downloadDrive(service, file.getId(), "My_Budget.db");
                    }
                }
            }
            
        } catch (IOException ex) {
            // Covers failures in authorization, listing and transfer alike.
            System.out.println(ex.getMessage() + "");
            MainFrame.progressBarSync.setVisible(false);
            return;
        }
        
        // SYNC DELLE IMMAGINI 
        getImagesFromDrive(service);
        
    }
    
    /**
     * Compares three name lists: .jpg files in the local images folder, non-null image_name values
     * from transactions, and JPEG files in the app-data folder. Each name from the table that is
     * missing locally is downloaded, and each one missing from Drive is uploaded. Files found only
     * locally or only on Drive, with no row in the table, are left alone.
     */
    private static void getImagesFromDrive(Drive service) {
       
        ArrayList<String> phoneImagesList = new ArrayList<>();
        ArrayList<String> databaseImagesList = new ArrayList<>();
        ArrayList<String> cloudImagesList = new ArrayList<>();
        
        // Creating the folder first lets listFiles return an array instead of null; the null check
        // still covers a failed mkdir.
        if (!Utils.IMAGES_PATH.exists()) {
            Utils.IMAGES_PATH.mkdir();
        }
        java.io.File[] imagesDirLocal = Utils.IMAGES_PATH.listFiles();
        
        if (imagesDirLocal != null) {
            for (java.io.File aListFile : imagesDirLocal) {
                if (aListFile.getName().endsWith(".jpg")) {
                    String name = aListFile.getName();
                    phoneImagesList.add(name);
                }
            }
        }
        
        String sql = "SELECT image_name FROM transactions WHERE image_name IS NOT NULL";
        
        // A database error is printed and leaves databaseImagesList empty or partial, so rows not
        // read get no image transfer.
        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            
            while (rs.next()) {
                
                databaseImagesList.add(rs.getString(1));
            }
            rs.close();
            
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        
        com.google.api.services.drive.model.FileList result = null;
        
        String pageToken = null;
        
        // Pages through every JPEG in the app-data folder by following nextPageToken until Drive
        // returns none; a failed page stops paging and keeps the names collected so far.
        do {
            try {
                result = service.files().list()
                        .setFields("nextPageToken, files(id, name, createdTime, modifiedTime, lastModifyingUser)")
                        .setQ("mimeType='image/jpeg'").setSpaces("appDataFolder")
                        .setPageToken(pageToken).execute();
                
            } catch (IOException e) {
                System.out.println("App getImagesFromDrive: " + e.getMessage());
                break;
            }
            
            if (result != null) {
                for (File imageFromDrive : result.getFiles()) {
                    cloudImagesList.add(imageFromDrive.getName());
                }
                pageToken = result.getNextPageToken();
            }
        } while (pageToken != null);
        
        for (int i = 0; i < databaseImagesList.size(); i++) {
            if (!phoneImagesList.contains(databaseImagesList.get(i))) {
                try {
                    // A failed download is printed and the loop moves on to the next name.
                    downloadImagesFromGoogleDrive(service, databaseImagesList.get(i));
                } catch (IOException e) {
                    System.out.println("App downloadImagesFromDrive: " + e.getMessage());
                }
            }
        }
        
        for (int i = 0; i < databaseImagesList.size(); i++) {
            
            if (!cloudImagesList.contains(databaseImagesList.get(i))) {
                // Upload failures are caught and printed inside uploadImageToDrive.
                uploadImageToDrive(service, databaseImagesList.get(i));
            }
        }
    }
    
    /**
     * Downloads every non-trashed app-data file whose name matches imageName into the images
     * folder, paging as getImagesFromDrive does. When several files match, each overwrites the
     * same local file and the last one stays.
     */
    private static void downloadImagesFromGoogleDrive(Drive mService, String imageName) throws IOException {
        
        com.google.api.services.drive.model.FileList result = null;
        
        String pageToken = null;
        
        java.io.File dir = new java.io.File(Utils.IMAGES_PATH, imageName);
        // Names that resolve outside the images folder, such as ../x.jpg, are refused before any
        // request is made.
        if (!isInsideImagesFolder(dir)) {
            System.out.println("App downloadImagesFromGoogleDrive: invalid image name " + imageName);
            return;
        }
        
        // Escape backslashes and quotes for the Drive query string
        String escapedName = imageName.replace("\\", "\\\\").replace("'", "\\'");
        
        do {
            try {
                result = mService.files().list()
                        .setQ("name = '" + escapedName + "' and trashed = false")
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                
            } catch (IOException e) {
                // If the first page fails, result stays null and pageToken stays null, so the loop
                // ends with nothing written.
                System.out.println("App downloadImagesFromGoogleDrive: " + e.getMessage());
            }
            
            if (result != null) {
                
                for (File imageFromDrive : result.getFiles()) {
                    
                    try (FileOutputStream fop = new FileOutputStream(dir)) {
                        
                        mService.files().get(imageFromDrive.getId()).executeMediaAndDownloadTo(fop);
                    }
                }
                
                pageToken = result.getNextPageToken();
            }
        } while (pageToken != null);
    }
    
    /**
     * Both paths are resolved canonically, so .. segments are applied, and the result must start
     * with the folder path plus a separator. Example: a.jpg passes, and ../a.jpg fails.
     */
    private static boolean isInsideImagesFolder(java.io.File file) throws IOException {
        String base = Utils.IMAGES_PATH.getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + java.io.File.separator);
    }
    
    /**
     * Holds the response of the last create request, which carries only the id field.
     */
    private static File fileDrive = null;
    
    /**
     * Creates a new app-data file named after the image from the local copy without checking for
     * an existing one, so getImagesFromDrive calls it only for names missing from the cloud list.
     * Failures are printed and not rethrown.
     */
    private static void uploadImageToDrive(Drive service, String images) {
        
        try {
            
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            fileMetadata.setName(images);
            
            java.io.File imageFile = new java.io.File(Utils.IMAGES_PATH, images);
            if (!isInsideImagesFolder(imageFile)) {
                System.out.println("App uploadImageToDrive: invalid image name " + images);
                return;
            }
            
            FileContent mediaContent = new FileContent(null, imageFile);
            // setFields("id") limits the response to the new file's id.
            fileDrive = service.files().create(fileMetadata, mediaContent)
                    .setFields("id")
                    .execute();
            
        } catch (IOException io) {
            
            System.out.println("App uploadImageToDrive: " + io.getMessage());
        }
    }
    
}
